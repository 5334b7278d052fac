// Stand-in for the OpenVPN engine's profile: the fields the app sets, the parsed remotes and a UUID.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowedAppsVpnAreDisallowed;
    public boolean mAllowLocalLAN;
    public Connection[] mConnections = new Connection[0];

    /** R.string.no_error_found when a remote is set, 0 otherwise. */
    public int checkProfile(Context context) {
        if (mConnections.length == 0 || mConnections[0].mServerName == null) return 0;
        return R.string.no_error_found;
    }
}
