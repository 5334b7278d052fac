// Stand-in for the OpenVPN engine's status listener: the engine runs in the app process, so there is
// no separate status service to bind to.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StatusListener {
    public void init(Context context) {
    }
}
