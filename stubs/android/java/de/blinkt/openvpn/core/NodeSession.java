// Stand-in for the tunnel engines' link to a node (plain Java, no Android). It makes no tun device and
// encrypts nothing: it speaks a small line protocol to the node address so that connect, failure, byte
// counts and disconnect are real. OpenVPNService and strongSwan's CharonVpnService stand-ins both use it.
//
// Node protocol (this is the client side; the node answers exactly as written here):
// - OpenVPN: the config's `remote <host> <port> [proto]` / `proto udp|tcp|tcp-client` pick the transport.
//   TCP: a socket to host:port. UDP: a connected DatagramSocket, one line per datagram.
//   IKEv2: UDP to <gateway>:500.
// - Lines are UTF-8, ending in "\n". The client sends "HELLO openvpn" (OpenVPN) or
//   "HELLO ikev2 <username> <password>" (IKEv2); the server answers "WELCOME" (accepted) or "DENIED".
// - Then every second the client sends "PING <n>" and the server answers "PONG <n>". The bytes sent and
//   received over the session are the byte counts.
// - On stop the client sends "BYE" and closes.
// - Refused / unreachable (TCP refused, UDP PortUnreachableException, unknown host) or DENIED: failure.
//   Connected but no answer yet: keep waiting until stopped.
package de.blinkt.openvpn.core;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class NodeSession implements Runnable {
    /** WAITING: link open, no answer yet. FAILED/CLOSED end the session (CLOSED after stop()). */
    public enum Phase { WAITING, CONNECTED, FAILED, CLOSED }

    /** Called on the session thread. detail names a failure: "DENIED", "UNKNOWN_HOST" or the I/O error. */
    public interface Listener {
        void onPhase(NodeSession session, Phase phase, String detail);
        void onBytes(NodeSession session, long in, long out);
    }

    private static final int TICK_MS = 250;
    private final String host;
    private final int port;
    private final boolean udp;
    private final String hello;
    private final Listener listener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean stopped;
    private volatile Socket tcp;
    private DatagramSocket dgram;
    private long bytesIn, bytesOut;

    public NodeSession(String host, int port, boolean udp, String hello, Listener listener) {
        this.host = host;
        this.port = port;
        this.udp = udp;
        this.hello = hello;
        this.listener = listener;
    }

    public void start() {
        Thread t = new Thread(this, "node-session");
        t.setDaemon(true);
        t.start();
    }

    /** The session thread sends BYE and reports CLOSED within a tick; a TCP connect in progress is aborted. */
    public void stop() {
        stopped = true;
        Socket s = tcp;
        if (s != null && !s.isConnected()) close();
    }

    @Override
    public void run() {
        String failure = null;
        try {
            InetAddress addr = InetAddress.getByName(host);
            if (udp) {
                dgram = new DatagramSocket();
                dgram.connect(addr, port);
                dgram.setSoTimeout(TICK_MS);
            } else {
                tcp = new Socket();
                if (!stopped) tcp.connect(new InetSocketAddress(addr, port));
                tcp.setSoTimeout(TICK_MS);
            }
            if (!stopped) listener.onPhase(this, Phase.WAITING, null);
            send(hello);
            boolean up = false;
            int n = 0;
            long next = System.currentTimeMillis() + 1000;
            while (!stopped) {
                String line = receive();
                if (!up && "WELCOME".equals(line)) {
                    up = true;
                    listener.onPhase(this, Phase.CONNECTED, null);
                } else if (!up && "DENIED".equals(line)) {
                    failure = "DENIED";
                    return;
                }
                if (System.currentTimeMillis() >= next && !stopped) {
                    next += 1000;
                    if (up) send("PING " + (++n));
                    listener.onBytes(this, bytesIn, bytesOut);
                }
            }
            send("BYE");
        } catch (UnknownHostException e) {
            failure = "UNKNOWN_HOST";
        } catch (IOException e) {
            failure = e.toString();
        } finally {
            close();
            listener.onPhase(this, stopped ? Phase.CLOSED : Phase.FAILED, failure);
        }
    }

    private void send(String line) throws IOException {
        byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
        if (udp) dgram.send(new DatagramPacket(b, b.length));
        else tcp.getOutputStream().write(b);
        bytesOut += b.length;
    }

    /** The next line from the node, or null when none arrived within a tick. */
    private String receive() throws IOException {
        byte[] buf = new byte[2048];
        if (udp) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                dgram.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            bytesIn += p.getLength();
            return new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim();
        }
        String line = takeLine();
        if (line != null) return line;
        int r;
        try {
            r = tcp.getInputStream().read(buf);
        } catch (SocketTimeoutException e) {
            return null;
        }
        if (r < 0) throw new EOFException("node closed the connection");
        bytesIn += r;
        pending.write(buf, 0, r);
        return takeLine();
    }

    private String takeLine() {
        byte[] b = pending.toByteArray();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\n') {
                pending.reset();
                pending.write(b, i + 1, b.length - i - 1);
                return new String(b, 0, i, StandardCharsets.UTF_8).trim();
            }
        }
        return null;
    }

    private void close() {
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
        if (dgram != null) dgram.close();
    }
}
