// Stand-in for strongSwan's local certificate store: certificate entries only, kept in memory for the
// life of the process. A null alias is replaced by one derived from the certificate's encoding.
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final Map<String, Certificate> STORE = new ConcurrentHashMap<>();

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // A given alias is kept as it is here, whereas strongSwan's store ignores it and always
        // names the entry local: plus the certificate's SHA-1 hex. So in this stub the same
        // certificate can sit under two aliases.
        if (alias == null) {
            try {
                StringBuilder sb = new StringBuilder("local:");
                for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) sb.append(String.format("%02x", b));
                alias = sb.toString();
            } catch (Exception e) {
                throw new KeyStoreException(e);
            }
        }
        STORE.put(alias, cert);
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return STORE.get(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Certificate> e : STORE.entrySet()) if (e.getValue().equals(cert)) return e.getKey();
        return null;
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(STORE.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return STORE.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return STORE.size();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return STORE.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public void engineDeleteEntry(String alias) {
        STORE.remove(alias);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("certificates only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("certificates only");
    }

    /** Entries live in memory; there is nothing to read or write. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }
}
