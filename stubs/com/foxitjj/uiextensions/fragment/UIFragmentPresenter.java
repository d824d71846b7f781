// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves. Runs the drawing
// tools of a viewer fragment: pencil, eraser, hand signing, colour, continuous creation, and the
// undo/redo history of the strokes.
package com.foxitjj.uiextensions.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.uiextensions.DocumentManager;
import com.foxitjj.uiextensions.Params;
import com.foxitjj.uiextensions.UIFragmentCommon;
import com.foxitjj.uiextensions.annots.AbstractToolHandler;
import com.foxitjj.uiextensions.fragment.view.UIFragmentInter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class UIFragmentPresenter implements AbstractToolHandler.Host {

    private static final class Step {
        final PDFPage page;
        final List<Annot> removed;
        final List<Annot> added;

        Step(PDFPage page, List<Annot> removed, List<Annot> added) {
            this.page = page;
            this.removed = new ArrayList<>(removed);
            this.added = new ArrayList<>(added);
        }
    }

    private static final int[] COLORS = {0xFF000000, 0xFFE53935, 0xFF1E88E5, 0xFF43A047};
    private static final String[] COLOR_NAMES = {"Black", "Red", "Blue", "Green"};

    private final UIFragmentCommon fragment;
    private final List<UIFragmentInter> inters = new ArrayList<>();
    private final Deque<Step> undoSteps = new ArrayDeque<>();
    private final Deque<Step> redoSteps = new ArrayDeque<>();
    private AbstractToolHandler activeTool;
    private int sessionStart;
    private boolean continuousCreate = true;
    private boolean modified;

    public UIFragmentPresenter(UIFragmentCommon fragment) {
        this.fragment = fragment;
    }

    public void registerUIFragmentInter(UIFragmentInter inter) {
        if (inter != null && !inters.contains(inter)) {
            inters.add(inter);
        }
    }

    public void unRegisterUIFragmentInter(UIFragmentInter inter) {
        inters.remove(inter);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    private AbstractToolHandler module(String name) {
        return (AbstractToolHandler) fragment.getUiExtensionsManager().getModuleByName(name);
    }

    private boolean activate(AbstractToolHandler tool) {
        OFDViewCtrl viewCtrl = fragment.getOfdViewCtrl();
        if (viewCtrl == null || viewCtrl.getDoc() == null) {
            for (UIFragmentInter inter : new ArrayList<>(inters)) {
                inter.onError("No document is open");
            }
            return false;
        }
        if (activeTool != null && activeTool != tool) {
            activeTool.deactivate();
        }
        if (activeTool == null) {
            sessionStart = undoSteps.size();
        }
        activeTool = tool;
        tool.activate(viewCtrl, this);
        return true;
    }

    public void switchPencilModel() {
        AbstractToolHandler ink = module("Ink Module");
        if (activate(ink)) {
            for (UIFragmentInter inter : new ArrayList<>(inters)) {
                inter.switchPencilModelDone(ink.getColor());
            }
        }
    }

    public void switchEraserModel() {
        if (activate(module("Eraser Module"))) {
            for (UIFragmentInter inter : new ArrayList<>(inters)) {
                inter.switchEraserModelDone();
            }
        }
    }

    /** Starts hand signing on the current page. */
    public void inkSign(Activity activity, Params params) {
        AbstractToolHandler sign = module("InkSign Module");
        if (activate(sign)) {
            for (UIFragmentInter inter : new ArrayList<>(inters)) {
                inter.inkSignDone(sign.getColor());
            }
        }
    }

    /** Whether a tool stays open after each stroke (true) or closes after one. */
    public void isContinueCreate(boolean continuous) {
        this.continuousCreate = continuous;
    }

    /**
     * Closes the open tool; with keep false, the steps made since it opened are taken back.
     *
     * @return whether a tool was open
     */
    public boolean endEditMode(boolean keep) {
        if (activeTool == null) {
            return false;
        }
        if (!keep) {
            while (undoSteps.size() > sessionStart) {
                revert(undoSteps.pop());
            }
            redoSteps.clear();
            notifyHistory();
        }
        activeTool.deactivate();
        activeTool = null;
        for (UIFragmentInter inter : new ArrayList<>(inters)) {
            inter.onModelDeactivate(continuousCreate);
        }
        return true;
    }

    /** Lets the user pick the pen colour from a menu at the anchor. */
    public void showPropertyView(View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < COLORS.length; i++) {
            menu.getMenu().add(0, i, i, COLOR_NAMES[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            int color = COLORS[item.getItemId()];
            AbstractToolHandler tool = activeTool != null ? activeTool : module("Ink Module");
            tool.setColor(color);
            for (UIFragmentInter inter : new ArrayList<>(inters)) {
                inter.onPropertyColorChange(color);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void replaceAnnots(PDFPage page, List<Annot> removed, List<Annot> added) {
        Step step = new Step(page, removed, added);
        apply(step);
        undoSteps.push(step);
        redoSteps.clear();
        notifyHistory();
        if (!continuousCreate && !added.isEmpty() && removed.isEmpty()) {
            endEditMode(true);
        }
    }

    public void undo() {
        if (!undoSteps.isEmpty()) {
            Step step = undoSteps.pop();
            revert(step);
            redoSteps.push(step);
            sessionStart = Math.min(sessionStart, undoSteps.size());
            notifyHistory();
        }
    }

    public void redo() {
        if (!redoSteps.isEmpty()) {
            Step step = redoSteps.pop();
            apply(step);
            undoSteps.push(step);
            notifyHistory();
        }
    }

    private void apply(Step step) {
        for (Annot annot : step.removed) {
            step.page.removeAnnot(annot);
            DocumentManager.getInstance().onAnnotDeleted(step.page, annot);
        }
        for (Annot annot : step.added) {
            step.page.addAnnot(annot);
            DocumentManager.getInstance().onAnnotAdded(step.page, annot);
        }
        changed();
    }

    private void revert(Step step) {
        for (Annot annot : step.added) {
            step.page.removeAnnot(annot);
            DocumentManager.getInstance().onAnnotDeleted(step.page, annot);
        }
        for (Annot annot : step.removed) {
            step.page.addAnnot(annot);
            DocumentManager.getInstance().onAnnotAdded(step.page, annot);
        }
        changed();
    }

    private void changed() {
        modified = true;
        if (fragment.getOfdViewCtrl() != null) {
            fragment.getOfdViewCtrl().invalidate();
        }
    }

    private void notifyHistory() {
        for (UIFragmentInter inter : new ArrayList<>(inters)) {
            inter.undoEnable(!undoSteps.isEmpty());
            inter.redoEnable(!redoSteps.isEmpty());
        }
    }
}
