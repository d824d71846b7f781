// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the base of the
// viewer fragments and the callbacks they make.
package com.foxitjj.uiextensions;

import androidx.fragment.app.Fragment;

import com.foxitjj.sdk.pdf.PDFDoc;

public abstract class UIFragment extends Fragment {

    /** Document events; override the ones needed. */
    public abstract static class DocListener {
        public void onDocWillSave(PDFDoc document) {
        }

        /** error 0 when the document opened, else an OFDException code (document null). */
        public void onDocOpened(PDFDoc document, int error) {
        }

        public void onFileSaved(int error, String filePath) {
        }

        public void onDocClosed(PDFDoc document, int error) {
        }
    }

    public interface UIFragmentCallback {
        /** The view and the modules exist (the document is opened right after). */
        void onViewCreated();

        void onMenuChange(boolean isShowMenu);
    }
}
