/*
 * Lets the user choose a chat bubble color and returns it to the caller. A saturation/value box
 * and a hue bar together define the color, and seven swatch views offer presets plus a default
 * that stands for the theme's current bubble color. setCurrentColor moves both pickers to a color;
 * the sat/val picker's selection callback then stores the result in currorColor and repaints the
 * preview bubble. On start the color from Utils.getPickColorFromCache is restored, with the
 * default swatch used when none is stored or it fails to parse. The top bar's confirm button
 * returns the hex string and whether the default swatch is selected.
 */
package com.zalmevel.app.businesskit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.view.RectColorView;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.widget.view.HuePicker;
import com.zalmevel.app.widget.view.SatValPicker;

public class ColorPickActivity extends BaseActivity implements View.OnClickListener {

    private TextView case_tv;
    private ImageView case_avatar;
    private SatValPicker satValPicker;
    private HuePicker huePicker;
    /**
     * True while the user drags the hue bar; it stops onProgressChanged from pushing every step
     * into huePicker.setHue until the drag ends.
     */
    private boolean isOnTouch = false;
    private float[] primaryColorHsv;
    /**
     * Theme bubble color read once in onCreate; it is both the color the default swatch applies
     * and what the preview shows while that swatch is selected.
     */
    private int chatBubbleColor;
    /**
     * ARGB color last reported by the sat/val picker, with alpha forced to 255; this value, not
     * the preview color, is what confirm sends back as selectColor.
     */
    private int currorColor;
    private RectColorView layout_default;
    private RectColorView layout_one;
    private RectColorView layout_two;
    private RectColorView layout_three;
    private RectColorView layout_four;
    private RectColorView layout_five;
    private RectColorView layout_six;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_layout);
        themeTopBar();
        this.chatBubbleColor = ImThemeUtils.getChatBubbleColor(this);
        this.primaryColorHsv = new float[3];
        Color.colorToHSV(chatBubbleColor, this.primaryColorHsv);

        this.case_tv = findViewById(R.id.case_tv);
        this.case_avatar = findViewById(R.id.case_avatar);
        renderCaseUi();

        layout_default = findViewById(R.id.layout_default);
        layout_default.setOnClickListener(this);

        layout_one = findViewById(R.id.layout_one);
        layout_one.setOnClickListener(this);
        layout_two = findViewById(R.id.layout_two);
        layout_two.setOnClickListener(this);
        layout_three = findViewById(R.id.layout_three);
        layout_three.setOnClickListener(this);
        layout_four = findViewById(R.id.layout_four);
        layout_four.setOnClickListener(this);
        layout_five = findViewById(R.id.layout_five);
        layout_five.setOnClickListener(this);
        layout_six = findViewById(R.id.layout_six);
        layout_six.setOnClickListener(this);

        // 选择的颜色
        float[] hsv = new float[3];
        satValPicker = findViewById(R.id.satValBox);
        satValPicker.setOnColorSelectedListener(new SatValPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, String hexValue) {
                // Alpha 255 makes the stored color opaque whatever the picker reported.
                refreshPreviewBox(color, 255, satValPicker.isCanUpdateHexVal());
                satValPicker.setCanUpdateHexVal(true);
                Color.colorToHSV(color, hsv);
                // A default-swatch pick sets this flag first, so the color change it causes is
                // consumed here once and the default swatch stays selected; any later change by
                // hand deselects it.
                if (isSetDefaultOperate) {
                    isSetDefaultOperate = false;
                } else {
                    layout_default.setSelected(false);
                }
            }
        });

        // 调色盘
        huePicker = findViewById(R.id.hueBar);
        huePicker.setOnHuePickedListener(new HuePicker.OnHuePickedListener() {
            @Override
            public void onPicked(float hue) {
                satValPicker.refreshSatValPicker(hue);
            }
        });
        // The bar's progress is the hue in degrees, 0 to 360, matching the HSV hue range.
        huePicker.setMax(360);
        huePicker.setProgress(0);
        huePicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag only the thumb is recoloured here; the hue is applied once in
                // onStopTrackingTouch.
                if (!isOnTouch) {
                    huePicker.setHue(progress);
                }
                // Fully saturated, full-value color of the current hue, so the thumb shows the
                // pure hue; for progress 120 this is green, RGB 00FF00.
                float[] grandientColorHSV = new float[3];
                grandientColorHSV[0] = progress;
                grandientColorHSV[1] = 1;
                grandientColorHSV[2] = 1;

                // Layer indexes 3, 2, 1 and 0 get the same hue with alpha 50, 40, 30 and 20;
                // PorterDuff SRC replaces each layer's color with its tint instead of blending
                // with it.
                LayerDrawable thumb = (LayerDrawable) huePicker.getThumb();
                Drawable drawable = thumb.getDrawable(3);//对应 layer-list xml一级item顺序
                drawable.setColorFilter(Color.HSVToColor(50, grandientColorHSV), PorterDuff.Mode.SRC);
                Drawable drawable2 = thumb.getDrawable(2);
                drawable2.setColorFilter(Color.HSVToColor(40, grandientColorHSV), PorterDuff.Mode.SRC);
                Drawable drawable3 = thumb.getDrawable(1);
                drawable3.setColorFilter(Color.HSVToColor(30, grandientColorHSV), PorterDuff.Mode.SRC);
                Drawable drawable4 = thumb.getDrawable(0);
                drawable4.setColorFilter(Color.HSVToColor(20, grandientColorHSV), PorterDuff.Mode.SRC);
                huePicker.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the hue bar means a custom color, so every swatch, the default one
                // included, is deselected.
                isOnTouch = true;
                layout_one.setSelected(false);
                layout_two.setSelected(false);
                layout_three.setSelected(false);
                layout_four.setSelected(false);
                layout_five.setSelected(false);
                layout_six.setSelected(false);
                layout_default.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isOnTouch = false;
                huePicker.setHue(seekBar.getProgress());
            }
        });

        // Restore the last saved color; an empty cache or a string that Color.parseColor rejects
        // falls back to the default swatch and the theme bubble color.
        String hex = Utils.getPickColorFromCache();
        if (TextUtils.isEmpty(hex)) {
            isSetDefaultOperate = true;
            layout_default.setSelected(true);
            setCurrentColor(chatBubbleColor, true);
        } else {
            try {
                int color = Color.parseColor(hex);
                setCurrentColor(color, true);
            } catch (Exception e) {
                isSetDefaultOperate = true;
                layout_default.setSelected(true);
                setCurrentColor(chatBubbleColor, true);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initTopBar() {
        super.initTopBar();
        getTopBar().setTitle(LanguageUtil.getTextFromId("218522", "气泡设置"))
                .setRight3Drawable(ThemeUtils.getConfirmIcon())
                .setToolBarClickListener(new TopBar.ToolBarClickListener() {
                    @Override
                    public void onClick(View v, TopBar.Type type) {
                        if (type == TopBar.Type.RIGHT_TYPE_3) {
                            Intent intent = new Intent();
                            // Integer.toHexString of an opaque color gives eight digits with alpha
                            // first, e.g. 0xFF3366CC becomes #ff3366cc, a form Color.parseColor
                            // accepts when it is read back.
                            intent.putExtra("selectColor", "#" + Integer.toHexString(currorColor));
                            intent.putExtra("isDefault", layout_default.isSelected());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    private void refreshPreviewBox(int color, int alpha, boolean canUpdateHexVal) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        currorColor = Color.argb(alpha, red, green, blue);

        int currColor = currorColor;
        // While the default swatch is selected the preview shows the theme color itself rather
        // than the picker's output.
        if (layout_default.isSelected()) {
            currColor = chatBubbleColor;
        }

        GradientDrawable caseVbgDrawable = new GradientDrawable();
        caseVbgDrawable.setColor(currColor);
        caseVbgDrawable.setCornerRadius(SizeUtils.dp2px(3));
        case_tv.setBackground(caseVbgDrawable);

        // Dark text on light backgrounds and white text on dark ones keep the preview text
        // readable.
        if (ColorUtils.isLightColor(currColor)) {
            case_tv.setTextColor(ContextCompat.getColor(this, R.color.commo_text_color));
        } else {
            case_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Moves both pickers to the given color: saturation and value are set directly, and the hue
     * goes through the bar's progress, truncated to whole degrees (200.7 becomes 200). SeekBar
     * does not report a setProgress to its current value, so when the hue is unchanged the sat/val
     * box is refreshed by hand; without that branch, a color with the same hue as the current one
     * would leave the box stale.
     */
    private void setCurrentColor(int color, boolean canUperateHexVal) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        satValPicker.setCanUpdateHexVal(canUperateHexVal);
        satValPicker.setSaturationAndValue(hsv[1], hsv[2], false);
        if (huePicker.getProgress() != (int) hsv[0]) {
            huePicker.setProgress((int) hsv[0]);
        } else {
            satValPicker.refreshSatValPicker(huePicker.getProgress());
        }
    }

    @Override
    protected boolean needTopBar() {
        return true;
    }

    /**
     * Keeps one swatch selected: all seven are cleared, then the tapped one is set. The default
     * swatch raises isSetDefaultOperate so that its own color change does not deselect it; the
     * other swatches supply their stored color.
     */
    @Override
    public void onClick(View view) {
        //默认只能选择一个中颜色
        layout_one.setSelected(false);
        layout_two.setSelected(false);
        layout_three.setSelected(false);
        layout_four.setSelected(false);
        layout_five.setSelected(false);
        layout_six.setSelected(false);
        layout_default.setSelected(false);
        view.setSelected(true);
        if (view == layout_default) {
            isSetDefaultOperate = true;
            setCurrentColor(chatBubbleColor, true);
        } else if (view instanceof RectColorView) {
            int selectColor = ((RectColorView) view).getColor();
            setCurrentColor(selectColor, true);
        }
    }

    /**
     * One-shot flag set just before a default color is applied and cleared by the next sat/val
     * selection callback.
     */
    boolean isSetDefaultOperate = false;

    /**
     * Fills the preview with fixed sample text and the logged-in user's avatar: taken from the
     * cached profile when it has avatar info, otherwise rendered from a User built from the login
     * cid and uid.
     */
    private void renderCaseUi() {
        this.case_tv.setText(LanguageUtil.getTextFromId("231600", "这里是气泡颜色预览"));
        UserInfo cachedUserInfo = AppCache.getCachedUserDetail(LoginClient.getLoginCid(),
                LoginClient.getLoginUid());
        if (cachedUserInfo == null || cachedUserInfo.getAvatarInfo() == null) {
            UserInfoRenderTask.with(mContext).renderUserInfo(
                    new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()), this.case_avatar);
        } else {
            UserInfoRenderTask.with(mContext).render(cachedUserInfo, this.case_avatar, false);
        }
    }
}
