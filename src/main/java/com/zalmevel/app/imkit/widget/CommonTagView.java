/*
 * A settings-style row inflated from et_common_tag_view: a title and optional subtitle, up to two
 * group tags, a placeholder or overflow mark, an optional right icon, a bottom divider and an
 * external-group badge. setData shows the first two tags through renderTag. renderTag draws an
 * outlined tag for type 1 and a filled one otherwise, using colors that getColor parses from RGBA
 * strings. onLayout keeps the divider at the bottom edge and limits title and subtitle to 60% of
 * the width. setGroupTag shows or hides the badge and colors it from the group's flags.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.GroupTag;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import java.util.List;

import q.rorbin.badgeview.DisplayUtil;

/**
 * 带有标签并且可以自定义文案和底部线间距的view
 */

public class CommonTagView extends RelativeLayout {

  private Context mContext;
  private LinearLayout lelTitle;
  private TextView tvTitle;
  private TextView subTitle;
  private View vBottomLine;
  private RoundTextView etGroupTag;
  private TextView tag1;
  private TextView tag2;
  private TextView rightTv;
  private ImageView ivRight;

  public CommonTagView(Context context) {
    this(context, null);
  }

  public CommonTagView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommonTagView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (vBottomLine != null) {
      LayoutParams layoutParams = (LayoutParams) vBottomLine.getLayoutParams();
      // Places the divider's top at the bottom edge: a 120px view with a 1px line gets topMargin
      // 119.
      layoutParams.topMargin = getMeasuredHeight() - vBottomLine.getMeasuredHeight();
      vBottomLine.setLayoutParams(layoutParams);
    }
    if (tvTitle != null) {
      //标题最大宽度为控件宽度的6/10
      tvTitle.setMaxWidth(getMeasuredWidth() * 6/10);
    }
    if (subTitle != null) {
      // Same cap as the title; the multiplication comes first, so a width of 1001 gives 6006 / 10
      // = 600.
      subTitle.setMaxWidth(getMeasuredWidth() * 6/10);
    }
  }

  /**
   * 设置是否显示底部线
   * @param isShow 是否显示
   */
  public void setShowBottomLine(boolean isShow) {
    // INVISIBLE rather than GONE keeps the divider's space in the layout.
    vBottomLine.setVisibility(isShow ? VISIBLE : INVISIBLE);
  }

  private void initView(Context context, AttributeSet attrs) {
    mContext = context;
    // The layout is attached to this view, so the findViewById calls below must come after it.
    inflate(context, R.layout.et_common_tag_view, this);
    lelTitle = findViewById(R.id.lel_title);
    tvTitle = findViewById(R.id.et_tv_title);
    subTitle = findViewById(R.id.et_tv_sub_title);
    vBottomLine = findViewById(R.id.et_v_bottom_line);
    etGroupTag = findViewById(R.id.et_outer_group);
    tag1 = findViewById(R.id.tag1);
    tag2 = findViewById(R.id.tag2);
    rightTv = findViewById(R.id.right_tv);
    ivRight = findViewById(R.id.et_iv_right);


    //上下padding
    lelTitle.setPadding(0, SizeUtils.dp2px(5), 0, SizeUtils.dp2px(5));
    tvTitle.setSingleLine(false);
    subTitle.setSingleLine(false);
    subTitle.setMaxLines(2);
    // The badge stays hidden until setGroupTag finds a matching flag.
    etGroupTag.setVisibility(GONE);

    //读取自定义属性：底部线右边距
    if (attrs != null) {
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.et_CommonTagView);
      // The right margin is changed only when the attribute is present; otherwise the inflated
      // layout's margin stays.
      if (typedArray.hasValue(R.styleable.et_CommonTagView_bottom_line_right_margin)) {

        int mBottomLineRightMargin = typedArray.getDimensionPixelSize(R.styleable.et_CommonTagView_bottom_line_right_margin,
                DisplayUtil.dp2px(context, 0));

        MarginLayoutParams lp = (MarginLayoutParams) vBottomLine.getLayoutParams();

        lp.rightMargin = mBottomLineRightMargin;
      }
      typedArray.recycle();
    }
  }


  public void setTitle(CharSequence text) {
    tvTitle.setText(text);
  }

  public void setSubTitle(CharSequence text) {
    subTitle.setText(text);
    // The subtitle becomes visible on every call, even when the text is empty.
    subTitle.setVisibility(VISIBLE);
  }

  /**
   * 设置右侧图标是否显示
   * @param isShow
   */
  public void setIvRightVisible(boolean isShow) {
    ivRight.setVisibility(isShow ? VISIBLE : GONE);
  }

  /**
   * 数据
   * @param tags
   */
  public void setData(List<GroupTag> tags) {
    // Uses the localized string with id "65940", or the given default text when no translation is
    // found.
    String info = LanguageUtil.getTextFromId(CommonTagView.this.getContext(), "65940", "未设置");

    setData(tags, info);
  }

  /**
   * 数据
   * @param tags
   * @param str 无标签时显示的文字
   */
  public void setData(List<GroupTag> tags, String str) {
    // Right text: no tags shows str, more than two shows "…", one or two hides it. With three
    // tags, for example, the first two are drawn and "…" marks the rest.
    if (tags == null || tags.size() == 0) {
      rightTv.setVisibility(VISIBLE);
      rightTv.setText(str);
    } else if (tags.size() > 2) {
      rightTv.setVisibility(VISIBLE);
      rightTv.setText("…");
    } else {
      rightTv.setVisibility(GONE);

    }

    //只设置前两个
    if (tags != null && tags.size() > 0) {
         renderTag(tag1, tags.get(0));
    } else {
      tag1.setVisibility(GONE);
    }
    if (tags != null && tags.size() > 1) {
     renderTag(tag2, tags.get(1));
    } else {
      tag2.setVisibility(GONE);
    }
  }

  /**
   * 设置外部群标签
   *
   * @param info
   */
  public void setGroupTag(GroupInfo info){

    if( etGroupTag==null){
      return ;
    }
    // Either flag shows the badge; isOutGroup is checked first, so it decides the color when both
    // flags are set. Both branches use the same text.
    if (info == null || (!info.isOutGroup() && !info.isInclude())) {
      etGroupTag.setVisibility(GONE);
    } else {

      if (info.isOutGroup()) {

        etGroupTag.setVisibility(VISIBLE);

        etGroupTag.setText(LanguageUtil.getTextFromId("52997", "外部"));

        setOutBg();

      } else if (info.isInclude()) {

        etGroupTag.setVisibility(VISIBLE);
        etGroupTag.setText(LanguageUtil.getTextFromId("52997", "外部"));

        setSysCrossBg();
      }
    }
  }

  private void setOutBg() {

    etGroupTag.setTextColor(ContextCompat.getColor(mContext, R.color.et_outer_group));
    etGroupTag.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_outer_group));
  }

  private void setSysCrossBg() {

    etGroupTag.setTextColor(ContextCompat.getColor(mContext, R.color.et_sys_cross_group));
    etGroupTag.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_sys_cross_group));
  }

  /**
   * 渲染标签
   *
   * @param tvTag
   * @param tagModel
   */
  private void renderTag(TextView tvTag, GroupTag tagModel) {
    tvTag.setVisibility(VISIBLE);
    try {
      //超过6个字符时截断并加省略号
      tvTag.setText( tagModel.content!= null && tagModel.content.length() > 6 ? tagModel.content.substring(0, 6) + "…" : tagModel.content);

      // getColor returns 0, which is fully transparent, for a null or unparsable string.
      int roundColor = getColor(tagModel.color);

      // Type 1 gets a thin outline and text in the tag color; any other type gets a filled
      // background in that color with a light stroke.
      if (tagModel.type == 1) {

        GradientDrawable drawable = new GradientDrawable();

        drawable.setCornerRadius(SizeUtils.dp2px(2));

        drawable.setStroke(SizeUtils.dp2px(0.5f), roundColor);

        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvTag.setPadding(SizeUtils.dp2px(3),0,SizeUtils.dp2px(3),0);
        tvTag.setBackground(drawable);

        tvTag.setTextColor(roundColor);

        tvTag.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.group_mark_tag_max_width));

      } else {

        GradientDrawable drawable = Utils.getGradientDrawable(DensityUtils.dp2px(5.0f), roundColor);
        //设置灰色描边
        drawable.setStroke(SizeUtils.dp2px(1), ContextCompat.getColor(getContext(), R.color.color_f7f7f7));
        tvTag.setBackground(drawable);

        boolean isLightColor = isLightColor(roundColor);

        //浅色背景用深色文字，否则用白色文字
        tvTag.setTextColor(ContextCompat.getColor(getContext(), isLightColor ? R.color.color_666666 : R.color.white));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 判断颜色是否为淡色(亮色)
   *
   * @param color
   * @return
   */
  private boolean isLightColor(int color) {
    // Darkness is (1 − luma/255) × alpha fraction, and a color counts as light below 0.5. Opaque
    // white gives 0 (light), opaque black gives 1 (dark), and black at alpha 102 gives 0.4
    // (light).
    double transparency = Color.alpha(color) / 255d;
    //亮度
    double YUV = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);

    return (1 - YUV / 255) * transparency < 0.5;

  }
  /**
   * 解析颜色字符串，RGBA顺序转换为Android的ARGB顺序
   *
   * @param colorStr
   * @return int
   */
  private  int getColor(String colorStr) {

    try {

      // A null string skips parsing and returns 0.
      if (colorStr != null) {
        if (colorStr.startsWith("#")) {

          colorStr = colorStr.substring(1);
        } else if (colorStr.startsWith("0x")) {

          colorStr = colorStr.substring(2);
             }

        // Moves alpha to the front for Color.parseColor: "1234" becomes "44112233" and "11223344"
        // becomes "44112233"; six-digit values are left as they are.
        if (colorStr.length() == 4) {
          //#RGBA，Android中透明度放在最前面
          colorStr = "" + colorStr.charAt(3) + colorStr.charAt(3) + colorStr.charAt(0) + colorStr.charAt(0)
                  + colorStr.charAt(1) + colorStr.charAt(1) + colorStr.charAt(2) + colorStr.charAt(2);
        } else if (colorStr.length() == 8) {
          //#RRGGBBAA
          colorStr = colorStr.substring(6, 8) + colorStr.substring(0, 6);
        }
        AppLog.v("ddDDA", "#" + colorStr);
        // Lengths other than 6 or 8 digits after reordering, such as a 3-digit value, make
        // parseColor throw, which the catch turns into 0.
        return Color.parseColor("#" + colorStr);
      }
      return 0;
    } catch (Exception e) {
      return 0;
    }
  }
}
