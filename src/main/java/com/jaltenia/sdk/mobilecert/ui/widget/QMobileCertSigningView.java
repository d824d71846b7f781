/*
 * Shows the progress of a signing done on the server, using a layout resource: the document title,
 * up to three seal images, a running count and a per-file record list backed by
 * SignedRecordAdapter. The view is built hidden. start shows it and resets the count and the
 * records. The reload button only forwards to the OnItemClick the host has set, and tapping the
 * title opens the preview through the PreviewListener passed to start.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;

import java.util.LinkedHashMap;
import java.util.List;

import adapter.SignedRecordAdapter;

/**
 * Shown while the server signs: the document, the seals used, the running count and the record
 * per file. "Reload seals" asks the host to load the seals again.
 */
public class QMobileCertSigningView extends LinearLayout {

    public interface OnItemClick {
        void onClick();
    }

    public interface PreviewListener {
        void open(String previewUrl);
    }

    /**
     * These fields are public, so code outside the class can update the title, the count, the
     * seals and the records. Inside this class they are only written in the constructor and in
     * start.
     */
    public Context context;
    public TextView titleText;
    public TextView countText;
    public MobileCertSealImageHorizontalView sealImageView;
    public RecyclerView recyclerView;
    /**
     * Starts with an empty LinkedHashMap, which keeps records in insertion order; start swaps in a
     * new empty map.
     */
    public SignedRecordAdapter adapter = new SignedRecordAdapter(new LinkedHashMap<>());
    private OnItemClick onItemClick;

    public QMobileCertSigningView(Context context) {
        this(context, null);
    }

    public QMobileCertSigningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Inflating with this view as root puts the layout's views under this LinearLayout. The
        // findViewById calls below need those ids to exist in view_mobile_cert_signing.
        inflate(context, R.layout.view_mobile_cert_signing, this);
        titleText = findViewById(R.id.tv_signing_title);
        countText = findViewById(R.id.tv_signing_count);
        sealImageView = findViewById(R.id.signing_seal_images);
        recyclerView = findViewById(R.id.recyclerview_signing);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        Button reload = findViewById(R.id.btn_signing_reload);
        // onItemClick is read only when the button is clicked, so the listener may be set after
        // construction; with none set the click does nothing.
        reload.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onClick();
            }
        });
        setVisibility(GONE);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void start(MCertSignInfo info, List<MCertOrderItemSeals> seals, PreviewListener previewListener) {
        setVisibility(VISIBLE);
        titleText.setText(info == null || info.title == null ? "" : info.title);
        titleText.setOnClickListener(v -> {
            // Nothing opens without a non-empty preview URL and a listener. The click captures
            // this call's info and listener, so the next start replaces the action.
            if (info != null && info.previewUrl != null && !info.previewUrl.isEmpty() && previewListener != null) {
                previewListener.open(info.previewUrl);
            }
        });
        // The count format takes one integer and is reset to 0 on every start.
        countText.setText(String.format(context.getString(R.string.qys_cert_sign_stop_with_count), 0));
        // At most three seals, each 55 dp square; with five seals this shows three images and
        // "+2".
        sealImageView.showSeals(seals, 3, (int) (55 * getResources().getDisplayMetrics().density));
        // A new empty map drops the records of any earlier signing, and notifyDataSetChanged
        // redraws the list.
        adapter.setData(new LinkedHashMap<>());
        adapter.notifyDataSetChanged();
    }
}
