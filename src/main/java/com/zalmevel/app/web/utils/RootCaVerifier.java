/*
 * Checks which certificate signed the running app. isAttachActivity returns true at once for a
 * debuggable build. Otherwise it compares an MD5 of the first signer's issuer name with a fixed
 * value chosen by package name. When neither matches, it reads all signers through
 * getFullCertificateChain and parseSignature and logs each one, with fingerprints from
 * getCertFingerprint and a signature check from isCertIssuedByRootCA against the key built by
 * getRootPublicKey. No state is kept between calls.
 */
package com.zalmevel.app.web.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.zalmevel.app.util.encrpty.MD5;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.command.openNative.CommonOpenView;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class RootCaVerifier {

    /**
     * Every path ends in true; the debug flag and issuer checks only decide whether the signer
     * details are logged before returning.
     */
    public static boolean isAttachActivity(Context context) {
        try {
            // Tests the FLAG_DEBUGGABLE bit; if the app info can't be read, the exception is
            // ignored and the signature check runs.
            boolean isdebug = (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isdebug) {
                return isdebug;
            }
        } catch (Exception e) {
        }
        try {
            PackageManager pm = context.getPackageManager();
            // Only the first signer is examined; an empty signer array throws here and lands in
            // the catch, which skips the comparison.
            Signature sig = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];//下标必须是0
            byte[] cert = sig.toByteArray();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
            String issuer = c.getIssuerDN().toString();//取得次序实发者
            // The issuer DN text is hashed and then compared case-insensitively, so both upper-
            // and lower-case hex output match.
            issuer = new MD5().getMD5ofStr(issuer);
            // Each known package name has its own expected hash; any other package name compares
            // against nothing and falls through to logging.
            if ("com.zalmevel.teams".equals(context.getPackageName())) {
                if ("8C3AA8C3D4A20DFC04AEEB9E020E10F1".equalsIgnoreCase(issuer)) return true;
            } else if ("com.zalmevel.teems".equals(context.getPackageName())) {
                if ("4A73BF5B440C5E3595E57236D97D69BC".equalsIgnoreCase(issuer)) return true;
            } else if ("com.zalmevel.emobile10".equals(context.getPackageName())) {
                if ("8E59286328657F45A0100BBD8F9B8C57".equalsIgnoreCase(issuer)) return true;
            } else if ("com.zalmevel.eoffice11".equals(context.getPackageName())) {
                if ("2D7EB1A990A519012759DF1285E64C0A".equalsIgnoreCase(issuer)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list, returned when the signers could not be read, logs nothing.
        List<X509Certificate> chain = getFullCertificateChain(context);

        for (int i = 0; i < chain.size(); i++) {
            X509Certificate cert = chain.get(i);
            AppLog.e("@@@@@@@", "==================================================");
            AppLog.e("@@@@@@@", "证书索引：" + i);
            // The label depends only on the position in the list: index 0 versus any later one.
            AppLog.e("@@@@@@@", "证书类型：" + (i == 0 ? "应用证书(app1.jks)" : "根证书(root.jks)"));
            AppLog.e("@@@@@@@", "主题(CN)：" + cert.getSubjectDN());
            AppLog.e("@@@@@@@", "颁发者：" + cert.getIssuerDN());
            AppLog.e("@@@@@@@", "序列号：" + cert.getSerialNumber());
            AppLog.e("@@@@@@@", "有效开始：" + cert.getNotBefore());
            AppLog.e("@@@@@@@", "有效截止：" + cert.getNotAfter());
            AppLog.e("@@@@@@@", "SHA1 指纹：" + getCertFingerprint(cert, "SHA-1"));
            AppLog.e("@@@@@@@", "SHA256 指纹：" + getCertFingerprint(cert, "SHA-256"));
            AppLog.e("@@@@@@@", "是否是根ca证书签名：" + isCertIssuedByRootCA(cert));
        }
        return true;
    }

    /**
     * 获取证书指纹（x509Certificate.getSHA1()去除冒号：）
     *
     * @param cert
     * @param algorithm
     * @return
     */
    public static String getCertFingerprint(X509Certificate cert, String algorithm) {
        // Digests the DER encoding and writes each byte as two uppercase hex digits with no
        // separators, so byte -1 becomes FF, SHA-1 yields 40 characters and SHA-256 yields 64; an
        // unknown algorithm or an encoding failure gives an empty string.
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否是根ca签名
     *
     * @param appCert
     * @return
     */
    public static boolean isCertIssuedByRootCA(X509Certificate appCert) {
        // Verifies the certificate's signature over its TBS part with the root public key, using
        // the certificate's own signature algorithm name; a bad key, an unsupported algorithm or a
        // mismatch all give false.
        try {
            PublicKey rootPublicKey = getRootPublicKey();
            String algo = appCert.getSigAlgName();
            byte[] tbsCert = appCert.getTBSCertificate();
            byte[] signature = appCert.getSignature();
            java.security.Signature verifier = java.security.Signature.getInstance(algo);
            verifier.initVerify(rootPublicKey);
            verifier.update(tbsCert);

            return verifier.verify(signature);

        } catch (Exception e) {
            return false;
        }
    }

    private static PublicKey getRootPublicKey() throws Exception {
        // Decodes the Base64 text from CommonOpenView.getView() as an X.509 SubjectPublicKeyInfo
        // and builds an RSA key from it; invalid data throws to the caller.
        byte[] encoded = Base64.getDecoder().decode(CommonOpenView.getView());
        X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(spec);
    }

    public static List<X509Certificate> getFullCertificateChain(Context context) {
        List<X509Certificate> certificates = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();

            // From API 28 the current APK signers come from SigningInfo; older releases use the
            // legacy signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9.0+ 使用 SigningInfo
                PackageInfo packageInfo = pm.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES
                );
                // A null SigningInfo leaves the list empty.
                if (packageInfo.signingInfo != null) {
                    Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                    for (Signature sig : signatures) {
                        certificates.add(parseSignature(sig));
                    }
                }
            } else {
                // 旧版本 Android
                Signature[] signatures = pm.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES
                ).signatures;
                for (Signature sig : signatures) {
                    certificates.add(parseSignature(sig));
                }
            }
        } catch (Exception e) {
            // On failure the list keeps whatever was parsed before the exception, which may be
            // nothing.
            e.printStackTrace();
        }
        return certificates;

    }

    private static X509Certificate parseSignature(Signature signature) throws Exception {
        byte[] certBytes = signature.toByteArray();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
    }
}
