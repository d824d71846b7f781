// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves. The document
// view: it shows one page at a time (a blank sheet with its number and the ink strokes on it, as
// the stand-in renders no content), turns pages on a horizontal fling, zooms on pinch and hands
// touches to the active drawing tool.
package com.foxitjj.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.PDFDoc;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;

import java.util.ArrayList;
import java.util.List;

public class OFDViewCtrl extends View {

    public interface IPageEventListener {
        void onPageVisible(int index);

        void onPageInvisible(int index);

        void onPageChanged(int old, int now);

        void onPageJumped();
    }

    public interface IDoubleTapEventListener {
        boolean onSingleTapConfirmed(MotionEvent motionEvent);

        boolean onDoubleTap(MotionEvent motionEvent);

        boolean onDoubleTapEvent(MotionEvent motionEvent);
    }

    public interface IScaleGestureEventListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    /** The active drawing tool: gets the touches on the page and draws its stroke in progress. */
    public interface ToolHandler {
        boolean onTouchEvent(int pageIndex, MotionEvent e);

        void onDraw(int pageIndex, Canvas canvas);
    }

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    private final List<IPageEventListener> pageListeners = new ArrayList<>();
    private final List<IDoubleTapEventListener> doubleTapListeners = new ArrayList<>();
    private final List<IScaleGestureEventListener> scaleListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PDFDoc doc;
    private int currentPage;
    private float scale = 1f;
    private int pageLayoutMode;
    private boolean pageNumberEnable = true;
    private boolean turnPagesScrolling = true;
    private boolean stylusEnable;
    private boolean nightMode;
    private boolean doubleTapZoom = true;
    private ToolHandler toolHandler;
    private Annot currentAnnot;

    public OFDViewCtrl(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean handled = false;
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    handled |= l.onSingleTapConfirmed(e);
                }
                return handled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean handled = false;
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    handled |= l.onDoubleTap(e);
                }
                if (!handled && doubleTapZoom) {
                    setCurrentScale(scale > 1f ? 1f : 2f);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                boolean handled = false;
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    handled |= l.onDoubleTapEvent(e);
                }
                return handled;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean horizontal = Math.abs(velocityX) >= Math.abs(velocityY);
                if (!horizontal && !turnPagesScrolling) {
                    return false;
                }
                float velocity = horizontal ? velocityX : velocityY;
                return gotoPage(currentPage + (velocity < 0 ? 1 : -1));
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setCurrentScale(scale * detector.getScaleFactor());
                for (IScaleGestureEventListener l : new ArrayList<>(scaleListeners)) {
                    l.onScale(detector);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                for (IScaleGestureEventListener l : new ArrayList<>(scaleListeners)) {
                    l.onScaleBegin(detector);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                for (IScaleGestureEventListener l : new ArrayList<>(scaleListeners)) {
                    l.onScaleEnd(detector);
                }
            }
        });
    }

    // ---- document and pages ----

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        this.currentPage = 0;
        invalidate();
        if (doc != null) {
            for (IPageEventListener l : new ArrayList<>(pageListeners)) {
                l.onPageVisible(0);
            }
        }
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public int getPageCount() {
        return doc == null ? 0 : doc.getPageCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the page; false when there is no such page. */
    public boolean gotoPage(int index) {
        if (doc == null || index < 0 || index >= doc.getPageCount() || index == currentPage) {
            return false;
        }
        int old = currentPage;
        currentPage = index;
        invalidate();
        for (IPageEventListener l : new ArrayList<>(pageListeners)) {
            l.onPageInvisible(old);
            l.onPageVisible(index);
            l.onPageChanged(old, index);
            l.onPageJumped();
        }
        return true;
    }

    public boolean isPageVisible(int pageIndex) throws OFDException {
        if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) {
            throw new OFDException(OFDException.e_ErrParam);
        }
        return pageIndex == currentPage;
    }

    // ---- settings ----

    public void setCurrentScale(float scale) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    public float getCurrentScale() {
        return scale;
    }

    public void setPageLayoutMode(int mode) {
        // The mode is only stored and never read here: this stub always shows one page at a time
        // whatever the mode, whereas the SDK's viewer arranges its pages by the mode set.
        this.pageLayoutMode = mode;
    }

    public void setPageNumberEnable(boolean enable) {
        this.pageNumberEnable = enable;
        invalidate();
    }

    public void setTurnPagesScrollingEnable(boolean enable) {
        this.turnPagesScrolling = enable;
    }

    public void setStylusEnable(boolean enable) {
        this.stylusEnable = enable;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        invalidate();
    }

    public void setDoubleTapZoomEnable(boolean enable) {
        this.doubleTapZoom = enable;
    }

    public void setToolHandler(ToolHandler toolHandler) {
        this.toolHandler = toolHandler;
        invalidate();
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }

    public void setCurrentAnnot(Annot annot) {
        this.currentAnnot = annot;
        invalidate();
    }

    public Annot getCurrentAnnot() {
        return currentAnnot;
    }

    // ---- listeners ----

    public void registerPageEventListener(IPageEventListener listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void unregisterPageEventListener(IPageEventListener listener) {
        pageListeners.remove(listener);
    }

    public void registerDoubleTapEventListener(IDoubleTapEventListener listener) {
        if (listener != null && !doubleTapListeners.contains(listener)) {
            doubleTapListeners.add(listener);
        }
    }

    public void registerScaleGestureEventListener(IScaleGestureEventListener listener) {
        if (listener != null && !scaleListeners.contains(listener)) {
            scaleListeners.add(listener);
        }
    }

    // ---- geometry ----

    public int getDisplayViewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayViewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private PDFPage page(int pageIndex) {
        return doc == null ? null : doc.getPage(pageIndex);
    }

    /** Page width on screen: the view's width at scale 1. */
    public int getPageViewWidth(int pageIndex) {
        return page(pageIndex) == null ? 0 : Math.round(getDisplayViewWidth() * scale);
    }

    public int getPageViewHeight(int pageIndex) {
        PDFPage page = page(pageIndex);
        return page == null ? 0 : Math.round(getDisplayViewWidth() * scale * page.getHeight() / page.getWidth());
    }

    private float factor(int pageIndex) {
        PDFPage page = page(pageIndex);
        return page == null ? 1f : getPageViewWidth(pageIndex) / page.getWidth();
    }

    private float pageLeft(int pageIndex) {
        return Math.max(0, (getDisplayViewWidth() - getPageViewWidth(pageIndex)) / 2f);
    }

    private float pageTop(int pageIndex) {
        return Math.max(0, (getDisplayViewHeight() - getPageViewHeight(pageIndex)) / 2f);
    }

    public void convertPdfPtToPageViewPt(PointF pdf, PointF out, int pageIndex) {
        PDFPage page = page(pageIndex);
        float f = factor(pageIndex);
        float height = page == null ? 0 : page.getHeight();
        out.set(pdf.x * f, (height - pdf.y) * f);
    }

    public void convertDisplayViewPtToPdfPt(PointF display, PointF out, int pageIndex) {
        PDFPage page = page(pageIndex);
        float f = factor(pageIndex);
        float height = page == null ? 0 : page.getHeight();
        out.set((display.x - pageLeft(pageIndex)) / f, height - (display.y - pageTop(pageIndex)) / f);
    }

    public boolean convertPdfRectToPageViewRect(RectF pdfRect, RectF out, int pageIndex) throws OFDException {
        PDFPage page = page(pageIndex);
        if (page == null) {
            throw new OFDException(OFDException.e_ErrParam);
        }
        float f = factor(pageIndex);
        float h = page.getHeight();
        float left = pdfRect.left * f;
        float right = pdfRect.right * f;
        float top = (h - Math.max(pdfRect.top, pdfRect.bottom)) * f;
        float bottom = (h - Math.min(pdfRect.top, pdfRect.bottom)) * f;
        out.set(left, top, right, bottom);
        return true;
    }

    public boolean convertPageViewRectToDisplayViewRect(RectF pageViewRect, RectF out, int pageIndex) throws OFDException {
        if (page(pageIndex) == null) {
            throw new OFDException(OFDException.e_ErrParam);
        }
        out.set(pageViewRect);
        out.offset(pageLeft(pageIndex), pageTop(pageIndex));
        return true;
    }

    /** Redraws the given area of a page (only the current page is on screen). */
    public void refresh(int pageIndex, Rect rect) {
        // The rect is ignored in this stub and the whole view is invalidated, while the SDK
        // redraws only the given area of that page.
        if (pageIndex == currentPage) {
            invalidate();
        }
    }

    // ---- touch and drawing ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doc == null) {
            return super.onTouchEvent(event);
        }
        if (toolHandler != null && event.getPointerCount() == 1 && toolHandler.onTouchEvent(currentPage, event)) {
            invalidate();
            return true;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(nightMode ? Color.rgb(30, 30, 30) : Color.rgb(230, 230, 230));
        PDFPage page = page(currentPage);
        if (page == null) {
            return;
        }
        float left = pageLeft(currentPage);
        float top = pageTop(currentPage);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(nightMode ? Color.BLACK : Color.WHITE);
        canvas.drawRect(left, top, left + getPageViewWidth(currentPage), top + getPageViewHeight(currentPage), paint);
        if (pageNumberEnable) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((currentPage + 1) + " / " + doc.getPageCount(), getDisplayViewWidth() / 2f,
                    getDisplayViewHeight() - 16 * getResources().getDisplayMetrics().density, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        PointF p = new PointF();
        float f = factor(currentPage);
        for (Annot annot : page.getAnnots()) {
            Path path = new Path();
            for (int i = 0; i < annot.points.size(); i++) {
                convertPdfPtToPageViewPt(annot.points.get(i), p, currentPage);
                if (i == 0) {
                    path.moveTo(p.x + left, p.y + top);
                } else {
                    path.lineTo(p.x + left, p.y + top);
                }
            }
            paint.setColor(annot.color);
            paint.setStrokeWidth(Math.max(1f, annot.width * f));
            canvas.drawPath(path, paint);
        }
        if (toolHandler != null) {
            toolHandler.onDraw(currentPage, canvas);
        }
    }
}
