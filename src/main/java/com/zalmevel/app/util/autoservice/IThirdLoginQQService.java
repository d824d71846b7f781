package com.zalmevel.app.util.autoservice;

import android.content.Intent;

/**
 * QQ login and share; the activity hosting them passes its results on.
 */
public interface IThirdLoginQQService {

    void handleQQActivityResult(int requestCode, int resultCode, Intent data);
}
