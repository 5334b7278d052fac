// Stand-in for strongSwan's trusted certificate cache: loads the certificates kept in the
// "LocalCertificateStore" key store.
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    private Map<String, Certificate> certificates;

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** Drops the cache so the next load() reads the store again. */
    public synchronized void reset() {
        certificates = null;
    }

    public synchronized TrustedCertificateManager load() {
        if (certificates == null) {
            Map<String, Certificate> found = new HashMap<>();
            try {
                KeyStore store = KeyStore.getInstance("LocalCertificateStore");
                store.load(null, null);
                for (String alias : Collections.list(store.aliases())) found.put(alias, store.getCertificate(alias));
            } catch (Exception e) {
                e.printStackTrace();
            }
            certificates = found;
        }
        return this;
    }
}
