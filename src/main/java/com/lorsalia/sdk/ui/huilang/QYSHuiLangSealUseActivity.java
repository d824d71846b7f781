package com.lorsalia.sdk.ui.huilang;

import android.os.Bundle;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginSealUseActivity;

/**
 * A guided use of a HuiLang seal (use type 1 normal, 2 across); it runs like a Zhangin use.
 * Opened from the use guide, the type is the guide's: 5 normal, 6 across.
 */
public class QYSHuiLangSealUseActivity extends QYSZhanginSealUseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useType == 5 || useType == 6) {
            useType -= 4;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.qys_seal_huilang_use_title;
    }
}
