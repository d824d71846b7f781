/*
 * Shows the request to authorise as one text block, with one tappable row per local certificate
 * below it. setData rebuilds both parts every time it is called. A tap hands that row's
 * certificate to whichever listener is set at the moment of the click, so setOnItenClick works
 * whether it is called before or after setData.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesInfo;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;

import java.util.List;

/**
 * The request to authorise and the list of local certificates to authorise it with; tapping a
 * certificate reports it to the {@link ItemClickListener}.
 */
public class QMobileCertArithmeticSelectView extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(MobileCertEntity entity);
    }

    private ItemClickListener listener;
    private final TextView infoView;
    private final LinearLayout listView;

    public QMobileCertArithmeticSelectView(Context context) {
        this(context, null);
    }

    public QMobileCertArithmeticSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp in pixels, used both as the view's padding on every side and as the gap above the
        // certificate list.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        infoView = new TextView(context);
        infoView.setTextSize(15);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new LinearLayout(context);
        listView.setOrientation(VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(listView, lp);
    }

    public void setOnItenClick(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(MCertDesInfo info, boolean encryptMode, List<MobileCertEntity> certs) {
        // Example: in encrypt mode, with a fileName and an applicant but no reason, the text is
        // the action word with the file name after a colon, followed by one applicant line.
        StringBuilder sb = new StringBuilder(encryptMode ? "加密" : "解密");
        // A null info shows only the action word. Empty fields are skipped the same way as null
        // ones.
        if (info != null) {
            if (info.fileName != null && !info.fileName.isEmpty()) {
                sb.append("：").append(info.fileName);
            }
            if (info.applicant != null && !info.applicant.isEmpty()) {
                sb.append("\n申请人：").append(info.applicant);
            }
            if (info.reason != null && !info.reason.isEmpty()) {
                sb.append("\n事由：").append(info.reason);
            }
        }
        infoView.setText(sb);
        // Old rows are cleared first, so repeated calls replace the list instead of adding to it.
        listView.removeAllViews();
        // Row height is 48 dp in pixels; at density 2.0 each row is 96 px tall.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        // certs is iterated directly, so it must not be null. An empty list leaves only the
        // request text.
        for (MobileCertEntity cert : certs) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextSize(15);
            item.setText(cert.getCommonName());
            // The lambda captures this row's cert and reads the listener field only when tapped,
            // so a later setOnItenClick also reaches rows that are already built.
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(cert);
                }
            });
            listView.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }
}
