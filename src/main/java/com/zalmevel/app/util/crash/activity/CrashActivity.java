/*
 * Starts a standalone page from any context that shows a CrashModel's report as selectable,
 * scrollable text, falling back to a fixed message when the intent carries no model.
 */
package com.zalmevel.app.util.crash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevel.app.util.crash.domain.CrashModel;

/**
 * Page shown after a crash, with the crash report. Runs in its own task; it needs an entry in the
 * manifest.
 */
public class CrashActivity extends Activity {
    private static final String EXTRA_CRASH_MODEL = "crash_model";

    public static void launchCrash(Context context, CrashModel crashModel) {
        Intent intent = new Intent(context, CrashActivity.class);
        intent.putExtra(EXTRA_CRASH_MODEL, crashModel);
        // NEW_TASK lets a non-activity context, such as an application context, start the page;
        // CLEAR_TASK drops whatever was already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashModel model = (CrashModel) getIntent().getSerializableExtra(EXTRA_CRASH_MODEL);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        // Selectable so the report text can be copied.
        textView.setTextIsSelectable(true);
        textView.setText(model == null ? "The app stopped unexpectedly." : model.toReport());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
