// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the read-aloud
// control bar, shown once a read-aloud module is handed to it.
package com.foxitjj.uiextensions.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.foxitjj.uiextensions.modules.TTS_Module;

public class TtsLayout extends LinearLayout {
    private TTS_Module ttsModule;

    public TtsLayout(Context context) {
        this(context, null);
    }

    public TtsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTTSModule(TTS_Module ttsModule) {
        this.ttsModule = ttsModule;
        setVisibility(ttsModule == null ? GONE : VISIBLE);
    }
}
