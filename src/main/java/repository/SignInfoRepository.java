package repository;

import android.text.TextUtils;

import com.jaltenia.sdk.mobilecert.net.model.ArgsBean;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.ui.imp.DoNext;
import com.jaltenia.sdk.mobilecert.util.GWGloableEnvUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import db.CertDatabase;

/**
 * Finds this device's certificates (of the current environment) that may sign a request. A
 * certificate matches when its subject type, subject name, algorithm and CA equal the request's
 * (empty request values match anything), its seal (expand1) is among the allowed seals when the
 * request names them, and is not among the excluded ones. The matches become seals (id expand1,
 * image expand2); with none, the criteria that no certificate met are reported, keyed signName,
 * caType, alg, sealIds, outRangeSeals.
 */
public enum SignInfoRepository {
    INSTANCE;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void requestSignInfo(ArgsBean args, DoNext onSealsLoaded, DoNext onMismatch) {
        List<MobileCertEntity> certs = CertDatabase.instance.queryByEnv(GWGloableEnvUtil.getCurrentEnv().name());
        boolean personal = "PERSONAL".equalsIgnoreCase(args.signType);
        List<MCertOrderItemSeals> seals = new ArrayList<>();
        boolean nameMet = false, caMet = false, algMet = false, sealMet = false, rangeMet = false;
        for (MobileCertEntity cert : certs) {
            if (cert.getIsPersonal() != personal) {
                continue;
            }
            boolean name = matches(args.signName, cert.getCommonName());
            boolean ca = TextUtils.isEmpty(args.caType)
                    || (cert.getIssuer() != null && cert.getIssuer().contains(args.caType));
            boolean alg = matches(args.alg, cert.getAlg());
            boolean seal = args.sealIds == null || args.sealIds.isEmpty() || args.sealIds.contains(cert.getExpand1());
            boolean range = args.outRangeSeals == null || !args.outRangeSeals.contains(cert.getExpand1());
            nameMet |= name;
            caMet |= ca;
            algMet |= alg;
            sealMet |= seal;
            rangeMet |= range;
            if (name && ca && alg && seal && range) {
                MCertOrderItemSeals item = new MCertOrderItemSeals();
                item.sealId = cert.getExpand1();
                item.sealName = cert.getCommonName();
                item.sealImage = cert.getExpand2();
                item.sealType = personal ? "PERSONAL" : "ENTERPRISE";
                seals.add(item);
            }
        }
        if (!seals.isEmpty()) {
            onSealsLoaded.doNext(seals);
            return;
        }
        LinkedHashMap<String, String> mismatch = new LinkedHashMap<>();
        if (!certs.isEmpty()) {
            if (!nameMet) {
                mismatch.put("signName", args.signName);
            }
            if (!caMet) {
                mismatch.put("caType", args.caType);
            }
            if (!algMet) {
                mismatch.put("alg", args.alg);
            }
            if (!sealMet) {
                mismatch.put("sealIds", String.valueOf(args.sealIds));
            }
            if (!rangeMet) {
                mismatch.put("outRangeSeals", String.valueOf(args.outRangeSeals));
            }
        }
        onMismatch.doNext(mismatch);
    }

    private static boolean matches(String wanted, String actual) {
        return TextUtils.isEmpty(wanted) || wanted.equalsIgnoreCase(actual);
    }
}
