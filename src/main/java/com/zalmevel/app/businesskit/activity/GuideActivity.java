package com.zalmevel.app.businesskit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The introduction pages shown once per app version after the welcome screen; the last page (or
 * "skip") opens the main screen.
 */
public class GuideActivity extends BaseActivity {

    private static final String KEY_GUIDE_SHOWN_VERSION = "KEY_GUIDE_SHOWN_VERSION";

    private String[] titles;
    private String[] texts;
    private int page = 0;

    private TextView titleView;
    private TextView textView;
    private TextView indicatorView;
    private Button nextButton;

    /**
     * Opens the guide, or the main screen straight away when this version's guide was seen.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        int shown = AppCacheUtils.get(CacheType.DEFAULT, KEY_GUIDE_SHOWN_VERSION, -1);
        if (shown == AppUtils.getAppVersionCode()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            activity.startActivity(new Intent(activity, GuideActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_activity_guide;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        titles = getResources().getStringArray(R.array.businesskit_guide_titles);
        texts = getResources().getStringArray(R.array.businesskit_guide_texts);
        titleView = findViewById(R.id.guide_title);
        textView = findViewById(R.id.guide_text);
        indicatorView = findViewById(R.id.guide_indicator);
        nextButton = findViewById(R.id.guide_next);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page", 0);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < titles.length - 1) {
                    page++;
                    showPage();
                } else {
                    enterMain();
                }
            }
        });
        findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain();
            }
        });
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    private void showPage() {
        titleView.setText(titles[page]);
        textView.setText(page < texts.length ? texts[page] : "");
        indicatorView.setText(getString(R.string.businesskit_guide_indicator, page + 1, titles.length));
        nextButton.setText(page < titles.length - 1 ? R.string.businesskit_guide_next : R.string.businesskit_guide_start);
    }

    private void enterMain() {
        AppCacheUtils.putInt(CacheType.DEFAULT, KEY_GUIDE_SHOWN_VERSION, AppUtils.getAppVersionCode());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
