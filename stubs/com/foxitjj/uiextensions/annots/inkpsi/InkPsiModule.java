// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the pressure
// pen, whose stroke width follows the pen pressure.
package com.foxitjj.uiextensions.annots.inkpsi;

import com.foxitjj.uiextensions.annots.AbstractToolHandler;

public class InkPsiModule extends AbstractToolHandler {
    public InkPsiModule() {
        pressureEnable = true;
    }

    @Override
    public String getName() {
        return "Ink PSI Module";
    }
}
