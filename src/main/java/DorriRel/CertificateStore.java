/*
 * Declares a store of certificates, keys and entries that implementations fill through load and
 * that callers query by alias, by hash or name under a property, or as a certificate chain; it
 * carries no code of its own.
 */
package DorriRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

interface CertificateStore
{
    public Certificate[] getCertificateChain(String serviceName);

    /**
     * Declared with throws Exception, so callers must handle or pass on any checked failure.
     */
    void load(StoreSource source) throws Exception;

    KeyEntry getEntry(String alias);

    public KeyEntry getEntryByHash(String prop, byte hash[]);

    public KeyEntry getEntryByName(String prop, String name);

    public IssuerInfo[] findIssuers(String dn);

    public X509Certificate getCertificate();

    public int size();

    boolean contains(String key);

    String getAlias(String entry);

    PrivateKey getPrivateKey(String key);

    public String computeDigest(String prop, byte[] hash);

    public PublicKey getPublicKey(String signature, byte[] id);

    public void store(int key, byte[] xml, String isFalse);

    public void setCertificate(X509Certificate certificate);

    Hashtable getEntries();
}
