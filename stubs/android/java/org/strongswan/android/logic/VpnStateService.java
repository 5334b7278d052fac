// Stand-in for strongSwan's state service: holds the connection state CharonVpnService reports and
// tells registered listeners on the main thread.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR, AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile State state = State.DISABLED;
    private static volatile ErrorState errorState = ErrorState.NO_ERROR;
    private static VpnStateService current; // the live instance, touched on the main thread only
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private final IBinder binder = new LocalBinder();

    /** Hand-off from CharonVpnService (any thread): the state changes and listeners hear of it on the main thread. */
    static void setState(State newState, ErrorState newError) {
        MAIN.post(() -> {
            state = newState;
            errorState = newError;
            if (current != null) {
                for (VpnStateListener l : new ArrayList<>(current.listeners)) l.stateChanged();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /** Asks CharonVpnService to end the session; DISCONNECTING and then DISABLED follow. */
    public void disconnect() {
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.setAction(CharonVpnService.DISCONNECT_ACTION);
        startService(intent);
    }
}
