// Stand-in for the OpenVPN engine's profile store: keeps profiles in memory, by name.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    /** Nothing is remembered across restarts, so there is no last-connected mark to clear. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }

    public synchronized void cleanProfile() {
        profiles.clear();
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.mName, profile);
    }

    /** Profiles live in memory only. */
    public void saveProfileList(Context context) {
    }

    public synchronized void saveProfile(Context context, VpnProfile profile) {
        profiles.put(profile.mName, profile);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        profiles.values().remove(profile);
    }
}
