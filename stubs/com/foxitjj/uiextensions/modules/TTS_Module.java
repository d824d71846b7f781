// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the read-aloud
// module (the stand-in has no text to read).
package com.foxitjj.uiextensions.modules;

import com.foxitjj.uiextensions.Module;

public class TTS_Module implements Module {
    @Override
    public String getName() {
        return "TTS Module";
    }
}
