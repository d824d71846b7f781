// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: tells listeners
// about added, deleted and changed annotations and selects one.
package com.foxitjj.uiextensions;

import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;

import java.util.ArrayList;
import java.util.List;

/**
 * One lazily created instance keeps listeners without duplicates or nulls; each event goes to a
 * copy taken under the lock, so a listener may unregister during the call.
 */
public class DocumentManager {

    public interface AnnotEventListener {
        void onAnnotAdded(PDFPage page, Annot annot);

        void onAnnotDeleted(PDFPage page, Annot annot);

        void onAnnotModified(PDFPage page, Annot annot);

        void onAnnotChanged(Annot oldAnnot, Annot newAnnot, boolean isContinuous);
    }

    private static class Holder {
        private static final DocumentManager INSTANCE = new DocumentManager();
    }

    public static DocumentManager getInstance() {
        return Holder.INSTANCE;
    }

    private final List<AnnotEventListener> listeners = new ArrayList<>();

    private DocumentManager() {
    }

    public synchronized void registerAnnotEventListener(AnnotEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterAnnotEventListener(AnnotEventListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<AnnotEventListener> copy() {
        return new ArrayList<>(listeners);
    }

    public void onAnnotAdded(PDFPage page, Annot annot) {
        for (AnnotEventListener l : copy()) {
            l.onAnnotAdded(page, annot);
        }
    }

    public void onAnnotDeleted(PDFPage page, Annot annot) {
        for (AnnotEventListener l : copy()) {
            l.onAnnotDeleted(page, annot);
        }
    }

    /** Selects the annotation, turning to its page first. */
    public void setCurrentAnnot(OFDViewCtrl viewCtrl, Annot annot) throws OFDException {
        if (annot != null) {
            viewCtrl.gotoPage(annot.getPage().getIndex());
        }
        viewCtrl.setCurrentAnnot(annot);
    }
}
