/*
 * A radio button that paints a red badge at its top-right corner, and can restyle itself as a
 * rounded chip that shows either a text label or a tinted icon. onDraw draws the normal button
 * first, then either a small dot or a rounded pill holding a count, depending on the flags. The
 * style field records which chip mode was last applied, so the layout setup runs only when the
 * mode changes. Both chip modes cast the current layout params to RadioGroup.LayoutParams, so the
 * button must already be attached inside a RadioGroup before either content method is called.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.utils.DrawableTintUtil;

public class RedTipRadioButton extends AppCompatRadioButton {
    /**
     * Alpha out of 255 applied to the primary color for the checked chip background, giving a
     * faint tint of that color.
     */
    private static final int SELECTED_BG_ALPHA = 19;
    private static final int CHIP_HEIGHT_DP = 30;
    private static final int CHIP_ICON_WIDTH_DP = 40;
    private static final int CHIP_ICON_SIZE_DP = 16;
    private static final int CHIP_HORIZONTAL_PADDING_DP = 12;
    private static final int CHIP_RIGHT_MARGIN_DP = 7;
    /**
     * Radius of the small dot, also used to inset the badge pivot from the top and right edges.
     */
    private final int circleDotRadius = SizeUtils.dp2px(4f);
    private final int rectFPaddingX = SizeUtils.dp2px(4f);
    private final int rectFPaddingY = SizeUtils.dp2px(3f);
    /**
     * Corner radius of the number pill; not final because onDraw drops it to 6dp for
     * single-character text and nothing sets it back.
     */
    private int rectFRadius = SizeUtils.dp2px(8f);
    private Paint mPaint;
    private final int PAINT_COLOR_DEFAULT = 0xFFFA2A2D;
    private float pivotX;
    private float pivotY;
    private boolean isShowDot;
    private boolean isShowNumberDot;
    private String numberText;
    /**
     * -1 until a content method runs; 1 marks text chip mode and 0 icon chip mode.
     */
    private int style = -1;

    public RedTipRadioButton(@NonNull Context context) {
        super(context);
        init();
    }

    public RedTipRadioButton(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedTipRadioButton(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One paint is shared by the dot, the pill and the pill's text, so its color starts red and is
     * changed during drawing.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setColor(PAINT_COLOR_DEFAULT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifting by the horizontal scroll keeps the badge pinned to the visible bounds when the
        // content is scrolled.
        canvas.translate(getScrollX(), 0);
        // Center of a dot touching the top and right edges, e.g. width 100px and radius 8px give
        // (92, 8).
        pivotX = getWidth() - circleDotRadius;
        pivotY = circleDotRadius;
        // The plain dot wins over the number badge when both flags are set.
        if (isShowDot) {
            canvas.drawCircle(pivotX, pivotY, circleDotRadius, mPaint);
        } else if (isShowNumberDot && !TextUtils.isEmpty(numberText)) {
            // numberText must parse as an int here, otherwise parseInt throws during drawing.
            if (Integer.parseInt(numberText) > 99) {
                numberText = "99+";
            }
            if (numberText.length() == 1) {
                rectFRadius = SizeUtils.dp2px(6f);
            }
            mPaint.setColor(PAINT_COLOR_DEFAULT);
            mPaint.setTextSize(SizeUtils.dp2px(12f));
            float textWidth = mPaint.measureText(numberText);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The magnitude of top plus bottom is used as the text height that sizes the pill.
            float clockTextHeight = Math.abs(fm.top + fm.bottom);
            // The pill spans from 4dp left of the pivot to textWidth plus 8dp right of it, and is
            // vertically centered on the pivot with 3dp padding above and below.
            RectF rectF = new RectF(pivotX - SizeUtils.dp2px(4f), pivotY - clockTextHeight / 2 - rectFPaddingY, pivotX + textWidth + rectFPaddingX * 2, pivotY + clockTextHeight / 2 + rectFPaddingY);
            canvas.drawRoundRect(rectF, rectFRadius, rectFRadius, mPaint);
            mPaint.setColor(Color.parseColor("#ffffff"));
            // Subtracting the metrics' midpoint from the rect's midpoint puts the glyphs' vertical
            // center on the pill's center; the next line nudges it up 1dp.
            float baseline = (rectF.bottom + rectF.top - fm.bottom - fm.top) / 2;
            baseline = baseline - SizeUtils.dp2px(1f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment x is the text midpoint: pivotX plus textWidth/2 plus 2dp,
            // which is exactly the middle of the pill computed above.
            canvas.drawText(numberText, pivotX + textWidth / 2 + rectFPaddingX - SizeUtils.dp2px(4f) / 2, baseline, mPaint);
        }
    }
    public void setShowSmallDot(boolean showDot) {
        isShowDot = showDot;
        // Redraw so onDraw adds or removes the dot.
        invalidate();
    }

    public boolean isShowDot() {
        return isShowDot;
    }

    private int getChipCornerRadiusPx() {
        // Half the 30dp chip height, so the chip ends are fully rounded.
        return SizeUtils.dp2px(15f);
    }

    private void setupIconModeLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        RadioGroup.LayoutParams rgLp = (RadioGroup.LayoutParams) lp;
        // Fixed 40x30dp chip; 12dp side padding leaves 16dp of width, matching the icon size set
        // in tintDrawable.
        rgLp.width = SizeUtils.dp2px(CHIP_ICON_WIDTH_DP);
        rgLp.height = SizeUtils.dp2px(CHIP_HEIGHT_DP);
        rgLp.rightMargin = SizeUtils.dp2px(CHIP_RIGHT_MARGIN_DP);
        setLayoutParams(rgLp);

        int horizontalPadding = SizeUtils.dp2px(CHIP_HORIZONTAL_PADDING_DP);
        int verticalPadding = SizeUtils.dp2px(7f);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(0);
        setMinWidth(0);
        setMinHeight(0);
        // Clearing the text leaves only the compound drawable, which gravity centers.
        setText("");
        applyChipBackground(true);
    }

    public void setContentByText(String tabName) {
        // Layout, colors and background are set up only when switching into text mode, but the
        // label is updated on every call.
        if (style!=1) {
            style=1;
            ViewGroup.LayoutParams lp = getLayoutParams();
            RadioGroup.LayoutParams rgLp = (RadioGroup.LayoutParams) lp;
            rgLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rgLp.height = SizeUtils.dp2px(CHIP_HEIGHT_DP);
            rgLp.rightMargin = SizeUtils.dp2px(CHIP_RIGHT_MARGIN_DP);
            rgLp.gravity = Gravity.CENTER;
            setLayoutParams(rgLp);
            setPadding(SizeUtils.dp2px(CHIP_HORIZONTAL_PADDING_DP), 0, SizeUtils.dp2px(CHIP_HORIZONTAL_PADDING_DP), 0);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Removes any icon left over from icon mode.
            setCompoundDrawables(null, null, null, null);

            // Checked text uses the theme's primary color and unchecked text uses the gray
            // resource.
            ColorStateList colors = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked}
                    },
                    new int[]{
                            ImThemeUtils.getPrimaryColor(getContext()),
                            ContextCompat.getColor(getContext(), R.color.color_666666)
                    }
            );
            setTextColor(colors);
            applyChipBackground(true);
        }
        setText(tabName);
    }

    public void setContentByImg(String url,@ColorInt int color) {
        // The image is loaded only when switching into icon mode; while already in icon mode the
        // call does nothing.
        if (style!=0) {
            style = 0;
            setupIconModeLayout();
            // Because an error drawable is configured, onLoadFailed receives it and the failed
            // icon is tinted like a loaded one.
            GlideApp.with(getContext()).load(NewAPIConst.getPhotoUrl(url,null))
                    .placeholder(R.drawable.et_ic_group_set_holder)
                    .error(R.drawable.et_ic_group_set_holder)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            tintDrawable(resource, color);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            tintDrawable(errorDrawable, color);
                        }
                    });
        }
    }

    /**
     * unCheckNeedBg false makes the unchecked state transparent; every caller shown passes true,
     * giving a light gray rounded chip.
     */
    private void applyChipBackground(boolean unCheckNeedBg) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable checkedBackground = new GradientDrawable();
        checkedBackground.setColor(ColorUtils.setAlphaComponent(ImThemeUtils.getPrimaryColor(getContext()),SELECTED_BG_ALPHA));
        checkedBackground.setCornerRadius(getChipCornerRadiusPx());

        GradientDrawable uncheckedBackground = new GradientDrawable();
        if (unCheckNeedBg){
            uncheckedBackground.setColor(ContextCompat.getColor(getContext(), R.color.color_f7f7f7));
            uncheckedBackground.setCornerRadius(getChipCornerRadiusPx());
        }else{
            uncheckedBackground.setColor(Color.TRANSPARENT);
        }

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedBackground);
        // Checked is added first; StateListDrawable picks the first matching state set.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedBackground);
        setBackground(stateListDrawable);
    }

    /**
     * Unlike the url variant, no placeholder or error drawable is set, so onLoadFailed may
     * receive null and then leaves the icon unset.
     */
    public void setContentByImg(int id,@ColorInt int checkedColor) {
        if (style!=0) {
            style = 0;
            setupIconModeLayout();
            GlideApp.with(getContext()).load(id).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    tintDrawable(resource,checkedColor);
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (errorDrawable != null) {
                        tintDrawable(errorDrawable,checkedColor);
                    }
                }
            });
        }
    }

    private void tintDrawable(Drawable checkedDrawable, @ColorInt int color) {
        // A new mutated instance from the constant state lets the color filter apply to the
        // checked copy without altering the drawable that the unchecked state is built from.
        Drawable drawableWhite = checkedDrawable.getConstantState().newDrawable().mutate();
        // SRC_IN replaces every opaque pixel with the given color while keeping the icon's alpha
        // shape.
        drawableWhite.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Unchecked icon is built from the original loaded drawable and the dark gray color
        // resource.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, DrawableTintUtil.tintDrawable(checkedDrawable, ContextCompat.getColor(getContext(),R.color.color_333333)));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},drawableWhite);
        try {
            int iconSize = SizeUtils.dp2px(CHIP_ICON_SIZE_DP);
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set to the
            // 16dp icon size first or the icon would not show at that size.
            stateListDrawable.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(stateListDrawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
