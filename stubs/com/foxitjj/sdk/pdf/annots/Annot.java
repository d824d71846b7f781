// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: an ink stroke
// on a page, its points in page space (points, origin bottom left).
package com.foxitjj.sdk.pdf.annots;

import android.graphics.PointF;
import android.graphics.RectF;

import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.PDFPage;

import java.util.ArrayList;
import java.util.List;

public class Annot {
    public static final int e_Ink = 15;

    private final PDFPage page;
    public final int color;
    public final float width;
    public final List<PointF> points;

    public Annot(PDFPage page, int color, float width, List<PointF> points) {
        this.page = page;
        this.color = color;
        this.width = width;
        this.points = new ArrayList<>(points);
    }

    public int getType() throws OFDException {
        return e_Ink;
    }

    public PDFPage getPage() throws OFDException {
        return page;
    }

    /** The bounding box of the stroke, grown by half its width. */
    public RectF getRect() throws OFDException {
        RectF rect = new RectF();
        if (points.isEmpty()) {
            return rect;
        }
        rect.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            rect.union(p.x, p.y);
        }
        rect.inset(-width / 2, -width / 2);
        return rect;
    }
}
