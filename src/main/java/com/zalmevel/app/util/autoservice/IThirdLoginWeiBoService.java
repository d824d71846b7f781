package com.zalmevel.app.util.autoservice;

import android.content.Intent;

/**
 * Weibo login and share; the activity hosting them passes its results on.
 */
public interface IThirdLoginWeiBoService {

    void handleWeiBoActivityResult(int requestCode, int resultCode, Intent data);
}
