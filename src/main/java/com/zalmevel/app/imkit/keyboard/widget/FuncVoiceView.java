/*
 * Draws the press-and-hold voice recording panel and maps finger positions to one of three modes:
 * 0 (centre, send), 1 (left circle, cancel) and 2 (right circle, convert to text). The host calls
 * getTouchMode with each MotionEvent and passes the result to handleTouchEvent, which stores it in
 * mode and redraws. addVoiceDbToQueue feeds a fixed-length queue of levels drawn as bars,
 * setTimeoutTipView sets a countdown and refreshContent sets recognised text. onDraw reads all
 * this shared state on every frame and records the mode it drew in currentUiMode.
 */
package com.zalmevel.app.imkit.keyboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.BitmapUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 功能面板语音输入widget
 */
public class FuncVoiceView extends View {

    /**
     * Reused for each wave bar in onDraw so drawing allocates no rectangle per bar.
     */
    private RectF waveRect;
    /**
     * Bounds of the rounded speech bubble that holds the wave, countdown or recognised text;
     * refilled on every draw.
     */
    private RectF waveBgRect;
    // 弧线高度
    private float curveHeight;
    // 语音图标
    private Bitmap voiceBitmap;
    // 取消图标
    private Bitmap cancelBitmap;
    /**
     * Icon for the right (mode 2) button; onDraw scales it from its own width, so it is drawn as a
     * square.
     */
    private Bitmap toTxtBitmap;

    // 按钮半径
    private float btnCancelRadius;
    /**
     * Horizontal distance from each side edge to the centre of the left and right circular
     * buttons.
     */
    private float btnNormalMarginSide;
    /**
     * Distance from the view bottom to the centre line of both circular buttons, also the base for
     * the bubble position.
     */
    private float btnNormalMarginBottom;
    // 按钮半径
    private float btnWenRadius;
    /**
     * Gap between the view bottom and the bottom of the microphone icon.
     */
    private float voiceBitmapMarginBottom;
    // 语音图标大小
    private float voiceBitmapSize;

    /**
     * Upper limit for a bar's height, and the fixed band used to place the wave in mode 2.
     */
    private static final int MAX_WAVE_HEIGHT = SizeUtils.dp2px(40);
    /**
     * Number of level samples kept, and bars drawn in mode 0.
     */
    private static final int MAX_NORMAL_QUEUE_SIZE = 17;
    /**
     * In mode 1 only this many of the newest samples are drawn, from index 7 onward of the
     * 17-entry queue.
     */
    private static final int MAX_CANCEL_QUEUE_SIZE = 10;

    /**
     * Same bar count as cancel mode, used for the mode 2 wave next to the right button.
     */
    private static final int MAX_TO_TXT_QUEUE_SIZE = 10;
    private Paint paint;
    private Paint fontPaint;
    private Paint waveBgPaint;
    private Paint bottomPaint;
    /**
     * Shadow tint for the white curved bottom area, applied through bottomPaint's shadow layer.
     */
    private int shadowColor;
    /**
     * Recent volume levels, oldest first; kept at MAX_NORMAL_QUEUE_SIZE entries by prefill and by
     * addVoiceDbToQueue.
     */
    private Queue<Integer> voiceDbList;
    /**
     * Recognised text set by refreshContent; only shown in mode 2.
     */
    private String content = "";
    /**
     * Text that cachedStaticLayout was built from, so the layout is rebuilt only when the content
     * changes.
     */
    private String cachedVoiceContent = "";
    /**
     * Requested mode: 0 centre, 1 left button, 2 right button, as chosen by getTouchMode.
     */
    private int mode = 0;
    /**
     * Mode of the last completed onDraw; handleTouchEvent compares against it so a redraw is
     * requested again until that mode has actually been drawn.
     */
    private int currentUiMode = 0;

    /**
     * Screen position of this view, filled after layout; getTouchMode subtracts it from raw touch
     * coordinates.
     */
    private int[] location = new int[2];
    private String loosenToSend;
    private String loosenToEnd;
    private String loosenToCancel;
    private Path path;

    /**
     * Paint for the countdown and the recognised text, larger and darker than fontPaint.
     */
    private TextPaint contentPaint;
    private Rect textBounds;
    /**
     * One text line height plus 8dp, added to the bottom strip of the mode 2 bubble while a
     * countdown is showing.
     */
    private float cachedTextHeight;

    /**
     * Seconds left before recording stops; -1 means no countdown is shown.
     */
    private int counter = -1;
    private int triangleW;
    private int triangleH;
    /**
     * Corner radius of the bubble; triangleW and triangleH size the pointer below it.
     */
    private int waveBgRadius;

    public FuncVoiceView(Context context) {
        this(context, null);
    }

    public FuncVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuncVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Loads labels, sizes, icons and paints once, so onDraw only reads these values.
     */
    private void init(Context context) {
        loosenToSend = LanguageUtil.getTextFromId("261664", "松开发送");
        loosenToEnd = LanguageUtil.getTextFromId("98544", "转文字");
        loosenToCancel = LanguageUtil.getTextFromId("261666", "松开取消");

        curveHeight = SizeUtils.dp2px(35);

        shadowColor = 436207616;

        AppLog.v("fsafasfas", "bit 建立");

        voiceBitmapSize = SizeUtils.dp2px(24);
        voiceBitmapMarginBottom = SizeUtils.dp2px(11);

        btnNormalMarginSide = SizeUtils.dp2px(84);
        btnNormalMarginBottom = SizeUtils.dp2px(128);

        // The microphone icon is pre-scaled to 24dp here, so onDraw can draw it without a matrix.
        voiceBitmap = BitmapUtil.zoomImage(BitmapFactory.decodeResource(getResources(), R.drawable.voice_yuyin), (int) voiceBitmapSize, (int) voiceBitmapSize);
        cancelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.voice_cancel);
        toTxtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.voice_to_txt);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setColor(0xffffffff);
        bottomPaint.setShadowLayer(10, 0, 0, shadowColor);

        fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setStyle(Paint.Style.FILL);
        fontPaint.setColor(0xff999999);
        fontPaint.setTextSize(SizeUtils.dp2px(14));

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setStyle(Paint.Style.FILL);
        waveBgPaint.setColor(0xffd0ebff);

        contentPaint = new TextPaint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(0xff222222);
        contentPaint.setTextSize(SizeUtils.dp2px(16));

        waveBgRect = new RectF();
        waveRect = new RectF();
        textBounds = new Rect();
        path = new Path();

        voiceDbList = new LinkedList<>();
        // Prefilling with zeros lets the first frames draw a full row of minimum-height bars
        // before any level arrives.
        for (int i = 0; i < MAX_NORMAL_QUEUE_SIZE; i++) {
            voiceDbList.offer(0);
        }

        // Posted so the location is read after the view is attached and laid out; until then
        // location stays {0,0}.
        post(new Runnable() {
            @Override
            public void run() {
                getLocationOnScreen(location);
            }
        });

        dp5 = SizeUtils.dp2px(5);
        dp10 = SizeUtils.dp2px(10);
        dp12 = SizeUtils.dp2px(12);
        dp24 = SizeUtils.dp2px(24);
        dp32 = SizeUtils.dp2px(32);
        dp34 = SizeUtils.dp2px(34);
        dp40 = SizeUtils.dp2px(40);
        dp64 = SizeUtils.dp2px(64);
        dp68 = SizeUtils.dp2px(68);
        dp90 = SizeUtils.dp2px(90);

        triangleW = getResources().getDimensionPixelSize(R.dimen.et_msg_bg_triangle_width);
        triangleH = getResources().getDimensionPixelSize(R.dimen.et_msg_bg_triangle_height);
        waveBgRadius = getResources().getDimensionPixelSize(R.dimen.et_msg_bg_radius);
        // Pre-computed because onDraw uses it to grow the mode 2 bubble each frame.
        cachedTextHeight = contentPaint.descent() - contentPaint.ascent() + SizeUtils.dp2px(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            float W = getWidth();
            float H = getHeight();
            // The button of the active mode grows from 34dp to 40dp radius.
            btnCancelRadius = mode == 1 ? dp40 : dp34;
            btnWenRadius = mode == 2 ? dp40 : dp34;
            // In mode 2 a bottom strip of 40dp, plus one text line while a countdown runs, is
            // reserved in the bubble for the wave and countdown below the text.
            if (mode == 2) {
                contentRectBottomheight = dp40;
                if (counter > -1) {
                    contentRectBottomheight += cachedTextHeight;
                }
            } else {
                contentRectBottomheight = 0;
            }
            // Closed shape: bottom edge, right side up to H - curveHeight, then a quadratic curve
            // back to the left side; with the control point at H - 2*curveHeight the arch peaks at
            // H - 1.5*curveHeight (52.5dp above the bottom for 35dp).
            path.reset();
            path.moveTo(0, H);
            path.lineTo(W, H);
            path.lineTo(W, H - curveHeight);
            path.quadTo(W / 2F, H - 2 * curveHeight, 0, H - curveHeight);
            path.close();
            canvas.drawPath(path, bottomPaint);
            canvas.drawBitmap(voiceBitmap, W / 2F - voiceBitmapSize / 2F, H - voiceBitmapMarginBottom - voiceBitmapSize, null);

            paint.setColor(mode == 1 ? 0xffff4d4f : 0xfff3f3f4);
            canvas.drawOval(btnNormalMarginSide - btnCancelRadius, H - btnNormalMarginBottom - btnCancelRadius, btnNormalMarginSide + btnCancelRadius, H - btnNormalMarginBottom + btnCancelRadius, paint);
            paint.setColor(mode == 2 ? 0xff5d9cec : 0xfff3f3f4);
            canvas.drawOval(W - btnNormalMarginSide - btnWenRadius, H - btnNormalMarginBottom - btnWenRadius, W - btnNormalMarginSide + btnWenRadius, H - btnNormalMarginBottom + btnWenRadius, paint);

            float cancelSize = SizeUtils.dp2px(mode == 1 ? 23 : 19);
            float cancelRadius = cancelSize / 2F;
            // One factor for both axes, taken from the bitmap width, so the icon is fitted to a
            // cancelSize square.
            float scale = cancelSize / cancelBitmap.getWidth();
            Matrix matrix = new Matrix();
            float degree = -8;
            matrix.postRotate(degree);
            double rad = degree * Math.PI / 180;
            // half diagonal of the icon square
            double len = cancelSize / 2.0 / Math.cos(Math.PI / 4.0);
            // Rotating about the origin moves the icon centre (r, r) to (len·sin(45°−θ),
            // len·sin(45°+θ)); the translate below subtracts that so the rotated icon centre lands
            // exactly on the left button centre.
            float vMatrixDx = (float) (len * Math.sin(Math.PI / 4.0 - rad));
            float vMatrixDy = (float) (len * Math.sin(Math.PI / 4.0 + rad));
            float vMatrixDx1 = vMatrixDx - cancelRadius;
            float vMatrixDy1 = vMatrixDy - cancelRadius;
            // Scaling after the rotation is consistent because a uniform scale about the origin
            // commutes with the rotation, and len was computed at the final size.
            matrix.postScale(scale, scale);
            matrix.postTranslate(btnNormalMarginSide - cancelRadius - vMatrixDx1,
                    (H - btnNormalMarginBottom - cancelRadius - vMatrixDy1));
            // SRC_IN replaces the icon's colour while keeping its alpha: white on the red active
            // button, grey otherwise.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mode == 1 ? 0xffffffff : 0xff4c4c4c, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(cancelBitmap, matrix, paint);
            paint.setColorFilter(null);
            //To Txt icon

            float toTxtSize = SizeUtils.dp2px(mode == 2 ? 23 : 19);
            float toTxtRadius = toTxtSize / 2F;
            float scale1 = toTxtSize / toTxtBitmap.getWidth();
            Matrix matrixM = new Matrix();
            float degreeM = 8;
            matrixM.postRotate(degreeM);
            double radM = degreeM * Math.PI / 180;
            double lenM = toTxtSize / 2.0 / Math.cos(Math.PI / 4.0);
            float vMatrixDxM = (float) (lenM * Math.sin(Math.PI / 4.0 - radM));
            float vMatrixDyM = (float) (lenM * Math.sin(Math.PI / 4.0 + radM));
            float vMatrixDx1M = vMatrixDxM - toTxtRadius;
            float vMatrixDy1M = vMatrixDyM - toTxtRadius;
            matrixM.postScale(scale1, scale1);
            matrixM.postTranslate(W - btnNormalMarginSide - toTxtRadius - vMatrixDx1M,
                    (H - btnNormalMarginBottom - toTxtRadius - vMatrixDy1M));
            PorterDuffColorFilter colorFilter1 = new PorterDuffColorFilter(mode == 2 ? 0xffffffff : 0xff4c4c4c, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(colorFilter1);
            canvas.drawBitmap(toTxtBitmap, matrixM, paint);
            paint.setColorFilter(null);

            waveBgPaint.setColor(mode == 1 ? 0xffff4d4f : 0xffd0ebff);

            // Bubble pointer tip sits 90dp above the button centre line; arrowY is the triangle's
            // base and also the bubble bottom.
            float waveBottom = H - btnNormalMarginBottom - dp90;
            float arrowY = waveBottom - triangleH;
            float arrowX = W / 2;
            // The pointer follows the active button: centre in mode 0, over the left or right
            // button in modes 1 and 2.
            if (mode == 1) {
                arrowX = btnNormalMarginSide;
            } else if (mode == 2) {
                arrowX = W - btnNormalMarginSide;
            }
            path.reset();
            // Starts at the tip below the base, so the triangle points down toward the buttons.
            path.moveTo(arrowX, arrowY + triangleH);
            path.lineTo(arrowX - triangleW / 2F, arrowY);
            path.lineTo(arrowX + triangleW / 2F, arrowY);
            path.close();
            canvas.drawPath(path, waveBgPaint);


            String text = null;
            if (mode == 0) {
                text = loosenToSend;
            } else if (mode == 1) {
                text = loosenToCancel;
            } else if (mode == 2) {
                text = loosenToEnd;
            }
            float textWidth = fontPaint.measureText(text);
            float textX = 0;
            if (mode == 0) {
                textX = (W - textWidth) / 2F;
            } else if (mode == 1) {
                textX = btnNormalMarginSide - textWidth / 2F;
            } else if (mode == 2) {
                textX = W - btnNormalMarginSide - textWidth / 2F;
            }
            if (text != null) {
                // Hint baseline sits 10dp plus one text size below the pointer tip.
                canvas.drawText(text, textX,
                        arrowY + triangleH + SizeUtils.dp2px(10) + fontPaint.getTextSize(), fontPaint);
            }
            StaticLayout layout = null;
            // StaticLayout is only built for mode 2 with text, and reused while the text is
            // unchanged to avoid re-measuring on every frame.
            if (mode == 2 && !TextUtils.isEmpty(content)) {
                String vVoiceContent = getVoiceContent();
                if (cachedStaticLayout == null || !cachedVoiceContent.equals(vVoiceContent)) {
                    cachedVoiceContent = vVoiceContent;
                    // Wrap width W − 64dp, drawn from x = 32dp inside a bubble that starts at 16dp
                    // and is W − 32dp wide, leaving 16dp padding on both sides.
                    cachedStaticLayout = new StaticLayout(cachedVoiceContent, contentPaint, (int) W - dp64, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                }
                layout = cachedStaticLayout;
            }

            float vLineWidth = SizeUtils.dp2px(2);
            float vHeight = SizeUtils.dp2px(2);
            float vMinHeight = SizeUtils.dp2px(2);
            float vSpace = SizeUtils.dp2px(3);
            float curWaveWidth = 0;
            if (mode == 0) {
                // 17 bars of 2dp with 3dp gaps; the trailing gap is removed below, giving 17·5 − 3
                // = 82dp (mode 1 and 2: 10·5 − 3 = 47dp).
                curWaveWidth = MAX_NORMAL_QUEUE_SIZE * (vLineWidth + vSpace);
            } else if (mode == 1) {
                curWaveWidth = MAX_CANCEL_QUEUE_SIZE * (vLineWidth + vSpace);
            } else if (mode == 2) {
                curWaveWidth = MAX_TO_TXT_QUEUE_SIZE * (vLineWidth + vSpace);
            }
            if (curWaveWidth > 0) curWaveWidth -= vSpace;
            float bgWidth = 0;
            if (mode == 0) {
                // Without a countdown the bubble just wraps the wave with 24dp each side; with one
                // it spans between the two button centres to fit the text.
                if (counter == -1) {
                    bgWidth = curWaveWidth + 2 * dp24;
                } else {
                    bgWidth = W - 2 * btnNormalMarginSide;
                }
            } else if (mode == 1) {
                // In mode 1 the bubble is exactly the enlarged button's width, left-aligned with
                // it, so it sits centred above it.
                bgWidth = 2 * btnCancelRadius;
            } else if (mode == 2) {
                bgWidth = W - dp32;
            }
            float bgLeft = 0;
            if (mode == 1) {
                bgLeft = btnNormalMarginSide - btnCancelRadius;
            } else {
                bgLeft = (W - bgWidth) / 2F;
            }
            float bgHeight = dp68;
            if (mode == 2 && layout != null) {
                // Grows to fit the wrapped text plus 24dp, never below 68dp, then adds the
                // reserved bottom strip.
                bgHeight = Math.max(bgHeight, layout.getHeight() + dp24);
                bgHeight += contentRectBottomheight;
            }

            if (bgWidth > 0) {
                waveBgRect.set(bgLeft, arrowY - bgHeight, bgLeft + bgWidth, arrowY);
                canvas.drawRoundRect(waveBgRect, waveBgRadius, waveBgRadius, waveBgPaint);
            }

            // Mode 0 with a countdown shows the countdown text instead of bars.
            if (mode == 0 && counter == -1 || mode == 1 || mode == 2) {
                // Wave
                paint.setColor(0xff222222);

                int i = 0;
                for (Integer v : voiceDbList) {
                    // In modes 1 and 2 the first 7 (oldest) entries are skipped so only the newest
                    // 10 are drawn.
                    if (mode == 1 && i < 7) {
                        //cancel not to draw
                    } else if (mode == 2 && i < 7) {
                        //to Txt Not to Draw
                    } else {
                        if (v == null) {
                            v = 0;
                        }

                        // Each level unit adds 2dp over a 2dp minimum, capped at 40dp; e.g. level
                        // 10 gives 22dp and level 25 would give 52dp, clipped to 40dp.
                        float rectHeight = Math.min(v * vHeight + vMinHeight, MAX_WAVE_HEIGHT);
                        float rectLeft = 0;
                        if (mode == 1) {
                            // Index i − 7 places the first drawn bar (i = 7) at the left of a 47dp
                            // wave centred on the left button.
                            rectLeft = btnNormalMarginSide - curWaveWidth / 2 + (i - MAX_NORMAL_QUEUE_SIZE + MAX_CANCEL_QUEUE_SIZE) * (vLineWidth + vSpace);
                        } else if (mode == 2) {
                            rectLeft = W - btnNormalMarginSide - curWaveWidth / 2 + (i - MAX_NORMAL_QUEUE_SIZE + MAX_TO_TXT_QUEUE_SIZE) * (vLineWidth + vSpace);
                        } else {
                            rectLeft = (W - curWaveWidth) / 2F + i * (vLineWidth + vSpace);
                        }
                        // Centres the bar vertically in the bubble part above the reserved strip;
                        // outside mode 2 the strip is 0, so this is the bubble centre.
                        float rectTop = arrowY - contentRectBottomheight - rectHeight / 2F - (bgHeight - contentRectBottomheight) / 2F;
                        if (mode == 2) {
                            // In mode 2 the wave is fixed 25dp above the bubble bottom, inside the
                            // reserved strip, whatever the text height.
                            rectTop = arrowY - dp5 - MAX_WAVE_HEIGHT / 2F - rectHeight / 2F;
                        }
                        waveRect.set(rectLeft, rectTop, rectLeft + vLineWidth, rectTop + rectHeight);
                        canvas.drawRect(waveRect, paint);
                    }
                    i++;
                }
            }

            if (mode == 0 && counter > -1) {
                String timeoutTxt = counter + "\"后将停止录音";
                float width = contentPaint.measureText(timeoutTxt);
                float contentH = contentPaint.descent() - contentPaint.ascent();
                // Baseline chosen so the text's ascent-to-descent box is centred on the bubble's
                // vertical middle.
                canvas.drawText(timeoutTxt, (W - width) / 2F, arrowY - (bgHeight) / 2F - contentPaint.descent() + contentH / 2F, contentPaint);
            } else if (mode == 2) {
                if (counter > -1) {
                    String timeoutTxt = counter + "\"后将停止录音";
                    float width = contentPaint.measureText(timeoutTxt);
                    // Right-aligned to 32dp from the right edge, placed just above the wave band
                    // in the bottom strip.
                    canvas.drawText(timeoutTxt, W - dp32 - width, arrowY - dp10 - MAX_WAVE_HEIGHT - contentPaint.descent(), contentPaint);
                }
                if (layout != null) {
                    canvas.save();
                    // Text starts 12dp below the bubble top; save/restore keeps this translation
                    // from affecting later drawing.
                    canvas.translate(dp32, arrowY - bgHeight + dp12);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentUiMode = mode;
    }

    /**
     * 将声音添加到音浪图中
     */
    public void addVoiceDbToQueue(int db) {
        // Drops the oldest sample only when full, so the queue stays at 17 entries and the wave
        // scrolls left as new levels arrive.
        int queue_size = MAX_NORMAL_QUEUE_SIZE;
        if (voiceDbList.size() >= queue_size) {
            voiceDbList.poll();
        }
        voiceDbList.offer(db);
        invalidate();
    }

    /**
     * 触摸状态
     * Touch
     */
    public void handleTouchEvent(int mode) {
        // Also redraws when the requested mode equals the stored one but has not been drawn yet.
        if (mode != this.mode || mode != currentUiMode) {
            this.mode = mode;
            invalidate();
        }
    }

    /**
     * Get Touch Mode
     */
    public int getTouchMode(MotionEvent event) {
        // 1-left 2-right
        int mode = 0;
        float x = event.getRawX() - location[0];
        // Touches in the band 2·curveHeight above the view bottom, which covers the curved area,
        // count as mode 0 whatever their x.
        if (event.getRawY() > location[1] + getHeight() - curveHeight * 2F) {
            mode = 0;
        } else if (x < getWidth() / 2F) {
            mode = 1;
        } else if (x >= getWidth() / 2F) {
            mode = 2;
        }
        return mode;
    }

    public int getCurrentMode() {
        return mode;
    }

    public String getVoiceContent() {
        return content == null ? "" : content;
    }

    /**
     * Wrapped layout of cachedVoiceContent, rebuilt by onDraw when the content text differs.
     */
    private StaticLayout cachedStaticLayout;
    /**
     * Pixel sizes of the named dp values, computed once in init.
     */
    private int dp5;
    private int dp10;
    private int dp12;
    private int dp24;
    private int dp32;
    private int dp34;
    private int dp40;
    private int dp64;
    private int dp68;
    private int dp90;
    /**
     * Height reserved at the bottom of the mode 2 bubble; recomputed at the start of every onDraw.
     */
    private int contentRectBottomheight;

    public void setTimeoutTipView(int c) {
        // Redraws only in modes that show the countdown; mode 1 does not.
        counter = c;
        if (mode == 0 || mode == 2) {
            invalidate();
        }
    }

    public void refreshContent(String content) {
        this.content = content;
        // Content is only visible in mode 2, so other modes just store it for later.
        if (mode == 2) {
            invalidate();
        }
    }
}
