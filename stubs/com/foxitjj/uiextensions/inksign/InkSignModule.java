// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: hand signing,
// ink strokes with or without pen pressure; clear() takes back the strokes of this signing.
package com.foxitjj.uiextensions.inksign;

import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.uiextensions.annots.AbstractToolHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InkSignModule extends AbstractToolHandler {
    private final List<Annot> signed = new ArrayList<>();

    @Override
    public String getName() {
        return "InkSign Module";
    }

    public void setPressureEnable(boolean enable) {
        this.pressureEnable = enable;
    }

    @Override
    public void activate(OFDViewCtrl viewCtrl, final Host host) {
        signed.clear();
        super.activate(viewCtrl, new Host() {
            @Override
            public void replaceAnnots(PDFPage page, List<Annot> removed, List<Annot> added) {
                signed.addAll(added);
                host.replaceAnnots(page, removed, added);
            }
        });
    }

    /** Removes the strokes drawn since signing started. */
    public void clear() {
        if (host == null || viewCtrl == null || viewCtrl.getDoc() == null) {
            return;
        }
        List<Annot> strokes = new ArrayList<>(signed);
        signed.clear();
        for (Annot annot : strokes) {
            try {
                host.replaceAnnots(annot.getPage(), Collections.singletonList(annot), Collections.<Annot>emptyList());
            } catch (Exception ignored) {
                // the page of a stroke is always known
            }
        }
        viewCtrl.invalidate();
    }
}
