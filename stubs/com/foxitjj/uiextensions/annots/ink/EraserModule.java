// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the eraser. It
// removes whole strokes it touches, or (pixel mode) only their points within its radius, splitting
// the rest of a stroke into pieces.
package com.foxitjj.uiextensions.annots.ink;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.uiextensions.annots.AbstractToolHandler;

import java.util.ArrayList;
import java.util.List;

public class EraserModule extends AbstractToolHandler {
    private boolean clearLine = true;
    private float radius = 5f;

    @Override
    public String getName() {
        return "Eraser Module";
    }

    /** true: a touched stroke goes as a whole; false: only the touched part goes. */
    public void setClearLineModel(boolean clearLine) {
        this.clearLine = clearLine;
    }

    /** Radius of the eraser in page points. */
    public void setRadius(float radius) {
        this.radius = radius;
        setThickness(radius * 2);
    }

    @Override
    public boolean onTouchEvent(int pageIndex, MotionEvent e) {
        int action = e.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return action == MotionEvent.ACTION_CANCEL;
        }
        PDFPage page = viewCtrl.getDoc().getPage(pageIndex);
        PointF at = toPdf(e, pageIndex);
        List<Annot> removed = new ArrayList<>();
        List<Annot> added = new ArrayList<>();
        for (Annot annot : page.getAnnots()) {
            boolean hit = false;
            List<PointF> piece = new ArrayList<>();
            List<List<PointF>> pieces = new ArrayList<>();
            for (PointF p : annot.points) {
                if (Math.hypot(p.x - at.x, p.y - at.y) <= radius + annot.width / 2) {
                    hit = true;
                    if (piece.size() > 1) {
                        pieces.add(piece);
                    }
                    piece = new ArrayList<>();
                } else {
                    piece.add(p);
                }
            }
            if (!hit) {
                continue;
            }
            if (piece.size() > 1) {
                pieces.add(piece);
            }
            removed.add(annot);
            if (!clearLine) {
                for (List<PointF> rest : pieces) {
                    added.add(new Annot(page, annot.color, annot.width, rest));
                }
            }
        }
        if (!removed.isEmpty()) {
            host.replaceAnnots(page, removed, added);
        }
        return true;
    }

    @Override
    public void onDraw(int pageIndex, Canvas canvas) {
    }
}
