package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.util.TextFontUtil;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The text size setting: a slider over the font size steps with a preview text. The chosen step
 * is stored under {@link TextFontUtil#KEY_TEXT_FONT_INDEX}; once the user chose one, the team's
 * configured step no longer replaces it.
 */
public class TextSizeSettingFragment extends PBaseFragment {

    /** Cache key: whether the user chose the font size step. */
    public static final String KEY_HAS_SET_TEXT_FONT_INDEX = "KEY_HAS_SET_TEXT_FONT_INDEX";
    /** Font scale of each step. */
    public static final float[] FONT_SCALES = {0.875f, 1.0f, 1.125f, 1.25f, 1.375f};
    public static final int DEFAULT_INDEX = 1;
    private static final float PREVIEW_SIZE_SP = 16f;

    private TextView previewView;

    public static TextSizeSettingFragment newInstance() {
        return new TextSizeSettingFragment();
    }

    /**
     * @return whether the user chose the font size step himself
     */
    public static boolean hasSetIndex() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_HAS_SET_TEXT_FONT_INDEX, Boolean.FALSE);
    }

    /**
     * @return the current font size step, within the steps
     */
    public static int getCurrentIndex() {
        int index = AppCacheUtils.get(CacheType.DEFAULT, TextFontUtil.KEY_TEXT_FONT_INDEX, DEFAULT_INDEX);
        return Math.max(0, Math.min(FONT_SCALES.length - 1, index));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_text_size_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.text_size_preview);
        SeekBar seekBar = view.findViewById(R.id.text_size_seek_bar);
        seekBar.setMax(FONT_SCALES.length - 1);
        int index = getCurrentIndex();
        seekBar.setProgress(index);
        showPreview(index);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showPreview(progress);
                if (fromUser) {
                    AppCacheUtils.putInt(CacheType.DEFAULT, TextFontUtil.KEY_TEXT_FONT_INDEX, progress);
                    AppCacheUtils.putBoolean(CacheType.DEFAULT, KEY_HAS_SET_TEXT_FONT_INDEX, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void showPreview(int index) {
        previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PREVIEW_SIZE_SP * FONT_SCALES[index]);
    }
}
