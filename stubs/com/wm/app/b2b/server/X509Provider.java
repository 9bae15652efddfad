// Stand-in for the security provider the integration server registers as its own (named IAIK):
// its X.509 certificate factory hands on to the JDK's.
package com.wm.app.b2b.server;

import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

/**
 * Only an X.509 CertificateFactory is registered here, whereas the IAIK provider also supplies
 * ciphers, signatures, message digests and other algorithms.
 */
public class X509Provider extends Provider
{
    public X509Provider()
    {
        super("IAIK", "1.0", "X.509 certificates through the JDK's factory");
        putService(new Service(this, "CertificateFactory", "X.509", Factory.class.getName(), null, null));
    }

    public static class Factory extends CertificateFactorySpi
    {
        private final CertificateFactory jdk;

        public Factory() throws CertificateException
        {
            jdk = CertificateFactory.getInstance("X.509");
        }

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException
        {
            return jdk.generateCertificate(in);
        }

        public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException
        {
            return jdk.generateCertificates(in);
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException
        {
            return jdk.generateCRL(in);
        }

        public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException
        {
            return jdk.generateCRLs(in);
        }
    }
}
