/*
 * Holds one shared ad load state, made of a state, a position and an ad type, and pushes it to
 * registered listeners. Every method locks on the class, so listener callbacks run while that lock
 * is held, and a change cannot interleave with registration.
 */
package com.zentetro.nettools.adapter;

import com.zentetro.nettools.api.AdLoadListenerInterface;
import com.zentetro.nettools.repository.AdsRepository2FB;

import java.util.Vector;

public class AdsStatus {
    private   static Vector<AdLoadListenerInterface> stateListener = new Vector<>();
    private static AdLoadListenerInterface.State states = AdLoadListenerInterface.State.NONE;
    private static AdsRepository2FB.Position positions = AdsRepository2FB.Position.SPLASHAD;
    private static AdsRepository2FB.AdType types = AdsRepository2FB.AdType.NATIVEAD;

    public static void addStateListener(AdLoadListenerInterface advertisingInterface){
        synchronized (AdsStatus.class){
            if (!stateListener.contains(advertisingInterface)){
                stateListener.add(advertisingInterface);
                // A new listener receives the current state, position and type at once, so it need
                // not wait for the next change.
                advertisingInterface.onStateChange(states,positions,types);
            }
        }

    }



    public static void removeStateListener(AdLoadListenerInterface advertisingInterface){
        synchronized (AdsStatus.class){
            // The reset is broadcast before removal, so the leaving listener also receives it.
            updateState(AdLoadListenerInterface.State.NONE,AdsRepository2FB.Position.SPLASHAD,AdsRepository2FB.AdType.INTERSTITIALAD);
            stateListener.remove(advertisingInterface);
        }

    }

    public static void updateState(AdLoadListenerInterface.State state, AdsRepository2FB.Position position,AdsRepository2FB.AdType type){
        synchronized (AdsStatus.class){
            states = state;
            positions = position;
            types = type;

            for (AdLoadListenerInterface listener :stateListener) {
                listener.onStateChange(states,positions,types);
            }
        }

    }
}
