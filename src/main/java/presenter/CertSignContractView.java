package presenter;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;

import java.util.List;
import java.util.Map;

/**
 * What the signing presenter asks of its screen.
 */
public interface CertSignContractView {

    /** See {@link com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSignErrorView} for the types. */
    void showErrorType(int type);

    void showSignInfo(MCertSignInfo info);

    void showSigningView(MCertSignInfo info, List<MCertOrderItemSeals> seals);

    /**
     * @param signProgress file -> (seal -> times applied)
     */
    void showSignComplete(MCertSignInfo info, List<MCertOrderItemSeals> seals, int signCount,
                          Map<String, Map<String, Integer>> signProgress);

    void updateSigningProgress(int totalSigns, Map<String, Map<String, Integer>> signProgress);

    /**
     * @param finish true when the screen should close
     */
    void onSignStatusChanged(CertSignStatusEnum status, boolean finish);
}
