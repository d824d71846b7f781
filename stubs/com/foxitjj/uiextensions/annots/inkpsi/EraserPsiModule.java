// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the eraser of
// the pressure pen (whole strokes).
package com.foxitjj.uiextensions.annots.inkpsi;

import com.foxitjj.uiextensions.annots.ink.EraserModule;

public class EraserPsiModule extends EraserModule {
    @Override
    public String getName() {
        return "Eraser PSI Module";
    }
}
