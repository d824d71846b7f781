/*
 * Builds its screen in code from a list of picture paths. Each path gets an image, decoded near
 * screen width on a worker thread, and a check box below it. The first max boxes start checked,
 * and no more than max can be checked at once. Send turns the checked paths, in their given order,
 * into LocalMedia objects for the result; cancel, or send with nothing checked, finishes with
 * RESULT_CANCELED.
 */
package com.zalmevel.app.businesskit.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures before they are sent (e.g. a camera shot); the user keeps up to the maximum and
 * sends them, or cancels. Result: RESULT_OK with {@link PictureSelector#EXTRA_RESULT_SELECTION}.
 */
public class PicturePreviewActivity extends AppCompatActivity {

    public static final String EXTRA_PATHS = "extra_preview_paths";
    public static final String EXTRA_MAX_SELECT = "extra_preview_max_select";

    /**
     * checks and paths are parallel lists: the box at index i belongs to the path at index i,
     * which send relies on.
     */
    private final List<CheckBox> checks = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (given != null) {
            paths.addAll(given);
        }
        // Without the extra, max is the number of paths, and it is never below 1: an extra of 0,
        // or an empty list, still gives 1.
        final int max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_SELECT, paths.size()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < paths.size(); i++) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            final String path = paths.get(i);
            final int width = getResources().getDisplayMetrics().widthPixels;
            // Decoding runs off the main thread and only setImageBitmap is posted back, since
            // views may be touched only on the UI thread.
            new Thread(() -> {
                Bitmap bitmap = decodeScaled(path, width);
                runOnUiThread(() -> image.setImageBitmap(bitmap));
            }).start();
            list.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox check = new CheckBox(this);
            check.setChecked(i < max);
            check.setOnCheckedChangeListener((b, on) -> {
                // The count already includes the box just checked, hence > max: with max 2 and two
                // boxes on, checking a third gives 3, so it is unchecked again.
                if (on && checkedCount() > max) {
                    b.setChecked(false);
                }
            });
            checks.add(check);
            list.addView(check);
        }
        scroll.addView(list);
        // Height 0 with weight 1 lets the scroll area take all the space left above the button
        // bar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
        cancel.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        Button send = new Button(this);
        send.setText(LanguageUtil.getTextFromId("40281", "发送"));
        send.setOnClickListener(v -> send());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
    }

    private Bitmap decodeScaled(String path, int reqWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the picture's size, not its pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // sample doubles while the width divided by the next sample still reaches reqWidth. For a
        // 4000 px wide picture and a reqWidth of 1080, sample becomes 2 (2000 ≥ 1080, but 1000 is
        // not), so it decodes 2000 px wide. An unreadable file reports a width of -1, the loop
        // does not run, and the final decode returns null.
        while (reqWidth > 0 && opts.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private int checkedCount() {
        int n = 0;
        for (CheckBox check : checks) {
            n += check.isChecked() ? 1 : 0;
        }
        return n;
    }

    private void send() {
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (checks.get(i).isChecked()) {
                chosen.add(new LocalMedia(paths.get(i)));
            }
        }
        // Sending with no box checked is reported as a cancel, not as an empty selection.
        if (chosen.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT_SELECTION, chosen));
        }
        finish();
    }
}
