// Stand-in for the B2B add-on's class: delivery helpers.
package com.wm.app.tn.delivery;

import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeliveryUtils
{
    /**
     * Puts privateKey (PKCS#8 bytes) and certChain (DER bytes, the key's certificate first), the key
     * and chain of the partner's profile (Security/SSLKey, Security/SSLCertificates) for HTTPS to
     * that partner, into the pipeline. False when the profile has none.
     */
    public static boolean getCertificateInfo(IData pipeline, String partnerId) throws DeliveryException
    {
        try {
            IData profile = Datastore.read("profiles", partnerId);
            if (profile == null) {
                throw new DeliveryException("Partner " + partnerId + " has no profile");
            }
            IData security = (IData) ValuesEmulator.get(profile, "Security");
            String key = ValuesEmulator.getString(security, "SSLKey");
            String certs = ValuesEmulator.getString(security, "SSLCertificates");
            if (key == null || certs == null) {
                return false;
            }
            Certificate[] chain = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(certs.getBytes(StandardCharsets.US_ASCII)))
                .toArray(new Certificate[0]);
            byte[][] encoded = new byte[chain.length][];
            for (int i = 0; i < chain.length; i++) {
                encoded[i] = chain[i].getEncoded();
            }
            ValuesEmulator.put(pipeline, "privateKey", Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", "")));
            ValuesEmulator.put(pipeline, "certChain", encoded);
            return true;
        } catch (DeliveryException e) {
            throw e;
        } catch (Exception e) {
            throw new DeliveryException("Certificates of partner " + partnerId + " cannot be read: " + e);
        }
    }

    /**
     * Makes the pipeline's privateKey and certChain the client key of the server's outbound HTTPS
     * connections (the JDK's HttpsURLConnection).
     */
    public static void setKeyAndChain(IData pipeline) throws DeliveryException
    {
        byte[] key = (byte[]) ValuesEmulator.get(pipeline, "privateKey");
        Object[] certs = (Object[]) ValuesEmulator.get(pipeline, "certChain");
        if (key == null || certs == null || certs.length == 0) {
            throw new DeliveryException("No key and chain to set for HTTPS");
        }
        try {
            Certificate[] chain = new Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                chain[i] = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream((byte[]) certs[i]));
            }
            PrivateKey privateKey = KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm())
                .generatePrivate(new PKCS8EncodedKeySpec(key));
            char[] password = new char[0];
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("client", privateKey, password, chain);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new DeliveryException("The key and chain cannot be used for HTTPS: " + e);
        }
    }
}
