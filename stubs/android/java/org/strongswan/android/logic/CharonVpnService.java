// Stand-in for strongSwan's charon service. No tun device, no IKE/IPsec: it connects over UDP to
// <gateway>:500 with the node line protocol (see de.blinkt.openvpn.core.NodeSession) on a background
// thread, sending the profile's EAP username and password, and reports states to VpnStateService.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;

import java.util.UUID;

import de.blinkt.openvpn.core.NodeSession;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class CharonVpnService extends VpnService {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.CharonVpnService.DISCONNECT";

    private static NodeSession running;

    private static final NodeSession.Listener REPORT = new NodeSession.Listener() {
        @Override
        public void onPhase(NodeSession s, NodeSession.Phase phase, String detail) {
            synchronized (CharonVpnService.class) {
                if (s != running || phase == NodeSession.Phase.WAITING) return;
                if (phase == NodeSession.Phase.CONNECTED) {
                    VpnStateService.setState(State.CONNECTED, ErrorState.NO_ERROR);
                    return;
                }
                running = null;
                // Errors come from the node session's detail text, not from IKE events as in
                // strongSwan. DENIED gives AUTH_FAILED and UNKNOWN_HOST gives LOOKUP_FAILED. Any
                // other failure gives UNREACHABLE, and CLOSED ends without an error.
                ErrorState error = phase == NodeSession.Phase.CLOSED ? ErrorState.NO_ERROR
                        : "DENIED".equals(detail) ? ErrorState.AUTH_FAILED
                        : "UNKNOWN_HOST".equals(detail) ? ErrorState.LOOKUP_FAILED : ErrorState.UNREACHABLE;
                VpnStateService.setState(State.DISABLED, error);
            }
        }

        @Override
        public void onBytes(NodeSession s, long in, long out) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        if (DISCONNECT_ACTION.equals(intent.getAction())) {
            synchronized (CharonVpnService.class) {
                if (running != null) {
                    VpnStateService.setState(State.DISCONNECTING, ErrorState.NO_ERROR);
                    running.stop(); // DISABLED follows once it has said BYE
                }
            }
            return START_NOT_STICKY;
        }
        String id = intent.getStringExtra(VpnProfileControlActivity.EXTRA_VPN_PROFILE_ID);
        VpnProfile profile = null;
        if (id != null) {
            VpnProfileDataSource source = new VpnProfileDataSource(this).open();
            profile = source.getVpnProfile(UUID.fromString(id));
            source.close();
        }
        synchronized (CharonVpnService.class) {
            if (running != null) running.stop(); // replaced: its end is not reported
            running = null;
            if (profile == null) {
                VpnStateService.setState(State.DISABLED, ErrorState.GENERIC_ERROR);
                return START_NOT_STICKY;
            }
            VpnStateService.setState(State.CONNECTING, ErrorState.NO_ERROR);
            running = new NodeSession(profile.getGateway(), 500, true,
                    "HELLO ikev2 " + profile.getUsername() + " " + profile.getPassword(), REPORT);
            running.start();
        }
        return START_NOT_STICKY;
    }
}
