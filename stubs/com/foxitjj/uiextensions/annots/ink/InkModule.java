// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the pencil,
// drawing ink strokes of one width.
package com.foxitjj.uiextensions.annots.ink;

import com.foxitjj.uiextensions.annots.AbstractToolHandler;

public class InkModule extends AbstractToolHandler {
    @Override
    public String getName() {
        return "Ink Module";
    }
}
