// Stand-in for the OpenVPN engine's old-Android random number fixes: nothing to fix here.
package de.blinkt.openvpn.core;

public class PRNGFixes {
    public static void apply() {
    }
}
