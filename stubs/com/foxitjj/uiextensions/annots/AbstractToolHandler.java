// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves. A drawing tool:
// while active it turns the finger or pen path on the current page into an ink stroke (width
// following the pen pressure when that is enabled) and hands it to its host.
package com.foxitjj.uiextensions.annots;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.uiextensions.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractToolHandler implements Module, OFDViewCtrl.ToolHandler {

    public interface ThicknessChangeListener {
        void onThicknessChange(float thickness);
    }

    public interface ColorChangeListener {
        void onColorChange(int color);
    }

    public interface OpacityChangeListener {
        void onOpacityChange(int opacity);
    }

    /** Where a tool puts its results: one call is one step of undo. */
    public interface Host {
        void replaceAnnots(PDFPage page, List<Annot> removed, List<Annot> added);
    }

    protected OFDViewCtrl viewCtrl;
    protected Host host;
    protected int color = 0xFF000000;
    protected float thickness = 2f;
    protected int opacity = 100;
    protected boolean pressureEnable;
    private ThicknessChangeListener thicknessListener;
    private ColorChangeListener colorListener;
    private OpacityChangeListener opacityListener;

    private final List<PointF> stroke = new ArrayList<>();
    private final Path strokePath = new Path();
    private float pressureSum;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void activate(OFDViewCtrl viewCtrl, Host host) {
        this.viewCtrl = viewCtrl;
        this.host = host;
        stroke.clear();
        viewCtrl.setToolHandler(this);
    }

    public void deactivate() {
        if (viewCtrl != null && viewCtrl.getToolHandler() == this) {
            viewCtrl.setToolHandler(null);
        }
        stroke.clear();
    }

    public int getColor() {
        return color;
    }

    /** The colour as an ARGB value; a value without alpha is taken as opaque. */
    public void setColor(int color) {
        this.color = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        if (colorListener != null) {
            colorListener.onColorChange(this.color);
        }
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
        if (thicknessListener != null) {
            thicknessListener.onThicknessChange(thickness);
        }
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (opacityListener != null) {
            opacityListener.onOpacityChange(opacity);
        }
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        this.colorListener = listener;
    }

    public void setLineWithChangeListener(ThicknessChangeListener listener) {
        this.thicknessListener = listener;
    }

    public void setThicknessChangeListener(ThicknessChangeListener listener) {
        this.thicknessListener = listener;
    }

    public void setOpacityChangeListener(OpacityChangeListener listener) {
        this.opacityListener = listener;
    }

    protected PointF toPdf(MotionEvent e, int pageIndex) {
        PointF out = new PointF();
        viewCtrl.convertDisplayViewPtToPdfPt(new PointF(e.getX(), e.getY()), out, pageIndex);
        return out;
    }

    @Override
    public boolean onTouchEvent(int pageIndex, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke.clear();
                strokePath.reset();
                strokePath.moveTo(e.getX(), e.getY());
                pressureSum = e.getPressure();
                stroke.add(toPdf(e, pageIndex));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (stroke.isEmpty()) {
                    return false;
                }
                strokePath.lineTo(e.getX(), e.getY());
                pressureSum += e.getPressure();
                stroke.add(toPdf(e, pageIndex));
                return true;
            case MotionEvent.ACTION_UP:
                if (stroke.isEmpty()) {
                    return false;
                }
                stroke.add(toPdf(e, pageIndex));
                pressureSum += e.getPressure();
                float width = thickness;
                if (pressureEnable) {
                    width = thickness * Math.max(0.25f, Math.min(2f, pressureSum / stroke.size()));
                }
                int argb = (Math.round(opacity * 2.55f) << 24) | (color & 0x00FFFFFF);
                PDFPage page = viewCtrl.getDoc().getPage(pageIndex);
                Annot annot = new Annot(page, argb, width, stroke);
                stroke.clear();
                strokePath.reset();
                host.replaceAnnots(page, Collections.<Annot>emptyList(), Collections.singletonList(annot));
                return true;
            case MotionEvent.ACTION_CANCEL:
                stroke.clear();
                strokePath.reset();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDraw(int pageIndex, Canvas canvas) {
        if (stroke.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1f, thickness * viewCtrl.getPageViewWidth(pageIndex)
                / viewCtrl.getDoc().getPage(pageIndex).getWidth()));
        canvas.drawPath(strokePath, paint);
    }
}
