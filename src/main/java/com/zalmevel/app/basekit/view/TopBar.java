/*
 * Custom title bar that inflates a fixed layout once and keeps references to its parts. Setters
 * fill or hide those parts and return the bar, so calls chain. Each button's click goes through
 * dispatch to the single ToolBarClickListener with a Type naming the button. The exception is the
 * left area: while defaultBack is true, it calls onBackPressed on the activity found by unwrapping
 * the view's context. backgroundColor mirrors the last colour set so it can be read back as text.
 * Sub title work is shared with a TopBarHelper that is built from views of the same layout.
 */
package com.zalmevel.app.basekit.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.app.basekit.bean.RightMenu;
import com.zalmevel.app.util.R;

/**
 * The title bar of the base screens: back button (with an unread count and a close button),
 * title and sub title with chat icons, and on the right three icon buttons, a text button, the
 * video meeting and "mark unread" buttons. Clicks go to the {@link ToolBarClickListener}; with
 * the default back on (the default) the back button goes back in the hosting activity.
 */
public class TopBar extends FrameLayout {

    /**
     * Each value names the button whose click is reported. LEFT_TYPE is reported only when the
     * default back is off.
     */
    public enum Type {
        LEFT_TYPE, LEFT_TYPE_BACK_CLOSE, RIGHT_TYPE_1, RIGHT_TYPE_2, RIGHT_TYPE_3, RIGHT_TEXT_1,
        RIGHT_TYPE_VIDEOMEETING, RIGHT_MESSAGE_REMARK_UNREAD
    }

    public interface ToolBarClickListener {
        void onClick(View view, Type type);
    }

    private View leftView;
    private ImageView backView;
    private TextView backNumText;
    private ImageView backCloseView;
    private TextView titleView;
    private TextView subTitleView;
    private ViewGroup subViewContainer;
    private View rightView;
    private ImageView right1View;
    private ImageView right2View;
    private ImageView right3View;
    private TextView rightText1View;
    private ImageView messageMarkUnRead;
    private TopBarHelper topBarHelper;

    private ToolBarClickListener toolBarClickListener;
    /**
     * Read on every left click, not only at setup, so changing it later takes effect on the next
     * click.
     */
    private boolean defaultBack = true;
    private boolean hasMemberCount;
    /**
     * Kept in step by the setBackgroundColor override so getBackgroundColor can report it. The
     * constructor applies it, so a new bar starts white.
     */
    private int backgroundColor = Color.WHITE;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.basekit_top_bar, this, true);
        leftView = findViewById(R.id.basekit_top_bar_left);
        backView = findViewById(R.id.basekit_top_bar_back);
        backNumText = findViewById(R.id.basekit_top_bar_back_num);
        backCloseView = findViewById(R.id.basekit_top_bar_back_close);
        titleView = findViewById(R.id.basekit_top_bar_title);
        subTitleView = findViewById(R.id.basekit_top_bar_sub_title);
        subViewContainer = findViewById(R.id.basekit_top_bar_sub_view);
        rightView = findViewById(R.id.basekit_top_bar_right);
        right1View = findViewById(R.id.basekit_top_bar_right1);
        right2View = findViewById(R.id.basekit_top_bar_right2);
        right3View = findViewById(R.id.basekit_top_bar_right3);
        rightText1View = findViewById(R.id.basekit_top_bar_right_text1);
        messageMarkUnRead = findViewById(R.id.basekit_top_bar_mark_unread);
        ImageView videoMeetingView = findViewById(R.id.ivVideoMeeting);
        topBarHelper = new TopBarHelper(titleView, subTitleView, findViewById(R.id.basekit_top_bar_sub_layout),
                (ImageView) findViewById(R.id.ivSecret), videoMeetingView);

        // The listener sits on the whole left container. With the default back on, the listener
        // never hears LEFT_TYPE, and nothing happens if no activity is found.
        leftView.setOnClickListener(v -> {
            if (defaultBack) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            } else {
                dispatch(v, Type.LEFT_TYPE);
            }
        });
        // The close button always goes to the listener, whatever defaultBack says.
        backCloseView.setOnClickListener(v -> dispatch(v, Type.LEFT_TYPE_BACK_CLOSE));
        right1View.setOnClickListener(v -> dispatch(v, Type.RIGHT_TYPE_1));
        right2View.setOnClickListener(v -> dispatch(v, Type.RIGHT_TYPE_2));
        right3View.setOnClickListener(v -> dispatch(v, Type.RIGHT_TYPE_3));
        rightText1View.setOnClickListener(v -> dispatch(v, Type.RIGHT_TEXT_1));
        messageMarkUnRead.setOnClickListener(v -> dispatch(v, Type.RIGHT_MESSAGE_REMARK_UNREAD));
        videoMeetingView.setOnClickListener(v -> dispatch(v, Type.RIGHT_TYPE_VIDEOMEETING));
        setBackgroundColor(backgroundColor);
    }

    /**
     * With no listener set, clicks are dropped silently.
     */
    private void dispatch(View v, Type type) {
        if (toolBarClickListener != null) {
            toolBarClickListener.onClick(v, type);
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity turns up. An activity under a theme wrapper
        // is found one step down. An application context ends the loop with null, because its base
        // context is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public TopBar setToolBarClickListener(ToolBarClickListener listener) {
        this.toolBarClickListener = listener;
        return this;
    }

    /**
     * @param defaultBack true: the back button goes back in the activity; false: it is reported
     *                    to the listener as {@link Type#LEFT_TYPE}
     */
    public TopBar setDefaultBack(boolean defaultBack) {
        this.defaultBack = defaultBack;
        return this;
    }

    public TopBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TopBar setTitle(int resId) {
        titleView.setText(resId);
        return this;
    }

    public TopBar setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        // Empty or null text hides the sub title view but does not hide the sub view container.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(subTitle)) {
            // a page may have hidden the sub title row while it had nothing to show
            topBarHelper.setSubTitleLayoutVisible(VISIBLE);
        }
        return this;
    }

    /**
     * Shows a custom view in place of the sub title text.
     */
    public void setSubView(View view) {
        subViewContainer.removeAllViews();
        if (view != null) {
            // A view that already has a parent cannot be added again, so it is detached from its
            // old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            subViewContainer.addView(view);
            subViewContainer.setVisibility(VISIBLE);
            subTitleView.setVisibility(GONE);
        } else {
            // A null view hides only the container; the sub title text stays hidden until
            // setSubTitle is called with text.
            subViewContainer.setVisibility(GONE);
        }
    }

    public void setTitleClick(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setSubTitleClick(OnClickListener listener) {
        subTitleView.setOnClickListener(listener);
    }

    /**
     * Colours only the texts, including the back count. Icons keep their colour until
     * setColorFilterInt is used.
     */
    public TopBar setTitleTextColorInt(int color) {
        titleView.setTextColor(color);
        subTitleView.setTextColor(color);
        rightText1View.setTextColor(color);
        backNumText.setTextColor(color);
        return this;
    }

    /**
     * Tints the icons of the bar with {@code color}.
     */
    public TopBar setColorFilterInt(int color) {
        // The video meeting and mark-unread icons are not in this list and keep their own colour.
        // SRC_IN keeps each icon's shape and replaces its colour.
        for (ImageView view : new ImageView[]{backView, backCloseView, right1View, right2View, right3View}) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return this;
    }

    /**
     * @return the title colour as "#AARRGGBB"
     */
    public String getTitleColor() {
        // %08X prints the ARGB int as eight hex digits, the negative ones as unsigned. For
        // example, white (-1) gives "#FFFFFFFF" and 0x00FF0000 gives "#00FF0000".
        return String.format("#%08X", titleView.getCurrentTextColor());
    }

    /**
     * @return the background colour as "#AARRGGBB"
     */
    public String getBackgroundColor() {
        return String.format("#%08X", backgroundColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The field is stored before the view is painted so the two always match. Callers that set
        // the background through a drawable bypass this field.
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public TopBar setBackImageDrawable(Drawable drawable) {
        backView.setImageDrawable(drawable);
        return this;
    }

    public void setLeftBackViewVisible(int visibility) {
        leftView.setVisibility(visibility);
    }

    public void setBackCloseVisibility(int visibility) {
        backCloseView.setVisibility(visibility);
    }

    public void setBackNumText(String text) {
        backNumText.setText(text);
        // An empty or null text hides the count rather than showing an empty badge.
        backNumText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public TextView getBackNumtext() {
        return backNumText;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public ImageView getMessageMarkUnRead() {
        return messageMarkUnRead;
    }

    public TopBarHelper getTopBarHelper() {
        return topBarHelper;
    }

    public TopBar setRight1Drawable(int resId) {
        return setIcon(right1View, resId);
    }

    public TopBar setRight1DrawableResource(Drawable drawable) {
        right1View.setImageDrawable(drawable);
        // A null drawable hides the button, just as a resource id of 0 does in setIcon.
        right1View.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    public TopBar setRight2Drawable(int resId) {
        return setIcon(right2View, resId);
    }

    public TopBar setRight3Drawable(int resId) {
        return setIcon(right3View, resId);
    }

    private TopBar setIcon(ImageView view, int resId) {
        // A resource id of 0 clears the image as well as hiding the button, so a hidden button
        // keeps no stale icon.
        if (resId == 0) {
            view.setImageDrawable(null);
            view.setVisibility(GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(VISIBLE);
        }
        return this;
    }

    public TopBar setRightText1(String text) {
        rightText1View.setText(text);
        rightText1View.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return this;
    }

    public void setRightMenu(RightMenu rightMenu) {
        // Hiding the right area leaves the icons as they were, so showing it again later restores
        // them.
        if (rightMenu == null || !rightMenu.isRightViewVisible()) {
            rightView.setVisibility(GONE);
            return;
        }
        rightView.setVisibility(VISIBLE);
        // Only the first two icons come from the menu. The third icon and the text button keep
        // their current state.
        setRight1Drawable(rightMenu.getRight1ImageResId());
        setRight2Drawable(rightMenu.getRight2ImageResId());
    }

    /**
     * Whether the title ends with a member count "(n)".
     */
    public void setHasMemberCount(boolean hasMemberCount) {
        // Only stored for callers to read back through isHasMemberCount; nothing in this class
        // uses it to change the title.
        this.hasMemberCount = hasMemberCount;
    }

    public boolean isHasMemberCount() {
        return hasMemberCount;
    }
}
