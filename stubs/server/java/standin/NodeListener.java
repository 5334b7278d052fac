// The stand-in API server's nodes: listens at one node's address (stubs/server/data/nodes.json) with the node
// line protocol whose client side is de.blinkt.openvpn.core.NodeSession: OpenVPN on TCP and UDP at the node's
// port, IKEv2 on UDP 500. HELLO gets WELCOME (IKEv2 only with the node's ikeUser and ikePassword, else DENIED),
// PING n gets PONG n; HELLO and BYE are kept as ApiServer.received("node"). A node marked "silent" accepts
// and reads but never answers.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor binds TCP at the node's port, UDP at that port and UDP 500, each served on its
 * own daemon thread. Every socket, and every accepted client, is kept in open, so close() shuts
 * them all and the blocked accept or receive ends with an IOException. If a bind fails, whatever
 * was opened is closed and the error is rethrown. Every reply ends in a newline. A recorded HELLO
 * keeps only its first three words, so a fourth word, the password, is dropped.
 */
final class NodeListener {
    private final String id;
    private final String user;
    private final String password;
    private final boolean silent;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();

    NodeListener(JSONObject node) throws IOException {
        id = node.getString("id");
        user = node.getString("ikeUser");
        password = node.getString("ikePassword");
        silent = node.getBooleanValue("silent");
        InetAddress ip = InetAddress.getByName(node.getString("nodeIp"));
        int port = node.getIntValue("port");
        try {
            ServerSocket tcp = new ServerSocket();
            open.add(tcp);
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(ip, port));
            run(() -> accept(tcp));
            datagrams(new InetSocketAddress(ip, port), "openvpn");
            datagrams(new InetSocketAddress(ip, 500), "ikev2");
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    void close() {
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }

    private void accept(ServerSocket server) {
        try {
            while (true) {
                Socket client = server.accept();
                open.add(client);
                run(() -> talk(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void talk(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String answer = answer("openvpn", "tcp", line.trim());
                if (answer != null) client.getOutputStream().write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException closed) {
            // the client left or the node stopped
        } finally {
            open.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void datagrams(InetSocketAddress at, String engine) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        open.add(socket);
        socket.setReuseAddress(true);
        socket.bind(at);
        run(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String line = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                    String answer = answer(engine, "udp", line);
                    if (answer == null) continue;
                    byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
    }

    /** The reply to one line from a client, or null for none. */
    private String answer(String engine, String transport, String line) {
        String[] words = line.split(" ");
        String answer = null;
        if (words[0].equals("HELLO")) {
            boolean accepted = words.length > 1 && words[1].equals(engine) && (engine.equals("openvpn")
                    || words.length == 4 && words[2].equals(user) && words[3].equals(password));
            answer = accepted ? "WELCOME" : "DENIED";
        } else if (words[0].equals("PING") && words.length == 2) {
            answer = "PONG " + words[1];
        }
        if (silent) answer = null;
        if (words[0].equals("HELLO") || words[0].equals("BYE")) {
            Map<String, String> seen = new LinkedHashMap<>();
            seen.put("node", id);
            seen.put("engine", engine);
            seen.put("transport", transport);
            seen.put("line", words[0].equals("HELLO") && words.length > 2 ? "HELLO " + words[1] + " " + words[2] : line);
            seen.put("answer", answer == null ? "" : answer);
            ApiServer.record("node", seen);
        }
        return answer;
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task, "standin-node");
        thread.setDaemon(true);
        thread.start();
    }
}
