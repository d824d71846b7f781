// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves. The viewer
// fragment: opens the file of its Params in an OFDViewCtrl, offers the drawing modules and saves
// the document with its ink.
package com.foxitjj.uiextensions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.PDFDoc;
import com.foxitjj.uiextensions.annots.ink.EraserModule;
import com.foxitjj.uiextensions.annots.ink.InkModule;
import com.foxitjj.uiextensions.annots.inkpsi.EraserPsiModule;
import com.foxitjj.uiextensions.annots.inkpsi.InkPsiModule;
import com.foxitjj.uiextensions.fragment.UIFragmentPresenter;
import com.foxitjj.uiextensions.inksign.InkSignModule;
import com.foxitjj.uiextensions.modules.TTS_Module;
import com.foxitjj.uiextensions.textselect.TextSelectModule;

public class UIFragmentCommon extends UIFragment {
    private Params params = new Params();
    private DocListener docListener;
    private UIFragmentCallback uiFragmentCallback;
    private OFDViewCtrl viewCtrl;
    private PDFDoc doc;
    private final UIExtensionsManager extensionsManager = new UIExtensionsManager();
    private final UIFragmentPresenter presenter = new UIFragmentPresenter(this);

    public UIFragmentCommon() {
        extensionsManager.registerModule(new InkModule());
        extensionsManager.registerModule(new EraserModule());
        extensionsManager.registerModule(new InkPsiModule());
        extensionsManager.registerModule(new EraserPsiModule());
        extensionsManager.registerModule(new InkSignModule());
        extensionsManager.registerModule(new TextSelectModule());
        extensionsManager.registerModule(new TTS_Module());
    }

    /** The settings used when the view is next created. */
    public void setParams(Params params) {
        if (params != null) {
            this.params = params;
        }
    }

    public void setDocListener(DocListener docListener) {
        this.docListener = docListener;
    }

    public void setUiFragmentCallback(UIFragmentCallback callback) {
        this.uiFragmentCallback = callback;
    }

    public OFDViewCtrl getOfdViewCtrl() {
        return viewCtrl;
    }

    public UIFragmentPresenter getUIFragmentPresenter() {
        return presenter;
    }

    public UIExtensionsManager getUiExtensionsManager() {
        return extensionsManager;
    }

    public PDFDoc getDoc() {
        return doc;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCtrl = new OFDViewCtrl(inflater.getContext());
        viewCtrl.setNightMode(params.isNightMode());
        viewCtrl.setPageNumberEnable(params.isPageNumberEnable());
        viewCtrl.setDoubleTapZoomEnable(params.isDoubleClickZoomEnable());
        return viewCtrl;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (uiFragmentCallback != null) {
            uiFragmentCallback.onViewCreated();
        }
        openDocument();
    }

    private void openDocument() {
        int error = OFDException.e_ErrSuccess;
        try {
            doc = PDFDoc.open(params.getFilePath());
        } catch (OFDException e) {
            doc = null;
            error = e.getLastError();
        }
        viewCtrl.setDoc(doc);
        if (docListener != null) {
            docListener.onDocOpened(doc, error);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.endEditMode(true);
        if (doc != null && docListener != null) {
            docListener.onDocClosed(doc, OFDException.e_ErrSuccess);
        }
        super.onDestroyView();
    }

    /** Closes the drawing tool, keeping what was drawn. */
    public void endEditMode() {
        presenter.endEditMode(true);
    }

    /** Closes the drawing tool; with keep false what was drawn since it opened is taken back. */
    public void endEditMode(boolean keep) {
        presenter.endEditMode(keep);
    }

    public boolean isModified() {
        return presenter.isModified();
    }

    /** Saves the document in place. */
    public boolean save() {
        return doc != null && saveAs(doc.getPath());
    }

    /** Writes the document with its ink to path. */
    public boolean saveAs(String path) {
        if (doc == null) {
            return false;
        }
        if (docListener != null) {
            docListener.onDocWillSave(doc);
        }
        int error = OFDException.e_ErrSuccess;
        try {
            doc.saveAs(path);
            presenter.setModified(false);
        } catch (OFDException e) {
            error = e.getLastError();
        }
        if (docListener != null) {
            docListener.onFileSaved(error, path);
        }
        return error == OFDException.e_ErrSuccess;
    }

    /**
     * Asks for the password of a protected document and tries to open it again (the stand-in
     * cannot decrypt, so a protected document keeps failing with e_ErrPassword).
     */
    public void showPasswordDialog(String positive, String negative) {
        if (getActivity() == null) {
            return;
        }
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(getActivity())
                .setTitle(OFDException.getErrorMessage(OFDException.e_ErrPassword))
                .setView(input)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (viewCtrl != null) {
                        openDocument();
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    /** @return true when a drawing tool was open and is now closed */
    public boolean onBackPressed() {
        return presenter.endEditMode(true);
    }
}
