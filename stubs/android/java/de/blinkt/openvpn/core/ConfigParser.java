// Stand-in for the OpenVPN engine's config parser. Reads only `remote <host> [port] [proto]` and
// `proto udp|tcp|tcp-client`; other lines and <...> blocks are skipped.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private final List<String[]> remotes = new ArrayList<>();
    private String proto = "udp";

    /** A null reader leaves the parser empty. */
    public void parseConfig(Reader reader) {
        if (reader == null) return;
        BufferedReader in = new BufferedReader(reader);
        String block = null;
        // Read errors end parsing without a word, while the engine's parseConfig declares
        // IOException.
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (block != null) {
                    if (line.equals("</" + block + ">")) block = null;
                    continue;
                }
                if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                    block = line.substring(1, line.length() - 1);
                    continue;
                }
                String[] t = line.split("\\s+");
                if (t[0].equals("remote") && t.length > 1) remotes.add(t);
                else if (t[0].equals("proto") && t.length > 1) proto = t[1];
            }
        } catch (IOException ignored) {
        }
    }

    /** Throws when the config names no remote. */
    public VpnProfile convertProfile() {
        // The engine's parser throws its checked ConfigParseError here; this stub throws an
        // unchecked IllegalStateException instead.
        if (remotes.isEmpty()) throw new IllegalStateException("config has no remote");
        VpnProfile vp = new VpnProfile();
        vp.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            String[] t = remotes.get(i);
            Connection c = new Connection();
            c.mServerName = t[1];
            if (t.length > 2) c.mServerPort = t[2];
            c.mUseUdp = !(t.length > 3 ? t[3] : proto).startsWith("tcp");
            vp.mConnections[i] = c;
        }
        return vp;
    }
}
