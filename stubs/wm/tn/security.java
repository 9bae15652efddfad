// Stand-in for the B2B add-on's services on partner security data (folder wm.tn.security).
package wm.tn;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/** Partner profiles lie in the store's profiles folder (see Datastore). */
public final class security
{
    /**
     * partnerID → userCertBytes (the partner's certificate) and certChainBytes (the certificates
     * above it), DER encoded, from the profile's Security/Certificates.
     */
    public static void getSecurity(IData pipeline) throws Exception
    {
        String partnerId = ValuesEmulator.getString(pipeline, "partnerID");
        IData profile = Datastore.read("profiles", partnerId);
        if (profile == null) {
            throw new ServiceException("Partner " + partnerId + " has no profile");
        }
        String pem = ValuesEmulator.getString((IData) ValuesEmulator.get(profile, "Security"), "Certificates");
        if (pem == null) {
            throw new ServiceException("Partner " + partnerId + " has no certificates");
        }
        Certificate[] certs = CertificateFactory.getInstance("X.509")
            .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))).toArray(new Certificate[0]);
        byte[][] chain = new byte[certs.length - 1][];
        for (int i = 1; i < certs.length; i++) {
            chain[i - 1] = certs[i].getEncoded();
        }
        ValuesEmulator.put(pipeline, "userCertBytes", certs[0].getEncoded());
        ValuesEmulator.put(pipeline, "certChainBytes", chain);
    }
}
