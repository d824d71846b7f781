/*
 * Shows a text with a row of tags (bordered labels and an icon) placed just after the end of the
 * text's last line. The FrameLayout stacks a TextView and a horizontal LinearLayout over it.
 * setText stores the text and registers a global-layout listener on the TextView. Once the
 * TextView has a layout, setMoreViewPosition either moves the tag row to the end of the last line
 * or, when the row would overflow the width, breaks the last two characters onto a new line and
 * sets the text again. Each tag kind carries a string tag, so setting it again replaces the
 * previous view of that kind.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.listener.onDoubleTapListener;

import java.lang.reflect.Field;

public class AppendViewTextView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView tv;//文本控件

    private LinearLayout linearLayout; //标签容器
    private FrameLayout.LayoutParams paramsLinaerLayout; //标签容器的布局参数
    /**
     * Gap in pixels (5dp) used both as the text's top margin and between the end of the text and
     * the tag row.
     */
    private  int space;
    /**
     * Extra downward offset (4dp) added when the tag row is centred vertically on the last line.
     */
    private  int special;

    private String text; //文本


    public AppendViewTextView(Context context) {

        super(context);

        init();
    }

    public AppendViewTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public AppendViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }


    private void init() {

        space = SizeUtils.dp2px(5);

        special =SizeUtils.dp2px(4);

        tv = new TextView(getContext());

        //设置字体大小
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        //设置行间距
        tv.setLineSpacing(1, 1);

        tv.setIncludeFontPadding(false);

        // Goes through setTextColor, which writes to tv, so tv must already exist at this point.
        setTextColor(Color.parseColor("#333333"));

        //垂直居中
        tv.setGravity(Gravity.CENTER_VERTICAL);

        if (linearLayout != null ){

            linearLayout.removeAllViews();
        }

        linearLayout = new LinearLayout(getContext());

        linearLayout.setOrientation(LinearLayout.HORIZONTAL); //设置水平方向

        linearLayout.setGravity(Gravity.CENTER_VERTICAL); //垂直居中

        paramsLinaerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(paramsLinaerLayout);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The text is shifted down by space; the tag row's top margin is computed separately in
        // setMoreViewPosition.
        params.topMargin = space;

        //给父容器添加子布局
        addView(tv, params);
        // The tag row is added after tv, so it is drawn over it, and it keeps paramsLinaerLayout
        // so later margin changes move it.
        addView(linearLayout);
    }
    //文字布局变化
    @Override
    public void onGlobalLayout() {

        setMoreViewPosition();

        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * 根据最后一行文字的位置放置标签容器
     */
    private void setMoreViewPosition() {

        Layout layout = tv.getLayout();

        // tv has no Layout before its first layout pass; positioning is then left to the listener
        // registered by setText.
        if (layout == null) {

            return;
        }

        int num = layout.getLineCount() - 1;

        float width = layout.getLineWidth(num); //最后一行宽度

        int startPos = layout.getLineEnd(num); //最后一行结束字符索引

        //最后一行放不下标签时，把最后两个字符换到新的一行
        if (width + linearLayout.getMeasuredWidth() + space - (getWidth() - getPaddingEnd() -
                getPaddingStart()) > 0  && text.length() > 2) {

            // Inserts a break before the final two characters, e.g. "abcdef" becomes "abcd\nef",
            // which leaves the last line short enough for the tags.
            text = text.subSequence(0, text.length() - 2) + "\n"
                    + text.subSequence(text.length() - 2, text.length());

            setText(text);

        } else {

            // Average line height: for example a 120px layout with 3 lines gives 40px.
            int mHeight = layout.getHeight() / layout.getLineCount(); //单行高度

            //获得文字尾部水平位置
            int startX = (int) layout.getSecondaryHorizontal(startPos);

            //距离左侧
            paramsLinaerLayout.setMarginStart(startX + space);

            //距离顶部
            paramsLinaerLayout.topMargin = layout.getHeight() - tv.getPaddingBottom() - mHeight / 2
                    - linearLayout.getHeight() / 2 + special;

            // Setting the params again is what makes the new margins take effect.
            linearLayout.setLayoutParams(paramsLinaerLayout);
        }
    }

    //更改文本
    public void setText(final String text) {

        this.text = text;
        tv.setText(text);

        tv.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);

        // Positioning needs tv's Layout for the new text, which exists only after layout, hence
        // the listener instead of an immediate call.
        tv.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    //设置文本颜色
    public void setTextColor(int txtColor) {

        tv.setTextColor(txtColor);
    }

    /**
     * 移除标签容器中带有指定tag的子view
     */
    private void filterExsitViews(String tag){

        // Removes only the first child whose tag matches; tag must be non-null. Because every
        // setter calls this before adding, at most one view per tag normally remains.
        if (linearLayout != null && linearLayout.getChildCount() > 0) {

            View childView = null;

            for (int i = 0, count = linearLayout.getChildCount(); i < count; i++) {

                View child = linearLayout.getChildAt(i);

                if (child != null && tag.equals(child.getTag())) {
                    childView = child;
                    break;
                }
            }

            //找到则移除
            if (childView != null) {
                linearLayout.removeView(childView);
            }

        }


    }

    /**
     *设置标签，类型1
     *@param txt 显示文本内容 @param color 颜色
     */
    public void setTag1View(String txt, int color) {

        //移除相同的tag标签
        filterExsitViews("123_1");

        RoundTextView tagTv = new RoundTextView(getContext());
        //设置标签对象
        tagTv.setTag("123_1");

        tagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.group_mark_text_size));

        //显示一行
        tagTv.setSingleLine();
        //圆角半径
        tagTv.getDelegate().setCornerRadius(2);

        //设置描边的宽度
        setStrokeWidth(tagTv.getDelegate(), SizeUtils.dp2px(0.5f), 1);
        //左上右下
        tagTv.setPaddingRelative(SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f), SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f));
        //垂直居中
        tagTv.setGravity(Gravity.CENTER_VERTICAL);
        tagTv.getDelegate().setStrokeColor(color);
        tagTv.setTextColor(color);
        tagTv.setText(txt);

        LinearLayout.LayoutParams childParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        childParams.topMargin = SizeUtils.dp2px(4);

        childParams.bottomMargin = SizeUtils.dp2px(4);

        childParams.gravity = Gravity.CENTER_VERTICAL;
        //已有标签时加左边距
        if (linearLayout.getChildCount() > 0) {
            childParams.setMarginStart(SizeUtils.dp2px(5));
        }

        tagTv.setLayoutParams(childParams);

        linearLayout.addView(tagTv);


        if (tv != null) {
            // Setting the current text again re-registers the layout listener, so the row is
            // repositioned once its new width is measured.
            setText(text);
        }
        // Runs at once with whatever Layout tv already has and returns early if there is none;
        // requestLayout then asks for a new pass.
        setMoreViewPosition();

        requestLayout();
    }

    /**
     * Same as setTag1View with tag "123_2", but it relies only on the layout listener from setText
     * for repositioning.
     */
    public void setTag2View(String txt, int color) {

        filterExsitViews("123_2");

        RoundTextView tagTv = new RoundTextView(getContext());

        tagTv.setTag("123_2");

        tagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.group_mark_text_size));

        tagTv.setSingleLine();

        tagTv.getDelegate().setCornerRadius(2);

        setStrokeWidth(tagTv.getDelegate(), SizeUtils.dp2px(0.5f), 1);

        tagTv.setPaddingRelative(SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f), SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f));

        tagTv.setGravity(Gravity.CENTER_VERTICAL);

        tagTv.getDelegate().setStrokeColor(color);

        tagTv.setTextColor(color);

        tagTv.setText(txt);

        LinearLayout.LayoutParams childParams =

                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,

                        ViewGroup.LayoutParams.WRAP_CONTENT);

        childParams.topMargin = SizeUtils.dp2px(4);

        childParams.bottomMargin = SizeUtils.dp2px(4);

        childParams.gravity = Gravity.CENTER_VERTICAL;

        if (linearLayout.getChildCount() > 0) {

            childParams.setMarginStart(SizeUtils.dp2px(5));
        }

        tagTv.setLayoutParams(childParams);
        linearLayout.addView(tagTv);

        if (tv != null) {

            setText(text);
        }
    }

    /**
     * 设置话题状态图标
     * @param drawableId
     */
    public void setTopicStatusViews (int drawableId){
        // Adds a 9dp top-aligned icon tagged "123_3"; no setText follows, so the row is not
        // repositioned by this call alone.
        filterExsitViews("123_3");

        ImageView iv  = new ImageView(getContext());

        iv.setTag("123_3");

        LinearLayout.LayoutParams lparms =new LinearLayout.LayoutParams(SizeUtils.dp2px(9),SizeUtils.dp2px(9));

        lparms.setMarginStart(SizeUtils.dp2px(1));

        lparms.topMargin = SizeUtils.dp2px(2);
        lparms.gravity = Gravity.TOP;

        iv.setImageResource(drawableId);

        iv.setLayoutParams(lparms);

        linearLayout.addView(iv);

    }



    /**
     * 删除类型3标签
     */
    public void removeTag3View() {
        // Removes the label added by setTag3View, which uses the same "123_4" tag.
        filterExsitViews("123_4");
    }



    /**
     * 设置类型3标签
     *
     * @param txt
     * @param color
     */
    public void setTag3View(String txt, int color) {
        // Like the other label setters, but the text is ellipsized at the end and capped at
        // group_mark_max_width.
        filterExsitViews("123_4");

        RoundTextView tagTv = new RoundTextView(getContext());

        tagTv.setTag("123_4");

        tagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.group_mark_text_size));

        tagTv.setSingleLine();

        //超出最大宽度时末尾省略
        tagTv.setEllipsize(TextUtils.TruncateAt.END);

        tagTv.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.group_mark_max_width));

        tagTv.getDelegate().setCornerRadius(2);

        setStrokeWidth(tagTv.getDelegate(), SizeUtils.dp2px(0.5f), 1);

        tagTv.setPaddingRelative(SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f), SizeUtils.dp2px(4), SizeUtils.dp2px(0.6f));

        tagTv.setGravity(Gravity.CENTER_VERTICAL);

        tagTv.getDelegate().setStrokeColor(color);

        tagTv.setTextColor(color);

        tagTv.setText(txt);

        LinearLayout.LayoutParams childParams =

                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        childParams.topMargin = SizeUtils.dp2px(4);

        childParams.bottomMargin = SizeUtils.dp2px(4);

        childParams.gravity = Gravity.CENTER_VERTICAL;

        if (linearLayout.getChildCount() > 0) {

            childParams.setMarginStart(SizeUtils.dp2px(5));
        }

        tagTv.setLayoutParams(childParams);
        linearLayout.addView(tagTv);

        if (tv != null) {
            setText(text);
        }

    }

    /**
     * 通过反射设置描边宽度，失败时使用默认值
     */
    public void setStrokeWidth(RoundViewDelegate delegate, int width, int defaultSolid) {

        try {

            // Writes the delegate's strokeWidth field directly with a pixel value, bypassing its
            // setter.
            Field field = delegate.getClass().getDeclaredField("strokeWidth");

            field.setAccessible(true);

            field.set(delegate, width);

            // Because the field was set behind the setter, the background is rebuilt here so the
            // new width is drawn.
            delegate.setBgSelector();

        } catch (Exception e) {

            // Any failure, such as a missing field or denied access, falls back to the public
            // setter with defaultSolid.
            delegate.setStrokeWidth(defaultSolid);
        }
    }

    /**
     * Returns the last text given to setText, including any line break inserted by
     * setMoreViewPosition.
     */
    public String getNameTxt() {

        return text;
    }


/**
 * The onDoubleTapListener is installed as tv's ordinary click listener.
 */
public void setTvOnClickListener(onDoubleTapListener onClickListener) {
   if (tv != null ){
       tv.setOnClickListener( onClickListener);
   }


}
    public TextView getTv() {

        return tv;
    }


    /**
     * 清除所有标签和文字
     */
    public void clearAllViews(){

        if (linearLayout != null) {

            //清除所有标签
            linearLayout.removeAllViews();

        }

            if (tv != null ){
                //清除文字
                tv.setText("");
            }

    }

    /**
     * Only the tags are removed; the text and the row's current margins stay as they are.
     */
    public void clearTagViews() {
        //清除所有标签
        if (linearLayout != null && linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
    }
}
