// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: what the viewer
// tells its screen about tools, undo state and errors.
package com.foxitjj.uiextensions.fragment.view;

import com.foxitjj.uiextensions.modules.TTS_Module;

public abstract class UIFragmentInter {
    public abstract void undoEnable(boolean enable);

    public abstract void redoEnable(boolean enable);

    /** The pen colour was changed. */
    public void onPropertyColorChange(int color) {
    }

    /** The drawing tool was closed. */
    public abstract void onModelDeactivate(boolean isContinuousCreate);

    public abstract void switchTypeWriterModelDone(int pos, boolean continuousCreate, boolean fromRedoUndo);

    /** Hand signing started, with the pen colour. */
    public abstract void inkSignDone(int color);

    public abstract void switchEraserModelDone();

    /** The pencil was chosen, with its colour. */
    public abstract void switchPencilModelDone(int color);

    public void switchTTSModelDone(TTS_Module ttsModule) {
    }

    public abstract void switchInkPsiModelDone(int color);

    public abstract void switchEraserPsiModelDone();

    public abstract void onError(String reason);

    /** An error, as the id of its string resource. */
    public abstract void onError(int errorCode);

    public abstract void onError(Exception e);
}
