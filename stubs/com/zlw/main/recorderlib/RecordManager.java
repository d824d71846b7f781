// Stand-in for RecordManager of the ZlwAudioRecorder library (com.zlw.main.recorderlib,
// served by JitPack only, not by Maven Central). Only the member the project calls.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.util.Log;

public class RecordManager {

    private static final String TAG = "RecordManager";

    private Application context;
    private boolean showLog;

    private RecordManager() {
    }

    private static class Holder {
        private static final RecordManager INSTANCE = new RecordManager();
    }

    public static RecordManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Keeps the application for later recordings; showLog turns on the recorder's logging. */
    public void init(Application application, boolean showLog) {
        this.context = application;
        this.showLog = showLog;
        if (showLog) {
            Log.i(TAG, "init");
        }
    }
}
