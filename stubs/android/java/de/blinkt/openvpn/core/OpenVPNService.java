// Stand-in for the OpenVPN engine's service. No tun device, no encryption: it connects to the config's
// first remote over the node line protocol (see NodeSession) on a background thread and reports states
// "CONNECTING", "WAIT", "CONNECTED", "NOPROCESS" and byte counts through VpnStatus.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.StringReader;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_CONFIG = "de.blinkt.openvpn.CONFIG_TEXT";

    private static volatile NodeSession running;

    private static final NodeSession.Listener REPORT = new NodeSession.Listener() {
        @Override
        public void onPhase(NodeSession s, NodeSession.Phase phase, String detail) {
            synchronized (OpenVPNService.class) {
                if (s != running) return;
                if (phase == NodeSession.Phase.WAITING) {
                    VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                } else if (phase == NodeSession.Phase.CONNECTED) {
                    VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                } else {
                    running = null;
                    VpnStatus.updateStateString("NOPROCESS", detail == null ? "" : detail, ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            }
        }

        @Override
        public void onBytes(NodeSession s, long in, long out) {
            if (s == running) VpnStatus.updateByteCount(in, out);
        }
    };

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) throws RemoteException {
            // replaceConnection is ignored here, and the call returns true even when no session
            // runs.
            OpenVPNService.stopVPN();
            return true;
        }
    };

    /** Stops the running session; "NOPROCESS" follows once it has said BYE. No-op when none runs. */
    public static synchronized void stopVPN() throws RemoteException {
        if (running != null) running.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String config = intent == null ? null : intent.getStringExtra(EXTRA_CONFIG);
        if (config == null) return START_NOT_STICKY;
        synchronized (OpenVPNService.class) {
            if (running != null) running.stop(); // replaced: its end is not reported
            running = null;
            VpnStatus.updateStateString("CONNECTING", "", ConnectionStatus.LEVEL_START);
            try {
                ConfigParser cp = new ConfigParser();
                cp.parseConfig(new StringReader(config));
                // Only the first remote is dialled; the OpenVPN engine moves on to later remotes
                // when one fails.
                Connection c = cp.convertProfile().mConnections[0];
                running = new NodeSession(c.mServerName, Integer.parseInt(c.mServerPort), c.mUseUdp, "HELLO openvpn", REPORT);
                running.start();
            } catch (RuntimeException e) {
                VpnStatus.updateStateString("NOPROCESS", e.toString(), ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }
}
