// Stand-in for the seal server (QYSNetDetail: "<app server>/api/qys/seal/...", form posts) and the
// mobile-certificate server (http.HttpRequest: "<cert server>/app/cert/...", JSON), answered from
// the applications, certificate orders and signing requests a test registers. Certificates are
// real: an RSA key pair and a self-signed X.509 certificate made with bcprov, and a signing request
// is signed (SHA256withRSA) with the key of each chosen seal's certificate. An SM2 order is issued
// in two steps (sm2/prepare/partPublicKey: the server's SM2 key on sm2p256v1, its public point in
// hex; sm2/prepareP10: a certificate for that key signed SM3withSM2) and signs SM3withSM2.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

/**
 * Hooked in by one line in the StandInServer constructor:
 * {@code new SealCertServer(sessions).register(routes);}; tests reach it with
 * {@code SealCertServer.of(server.sessions())}.
 */
public final class SealCertServer {

    static final String SEAL = "/api/qys/seal/";
    static final String CERT = "/app/cert/";

    private static final Map<Sessions, SealCertServer> SERVERS = Collections.synchronizedMap(new WeakHashMap<Sessions, SealCertServer>());
    private static final AtomicInteger IDS = new AtomicInteger(1000);

    /** An approved seal application: its authorisation, seal and what happened to it. */
    public static final class Application {
        public final String applyId;
        public final String sealId;
        public final String authId = "auth-" + IDS.incrementAndGet();
        public final int count;
        public final String bluetooth;
        public String deviceType = "BLE";
        public String sealName = "Contract seal";
        public String sealCode = "SEAL-001";
        public boolean monitor;
        public final List<String> photos = new CopyOnWriteArrayList<>();
        public final List<String> audits = new CopyOnWriteArrayList<>();
        public final List<String> exceptions = new CopyOnWriteArrayList<>();
        public volatile boolean completed;
        /** The area the seal may be used in (centre and radius in metres); null: anywhere. */
        public volatile double[] fence;
        /** The positions reported after uses (QysSealLocation JSON). */
        public final List<String> locations = new CopyOnWriteArrayList<>();
        /** The review of a monitored use: WAITING until a reviewer sets PASS or REJECT. */
        public volatile String review = "WAITING";
        /** The next photo upload fails, as on a lost connection. */
        public volatile boolean rejectNextPhoto;

        Application(String applyId, String sealId, int count, String bluetooth) {
            this.applyId = applyId;
            this.sealId = sealId;
            this.count = count;
            this.bluetooth = bluetooth;
        }

        /** Each photo uploaded after a press records one use. */
        public int leftCount() {
            return Math.max(0, count - photos.size());
        }
    }

    /** A certificate order and, once activated, its certificate and key. */
    public static final class CertOrder {
        public final String orderId;
        public final String certId;
        public final String commonName;
        public final String sealId;
        /** RSA, or SM2 for a certificate issued in the two SM2 steps. */
        public volatile String alg = "RSA";
        public volatile X509Certificate certificate;
        volatile KeyPair keys;
        volatile String pubDigest;

        CertOrder(String orderId, String certId, String commonName, String sealId) {
            this.orderId = orderId;
            this.certId = certId;
            this.commonName = commonName;
            this.sealId = sealId;
        }
    }

    /** A document waiting to be signed with mobile seals. */
    public static final class SignRequest {
        public final String signSid;
        public final String title;
        public final String signName;
        public final byte[] document;
        /** The algorithm of the certificates that may sign it. */
        public volatile String alg = "RSA";
        public volatile String status = "TO_BE_SIGN";
        /** sealId -> SHA256withRSA signature of the document. */
        public final Map<String, byte[]> signatures = new ConcurrentHashMap<>();
        public final List<String> statusReports = new CopyOnWriteArrayList<>();

        SignRequest(String signSid, String title, String signName, byte[] document) {
            this.signSid = signSid;
            this.title = title;
            this.signName = signName;
            this.document = document;
        }
    }

    /** Data to encrypt for, or decrypt with, a mobile certificate (RSA/ECB/PKCS1Padding). */
    public static final class DesRequest {
        public final String desSid;
        public final String fileName;
        public final byte[] data;
        public volatile String status = "TO_BE_SIGN";
        public volatile Boolean result;
        public volatile String failReason;
        /** The encrypted or decrypted data, once done. */
        public volatile byte[] output;
        public final List<String> statusReports = new CopyOnWriteArrayList<>();

        DesRequest(String desSid, String fileName, byte[] data) {
            this.desSid = desSid;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, DesRequest> desRequests = new ConcurrentHashMap<>();
    private final Map<String, Application> applications = new ConcurrentHashMap<>();
    private final Map<String, CertOrder> orders = new ConcurrentHashMap<>();
    private final Map<String, SignRequest> signRequests = new ConcurrentHashMap<>();
    public final List<String> offlinePhotos = new CopyOnWriteArrayList<>();
    /** How many times a seal use authorisation was asked for. */
    public final AtomicInteger authCalls = new AtomicInteger();

    public SealCertServer(Sessions sessions) {
        SERVERS.put(sessions, this);
    }

    public static SealCertServer of(Sessions sessions) {
        return SERVERS.get(sessions);
    }

    public Application addApplication(String applyId, String sealId, int count, String bluetooth) {
        Application application = new Application(applyId, sealId, count, bluetooth);
        applications.put(applyId, application);
        return application;
    }

    public CertOrder addCertOrder(String orderId, String certId, String commonName, String sealId) {
        CertOrder order = new CertOrder(orderId, certId, commonName, sealId);
        orders.put(orderId, order);
        return order;
    }

    public CertOrder order(String orderId) {
        return orders.get(orderId);
    }

    public SignRequest addSignRequest(String signSid, String title, String signName, byte[] document) {
        SignRequest request = new SignRequest(signSid, title, signName, document);
        signRequests.put(signSid, request);
        return request;
    }

    public DesRequest addDesRequest(String desSid, String fileName, byte[] data) {
        DesRequest request = new DesRequest(desSid, fileName, data);
        desRequests.put(desSid, request);
        return request;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(SEAL + "apply/auth", this::auth);
        routes.put(SEAL + "photo/upload", r -> photo(r, false));
        routes.put(SEAL + "photo/reshoot", r -> photo(r, true));
        routes.put(SEAL + "offline/photo/upload", this::offlinePhoto);
        routes.put(SEAL + "apply/complete", this::complete);
        routes.put(SEAL + "monitor/detail", this::monitorDetail);
        routes.put(SEAL + "monitor/audit", r -> withApplication(r, r.param("sealAuthId"), a -> {
            a.audits.add(String.valueOf(r.param("audit")));
            return ok(new JsonObject());
        }));
        routes.put(SEAL + "monitor/refresh", r -> withApplication(r, r.param("sealAuthId"), a -> ok(new JsonObject())));
        routes.put(SEAL + "exception", r -> withApplication(r, r.param("sealAuthId"), a -> {
            a.exceptions.add(String.valueOf(r.param("type")));
            return ok(new JsonObject());
        }));
        routes.put(SEAL + "zhangin/connected", r -> withApplication(r, r.param("sealAuthId"), a -> ok(new JsonObject())));
        routes.put(SEAL + "location/used", r -> withApplication(r, r.param("sealAuthId"), a -> {
            a.locations.add(String.valueOf(r.param("location")));
            return ok(new JsonObject());
        }));
        routes.put(SEAL + "record/url", this::recordUrl);

        routes.put(CERT + "mobileSeal/get-orderInfo", this::orderInfo);
        routes.put(CERT + "mobileSeal/applyCert", this::applyCert);
        routes.put(CERT + "mobileSeal/sm2/prepare/partPublicKey", this::sm2PartPublicKey);
        routes.put(CERT + "mobileSeal/sm2/prepareP10", this::sm2PrepareP10);
        routes.put(CERT + "mobileSeal/sign/get-signInfo", this::signInfo);
        routes.put(CERT + "mobileSeal/sign/seals", this::signSeals);
        routes.put(CERT + "mobileSeal/sign/confirm", this::signConfirm);
        routes.put(CERT + "mobileSeal/sign/progress", this::signProgress);
        routes.put(CERT + "mobileSeal/update/authorizeStatus", this::authorizeStatus);
        routes.put(CERT + "des/get-desInfo", this::desInfo);
        routes.put(CERT + "des/generate-keypair", r -> des(r, true));
        routes.put(CERT + "des/decrypt", r -> des(r, false));
        routes.put(CERT + "des/getDesResult", this::desResult);
    }

    // ------------------------------------------------------------------ replies {code, message, result}

    static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.add("result", result);
        return reply;
    }

    static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private interface Answer {
        JsonObject answer(Application application) throws IOException;
    }

    private Application byAuthId(String authId) {
        for (Application application : applications.values()) {
            if (application.authId.equals(authId)) {
                return application;
            }
        }
        return null;
    }

    private void withApplication(ServerRequest r, String authId, Answer answer) throws IOException {
        Application application = byAuthId(fields(r).getOrDefault("sealAuthId", authId));
        r.sendJson(200, application == null ? fail(404, "No such seal use authorisation") : answer.answer(application));
    }

    /** Form fields, from a url-encoded or a multipart body. */
    private static Map<String, String> fields(ServerRequest r) {
        Map<String, String> fields = new HashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        for (String part : r.body.split("--" + Pattern.quote(type.substring(b + 9).replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            fields.put(name.group(3) != null ? "file:" + name.group(1) : name.group(1), name.group(3) != null ? name.group(3) : value);
        }
        return fields;
    }

    // ------------------------------------------------------------------ seal server

    private void auth(ServerRequest r) throws IOException {
        authCalls.incrementAndGet();
        Application a = applications.get(String.valueOf(r.param("applyId")));
        if (a == null || !a.sealId.equals(r.param("sealId"))) {
            r.sendJson(200, fail(1001, "No seal use authorisation for this application"));
            return;
        }
        if (a.completed) {
            r.sendJson(200, fail(1002, "The seal use of this application is complete"));
            return;
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("id", a.authId);
        auth.addProperty("count", a.count);
        auth.addProperty("leftCount", a.leftCount());
        auth.addProperty("monitorSealUse", a.monitor);
        JsonObject seal = new JsonObject();
        seal.addProperty("id", a.sealId);
        seal.addProperty("name", a.sealName);
        seal.addProperty("code", a.sealCode);
        seal.addProperty("deviceType", a.deviceType);
        seal.addProperty("bluetooth", a.bluetooth);
        JsonObject result = new JsonObject();
        result.add("auth", auth);
        result.add("seal", seal);
        double[] fence = a.fence;
        if (fence != null) {
            JsonObject area = new JsonObject();
            area.addProperty("latitude", fence[0]);
            area.addProperty("longitude", fence[1]);
            area.addProperty("radius", fence[2]);
            result.add("usingLocation", area);
        }
        r.sendJson(200, ok(result));
    }

    /** The review state of the seal's monitored use (found by its authorisation, else by its seal). */
    private void monitorDetail(ServerRequest r) throws IOException {
        Application a = byAuthId(r.param("sealAuthId"));
        for (Application candidate : applications.values()) {
            if (a == null && candidate.sealId.equals(r.param("sealId")) && !candidate.completed) {
                a = candidate;
            }
        }
        if (a == null) {
            r.sendJson(200, fail(404, "No such seal use authorisation"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", a.audits.isEmpty() ? "NONE" : a.review);
        r.sendJson(200, ok(result));
    }

    private void photo(ServerRequest r, boolean reshoot) throws IOException {
        Map<String, String> fields = fields(r);
        Application a = byAuthId(fields.get("sealAuthId"));
        if (a == null) {
            r.sendJson(200, fail(404, "No such seal use authorisation"));
        } else if (fields.get("file:file") == null) {
            r.sendJson(200, fail(400, "No photo in the request"));
        } else if (a.completed) {
            r.sendJson(200, fail(1002, "The seal use of this application is complete"));
        } else if (a.rejectNextPhoto) {
            a.rejectNextPhoto = false;
            r.sendJson(200, fail(503, "The photo store is busy"));
        } else {
            if (reshoot && !a.photos.isEmpty()) {
                a.photos.remove(a.photos.size() - 1);
            }
            a.photos.add(fields.get("file:file"));
            r.sendJson(200, ok(new JsonObject()));
        }
    }

    private void offlinePhoto(ServerRequest r) throws IOException {
        Map<String, String> fields = fields(r);
        if (fields.get("file:file") == null || fields.get("sealId") == null || fields.get("batchId") == null) {
            r.sendJson(200, fail(400, "An offline photo needs its seal, batch and file"));
            return;
        }
        offlinePhotos.add(fields.get("sealId") + "/" + fields.get("batchId") + "/" + fields.get("file:file"));
        r.sendJson(200, ok(new JsonObject()));
    }

    private void complete(ServerRequest r) throws IOException {
        Application a = byAuthId(r.param("sealAuthId"));
        if (a == null) {
            r.sendJson(200, fail(404, "No such seal use authorisation"));
            return;
        }
        a.completed = true;
        JsonObject result = new JsonObject();
        result.addProperty("usedCount", a.photos.size());
        r.sendJson(200, ok(result));
    }

    private void recordUrl(ServerRequest r) throws IOException {
        String base = "http://" + r.exchange.getLocalAddress().getAddress().getHostAddress() + ":" + r.exchange.getLocalAddress().getPort();
        JsonObject result = new JsonObject();
        result.addProperty("url", base + "/seal/records?sealId=" + r.param("sealId"));
        r.sendJson(200, ok(result));
    }

    // ------------------------------------------------------------------ certificate server

    private void orderInfo(ServerRequest r) throws IOException {
        CertOrder order = orders.get(String.valueOf(r.param("id")));
        if (order == null) {
            r.sendJson(200, fail(404, "No such certificate order"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("commonName", order.commonName);
        result.addProperty("applyType", "ENTERPRISE");
        result.addProperty("alg", order.alg);
        result.addProperty("issuer", "Stand-in CA");
        result.addProperty("validity", "1 year");
        result.addProperty("expand1", order.sealId);
        result.addProperty("expand2", "");
        JsonArray seals = new JsonArray();
        seals.add(seal(order));
        result.add("seals", seals);
        r.sendJson(200, ok(result));
    }

    private static JsonObject seal(CertOrder order) {
        JsonObject seal = new JsonObject();
        seal.addProperty("sealId", order.sealId);
        seal.addProperty("sealName", order.commonName);
        seal.addProperty("sealImage", "");
        return seal;
    }

    private void applyCert(ServerRequest r) throws IOException {
        CertOrder order = orders.get(String.valueOf(r.param("orderId")));
        if (order == null || !order.certId.equals(r.param("mobileSealCertId"))) {
            r.sendJson(200, fail(404, "No such certificate order"));
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            Date from = new Date(System.currentTimeMillis() - 60_000L);
            Date to = new Date(from.getTime() + 365L * 24 * 3600 * 1000);
            X500Principal subject = new X500Principal("CN=" + order.commonName.replace(",", " ") + ", O=Stand-in CA");
            X509V3CertificateGenerator certGenerator = new X509V3CertificateGenerator();
            certGenerator.setSerialNumber(BigInteger.valueOf(IDS.incrementAndGet()));
            certGenerator.setIssuerDN(subject);
            certGenerator.setSubjectDN(subject);
            certGenerator.setNotBefore(from);
            certGenerator.setNotAfter(to);
            certGenerator.setPublicKey(keys.getPublic());
            certGenerator.setSignatureAlgorithm("SHA256withRSA");
            X509Certificate certificate = certGenerator.generate(keys.getPrivate(), "BC");
            order.keys = keys;
            order.certificate = certificate;
            order.pubDigest = hex(MessageDigest.getInstance("SHA-256").digest(keys.getPublic().getEncoded()));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            JsonObject result = new JsonObject();
            result.addProperty("certificate", Base64.getEncoder().encodeToString(certificate.getEncoded()));
            result.addProperty("pubDigest", hex(MessageDigest.getInstance("SHA-256").digest(keys.getPublic().getEncoded())));
            result.addProperty("serialNumber", certificate.getSerialNumber().toString(16));
            result.addProperty("issuer", "Stand-in CA");
            result.addProperty("notBefore", format.format(from));
            result.addProperty("notAfter", format.format(to));
            r.sendJson(200, ok(result));
        } catch (Exception e) {
            r.sendJson(200, fail(500, "Certificate not issued: " + e));
        }
    }

    private CertOrder orderByCertId(String certId) {
        for (CertOrder order : orders.values()) {
            if (order.certId.equals(certId) && "SM2".equals(order.alg)) {
                return order;
            }
        }
        return null;
    }

    /** SM2 step 1: the server's SM2 key pair for the order; its public point goes back in hex. */
    private void sm2PartPublicKey(ServerRequest r) throws IOException {
        CertOrder order = orderByCertId(r.param("mobileSealCertId"));
        if (order == null) {
            r.sendJson(200, fail(404, "No such SM2 certificate order"));
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            order.keys = generator.generateKeyPair();
            JsonObject result = new JsonObject();
            result.addProperty("partPublicKey", Hex.toHexString(((ECPublicKey) order.keys.getPublic()).getQ().getEncoded(false)));
            r.sendJson(200, ok(result));
        } catch (Exception e) {
            r.sendJson(200, fail(500, "No SM2 key: " + e));
        }
    }

    /** SM2 step 2: a self-signed SM3withSM2 certificate for the key of step 1. */
    private void sm2PrepareP10(ServerRequest r) throws IOException {
        CertOrder order = orders.get(String.valueOf(r.param("orderId")));
        if (order == null || !order.certId.equals(r.param("mobileSealCertId")) || order.keys == null) {
            r.sendJson(200, fail(404, "No prepared SM2 certificate order"));
            return;
        }
        try {
            Date from = new Date(System.currentTimeMillis() - 60_000L);
            Date to = new Date(from.getTime() + 365L * 24 * 3600 * 1000);
            X500Name subject = new X500Name("CN=" + order.commonName.replace(",", " ") + ", O=Stand-in CA");
            AlgorithmIdentifier sm3WithSm2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(IDS.incrementAndGet()));
            tbs.setSignature(sm3WithSm2);
            tbs.setIssuer(subject);
            tbs.setSubject(subject);
            tbs.setStartDate(new Time(from));
            tbs.setEndDate(new Time(to));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(order.keys.getPublic().getEncoded()));
            TBSCertificate body = tbs.generateTBSCertificate();
            Signature signer = Signature.getInstance("SM3withSM2", "BC");
            signer.initSign(order.keys.getPrivate());
            signer.update(body.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(body);
            certificate.add(sm3WithSm2);
            certificate.add(new DERBitString(signer.sign()));
            order.certificate = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded(ASN1Encoding.DER)));
            order.pubDigest = hex(MessageDigest.getInstance("SHA-256").digest(order.keys.getPublic().getEncoded()));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            JsonObject result = new JsonObject();
            result.addProperty("certificate", Base64.getEncoder().encodeToString(order.certificate.getEncoded()));
            result.addProperty("pubDigest", order.pubDigest);
            result.addProperty("serialNumber", order.certificate.getSerialNumber().toString(16));
            result.addProperty("issuer", "Stand-in CA");
            result.addProperty("notBefore", format.format(from));
            result.addProperty("notAfter", format.format(to));
            r.sendJson(200, ok(result));
        } catch (Exception e) {
            r.sendJson(200, fail(500, "Certificate not issued: " + e));
        }
    }

    static {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private SignRequest signRequest(ServerRequest r) {
        return signRequests.get(String.valueOf(r.param("signSid")));
    }

    private void signInfo(ServerRequest r) throws IOException {
        SignRequest request = signRequest(r);
        if (request == null) {
            r.sendJson(200, fail(404, "No such signing request"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("signsId", request.signSid);
        result.addProperty("title", request.title);
        result.addProperty("signType", "ENTERPRISE");
        result.addProperty("signName", request.signName);
        result.addProperty("alg", request.alg);
        result.addProperty("status", request.status);
        r.sendJson(200, ok(result));
    }

    private void signSeals(ServerRequest r) throws IOException {
        SignRequest request = signRequest(r);
        JsonArray seals = new JsonArray();
        for (CertOrder order : orders.values()) {
            if (request != null && order.certificate != null && order.commonName.equals(request.signName)) {
                seals.add(seal(order));
            }
        }
        r.sendJson(200, request == null ? fail(404, "No such signing request") : ok(seals));
    }

    /** Signs the document with the certificate key of each chosen seal. */
    private void signConfirm(ServerRequest r) throws IOException {
        SignRequest request = signRequest(r);
        JsonObject json = r.json();
        if (request == null || json == null || !json.has("sealIds")) {
            r.sendJson(200, fail(404, "No such signing request"));
            return;
        }
        List<CertOrder> chosen = new ArrayList<>();
        for (JsonElement id : json.getAsJsonArray("sealIds")) {
            CertOrder found = null;
            for (CertOrder order : orders.values()) {
                if (order.sealId.equals(id.getAsString()) && order.keys != null) {
                    found = order;
                }
            }
            if (found == null) {
                r.sendJson(200, fail(1003, "The seal " + id.getAsString() + " has no activated certificate"));
                return;
            }
            chosen.add(found);
        }
        try {
            for (CertOrder order : chosen) {
                Signature signature = Signature.getInstance("SM2".equals(order.alg) ? "SM3withSM2" : "SHA256withRSA");
                signature.initSign(order.keys.getPrivate());
                signature.update(request.document);
                request.signatures.put(order.sealId, signature.sign());
            }
        } catch (Exception e) {
            r.sendJson(200, fail(500, "Signing failed: " + e));
            return;
        }
        request.status = "FINISHED";
        r.sendJson(200, ok(new JsonObject()));
    }

    private void signProgress(ServerRequest r) throws IOException {
        SignRequest request = signRequest(r);
        if (request == null) {
            r.sendJson(200, fail(404, "No such signing request"));
            return;
        }
        JsonObject perSeal = new JsonObject();
        for (Map.Entry<String, byte[]> entry : request.signatures.entrySet()) {
            perSeal.addProperty(entry.getKey(), 1);
        }
        JsonObject progress = new JsonObject();
        progress.add(request.title, perSeal);
        JsonObject result = new JsonObject();
        result.addProperty("status", request.signatures.isEmpty() ? "SIGNING" : request.status);
        result.addProperty("total", request.signatures.size());
        result.add("progress", progress);
        r.sendJson(200, ok(result));
    }

    private void authorizeStatus(ServerRequest r) throws IOException {
        DesRequest des = desRequests.get(String.valueOf(r.param("signSid")));
        if (des != null) {
            des.statusReports.add(String.valueOf(r.param("mobileSignStatus")));
            r.sendJson(200, ok(new JsonObject()));
            return;
        }
        SignRequest request = signRequest(r);
        if (request == null) {
            r.sendJson(200, fail(404, "No such signing request"));
            return;
        }
        request.statusReports.add(String.valueOf(r.param("mobileSignStatus")));
        r.sendJson(200, ok(new JsonObject()));
    }

    private void desInfo(ServerRequest r) throws IOException {
        DesRequest request = desRequests.get(String.valueOf(r.param("desSid")));
        if (request == null) {
            r.sendJson(200, fail(404, "No such encryption request"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("desSid", request.desSid);
        result.addProperty("fileName", request.fileName);
        result.addProperty("applicant", "Stand-in user");
        result.addProperty("reason", "Protect the file");
        result.addProperty("status", request.status);
        r.sendJson(200, ok(result));
    }

    /** Encrypts the data for, or decrypts it with, the certificate of the given public key digest. */
    private void des(ServerRequest r, boolean encrypt) throws IOException {
        DesRequest request = desRequests.get(String.valueOf(r.param("desSid")));
        CertOrder cert = null;
        for (CertOrder order : orders.values()) {
            if (order.pubDigest != null && order.pubDigest.equals(r.param("pubDigest"))) {
                cert = order;
            }
        }
        if (request == null || cert == null) {
            r.sendJson(200, fail(404, request == null ? "No such encryption request" : "Unknown certificate"));
            return;
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    encrypt ? cert.keys.getPublic() : cert.keys.getPrivate());
            request.output = cipher.doFinal(request.data);
            request.result = true;
        } catch (Exception e) {
            request.result = false;
            request.failReason = "The data cannot be decrypted with this certificate";
        }
        request.status = "FINISHED";
        r.sendJson(200, ok(new JsonObject()));
    }

    private void desResult(ServerRequest r) throws IOException {
        DesRequest request = desRequests.get(String.valueOf(r.param("desSid")));
        if (request == null) {
            r.sendJson(200, fail(404, "No such encryption request"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", request.result == null ? "SIGNING" : request.status);
        result.addProperty("result", Boolean.TRUE.equals(request.result));
        if (request.failReason != null) {
            result.addProperty("failReason", request.failReason);
        }
        r.sendJson(200, ok(result));
    }
}
