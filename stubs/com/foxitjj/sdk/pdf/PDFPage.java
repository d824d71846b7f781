// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: one page, its
// size in points and the ink strokes on it.
package com.foxitjj.sdk.pdf;

import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.annots.Annot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFPage {
    final PDFDoc doc;
    final int index;
    private final float width;
    private final float height;
    private final List<Annot> annots = new ArrayList<>();

    PDFPage(PDFDoc doc, int index, float width, float height) {
        this.doc = doc;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public int getIndex() throws OFDException {
        return index;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Annot> getAnnots() {
        return Collections.unmodifiableList(annots);
    }

    public void addAnnot(Annot annot) {
        if (!annots.contains(annot)) {
            annots.add(annot);
        }
    }

    public boolean removeAnnot(Annot annot) {
        return annots.remove(annot);
    }
}
