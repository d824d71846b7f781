package com.lorsalia.sdk.ui.huilang;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginSealUseActivity;

/**
 * A guided use of a HuiLang seal (use type 1 normal, 2 across); it runs like a Zhangin use.
 */
public class QYSHuiLangSealUseActivity extends QYSZhanginSealUseActivity {

    @Override
    protected int getTitleRes() {
        return R.string.qys_seal_huilang_use_title;
    }
}
