// Stand-in for the BadgeView library (q.rorbin.badgeview), which no registry here serves: only the
// members this project calls.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view laid over its target that draws the badge: a rounded pill (a circle for one digit) with the
 * number in it. A target that is a ViewGroup gets the badge as its last child; any other target is
 * wrapped in a FrameLayout that takes its place in the parent.
 */
public class QBadgeView extends View implements Badge {

    private static final int MAX_NUMBER = 99;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect container = new Rect();
    private final Rect badgeRect = new Rect();
    private final RectF badgeRectF = new RectF();

    private int badgeNumber;
    private int backgroundColor = 0xFFE84E40;
    private float padding;
    private float offset;
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        strokePaint.setStyle(Paint.Style.STROKE);
        padding = DisplayUtil.dp2px(context, 5);
        offset = DisplayUtil.dp2px(context, 1);
        applyShadow();
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? DisplayUtil.dp2px(getContext(), padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        this.offset = isDpValue ? DisplayUtil.dp2px(getContext(), offset) : offset;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        applyShadow();
        invalidate();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        this.strokeColor = color;
        this.strokeWidth = isDpValue ? DisplayUtil.dp2px(getContext(), width) : width;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The library wraps every target in a container, but this stub makes a ViewGroup target
        // the badge's parent, so in a LinearLayout, for example, the badge is laid out after the
        // other children instead of over them.
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout wrapper = new FrameLayout(getContext());
            wrapper.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wrapper.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(wrapper, index, params);
        } else {
            throw new IllegalStateException("The badge target must have a parent");
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber == 0) {
            return;
        }
        float height;
        float width;
        String text = null;
        if (badgeNumber < 0) {
            height = padding * 2;
            width = height;
        } else {
            text = badgeNumber > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(badgeNumber);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            height = (metrics.descent - metrics.ascent) + padding;
            width = Math.max(height, textPaint.measureText(text) + padding * 2);
        }
        container.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        Gravity.apply(badgeGravity, Math.round(width), Math.round(height), container,
                Math.round(offset), Math.round(offset), badgeRect, getLayoutDirection());
        badgeRectF.set(badgeRect);
        float radius = badgeRectF.height() / 2f;
        fillPaint.setColor(backgroundColor);
        canvas.drawRoundRect(badgeRectF, radius, radius, fillPaint);
        if (strokeWidth > 0) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            float inset = strokeWidth / 2f;
            badgeRectF.inset(inset, inset);
            canvas.drawRoundRect(badgeRectF, radius - inset, radius - inset, strokePaint);
        }
        if (text != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = badgeRect.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, badgeRect.exactCenterX(), baseline, textPaint);
        }
    }

    private void applyShadow() {
        if (showShadow) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            fillPaint.setShadowLayer(DisplayUtil.dp2px(getContext(), 1), 0, DisplayUtil.dp2px(getContext(), 1), 0x33000000);
        } else {
            fillPaint.clearShadowLayer();
        }
    }
}
