// Stand-in for the OpenVPN engine's start entry point: checks the config has a remote and starts
// OpenVPNService with the config text, which connects to the node over the stand-in line protocol.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import java.io.StringReader;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig) {
        ConfigParser cp = new ConfigParser();
        cp.parseConfig(new StringReader(inlineConfig));
        cp.convertProfile(); // throws when the config names no remote
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_CONFIG, inlineConfig);
        context.startService(intent);
    }
}
