// Stand-in for the OpenVPN engine's remote entry: one `remote` line of the config.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
}
