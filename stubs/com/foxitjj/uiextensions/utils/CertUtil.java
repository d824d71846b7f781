// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: reads an X.509
// certificate.
package com.foxitjj.uiextensions.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtil {
    /** @return the certificate in the DER bytes, null when they hold none */
    public static X509Certificate getX509CerCate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }
}
