// Stand-in for the OpenVPN engine's status hub: static listener lists for states and byte counts,
// fed by OpenVPNService.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static long lastIn, lastOut;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static void addStateListener(StateListener l) {
        // A new listener hears nothing until the next change, unlike the engine's VpnStatus, which
        // replays the last state to it at once.
        if (!stateListeners.contains(l)) stateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    public static void addByteCountListener(ByteCountListener l) {
        if (!byteListeners.contains(l)) byteListeners.add(l);
    }

    public static void removeByteCountListener(ByteCountListener l) {
        byteListeners.remove(l);
    }

    static void updateStateString(String state, String msg, ConnectionStatus level) {
        // Listeners always get 0 as localizedResId and a null intent from this stub.
        for (StateListener l : stateListeners) l.updateState(state, msg, 0, level, null);
    }

    /** Totals of the current session; a new session (smaller totals) starts the diffs again. */
    static synchronized void updateByteCount(long in, long out) {
        long diffIn = in >= lastIn ? in - lastIn : in;
        long diffOut = out >= lastOut ? out - lastOut : out;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener l : byteListeners) l.updateByteCount(in, out, diffIn, diffOut);
    }
}
