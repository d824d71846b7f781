/*
 * Builds a portrait-locked base screen: it sets a shared container layout and fills that layout's
 * base_content LinearLayout with subclass layouts chosen by the abstract id getters. onCreate does
 * all the work in one pass. First it stores the subclass name in the static logTag. A header id of
 * 0 then runs the white status-bar setup on API 19+, which tries two vendor-specific reflection
 * routes and then platform flags, and afterwards inflates the body layout. A positive header id
 * inflates that layout instead. The content layout is added last, so it sits below any header or
 * body in baseContent.
 */
package com.jaltenia.sdk.mobilecert.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.jaltenia.sdk.mobilecert.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it; each onCreate overwrites it with the subclass name, so
     * it holds the name of whichever subclass was created most recently.
     */
    public static String logTag = BaseActivity.class.getSimpleName();
    public Context context;
    public LayoutInflater layoutInflater;
    public LinearLayout baseContent;

    /**
     * Set from LayoutInflater.inflate with a non-null root, which attaches the layout and returns
     * that root, so this refers to baseContent rather than the inflated child; it stays null when
     * the header id is negative.
     */
    public View inflatedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The container must be set before base_content is looked up below, otherwise baseContent
        // would be null and the subclass layouts would not be attached.
        setContentView(R.layout.lib_base_activity_layout);
        logTag = this.getClass().getSimpleName();
        context = this;
        layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        baseContent = this.findViewById(R.id.base_content);

        // Branch on the header id: 0 styles the status and navigation bars and inflates
        // getBodyLayoutId(); any id of 1 or more is inflated as the header; a negative id adds
        // nothing here.
        if (getHeaderLayoutId() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                /**
                 * 1. XiaoMi
                 */
                boolean MIUISetStatusBarLightMode = false;
                // Labeled block so the platform fallback can jump past step 4 with break setStatus
                // when neither vendor route worked.
                setStatus: {
                    try {
                        // Looked up first so that on devices without this class the
                        // ClassNotFoundException fires before any window flag is touched, leaving
                        // the window unchanged for the next route.
                        Class<?> clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                        final Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        Class<?> layoutParams = getWindow().getClass();
                        // For a static field the argument to getInt is ignored; this reads the int
                        // constant of that name from the vendor class.
                        int darkModeFlag = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(clazz);
                        Method extraFlagField = layoutParams.getMethod("setExtraFlags", int.class, int.class);
                        extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
                        MIUISetStatusBarLightMode = true;
                    } catch (Exception e) {
                        MIUISetStatusBarLightMode = false;
                    }

                    /**
                     * 2.FlyMe
                     */
                    if (!MIUISetStatusBarLightMode) {
                        boolean FlyMeSetStatusBarLightMode = false;
                        try {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            // Both fields are looked up as declared members of the platform
                            // LayoutParams class; where they do not exist, NoSuchFieldException
                            // lands in the catch and the platform route runs next.
                            Field definField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                            Field valueField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                            definField.setAccessible(true);
                            valueField.setAccessible(true);
                            int value = definField.getInt(null);
                            int flag = valueField.getInt(lp);
                            // OR-ing keeps the bits already in the vendor field while adding the
                            // constant read above; setAttributes is then called so the window
                            // picks up the changed lp.
                            flag |= value;
                            valueField.setInt(lp, flag);
                            getWindow().setAttributes(lp);
                            FlyMeSetStatusBarLightMode = true;
                        } catch (Exception e) {
                            FlyMeSetStatusBarLightMode = false;
                        }

                        /**
                         * 3.Google
                         */
                        if (!FlyMeSetStatusBarLightMode) {
                            // Only API 23+ is handled on this route; on API 19 to 22 nothing is
                            // changed here and the break below still skips step 4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                // LAYOUT_FULLSCREEN lets content draw under the status bar, so the
                                // first child of the content frame, the container set by
                                // setContentView, is made to fit system windows and insets are
                                // re-requested so that setting takes effect.
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                                getWindow().setStatusBarColor(Color.WHITE);

                                final ViewGroup viewGroup = getWindow().findViewById(android.R.id.content);
                                View mChildView = viewGroup.getChildAt(0);
                                if (mChildView != null) {
                                    mChildView.setFitsSystemWindows(true);
                                    ViewCompat.requestApplyInsets(mChildView);
                                }
                            }
                            // 厂商方式均未生效时跳过第 4 步
                            break setStatus;
                        }
                    }
                    /**
                     * 4.CustomView
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0版本以上
                        // Reached only after a vendor route succeeded, since the platform route
                        // breaks out of the block; on API 21+ the status bar is simply painted
                        // white.
                        getWindow().setStatusBarColor(Color.WHITE);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().setStatusBarColor(Color.WHITE);
                            getWindow().getDecorView().setSystemUiVisibility(0);
                            final View contentView = ((ViewGroup) getWindow().findViewById(android.R.id.content)).getChildAt(0);
                            if (contentView != null) {
                                contentView.setFitsSystemWindows(false);
                                ViewCompat.requestApplyInsets(contentView);
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 5.0以下，4.4以上版本
                            // On API 19 and 20 the status bar is made translucent, a white view of
                            // status-bar height is placed at the top of the decor view, and the
                            // content is pushed down by the same height.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            ViewGroup contentView = getWindow().findViewById(android.R.id.content);
                            View mChildView = contentView.getChildAt(0);
                            // getIdentifier returns 0 when the dimen is absent, so the height
                            // stays 0, the added view has no height and the margin below is
                            // unchanged; a 24dp height on a density-3 screen gives 72 px.
                            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = 0;
                            if (statusBarHeightId > 0) {
                                statusBarHeight = getResources().getDimensionPixelOffset(statusBarHeightId);
                            }
                            ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
                            // The tag lets a repeat run find and remove the view added earlier, so
                            // only one such status-bar view stays in the decor.
                            View hasOne = rootView.findViewWithTag("statusBarView");
                            if (hasOne != null) {
                                rootView.removeView(hasOne);
                            }
                            rootView = (ViewGroup) this.getWindow().getDecorView();

                            //向根布局添加View
                            View statusBarView = new View(this);
                            //指定View的宽和高，宽是全屏，高度就是上面方法获取的
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                            // TOP gravity pins the view to the top edge of the decor, over the
                            // area the translucent status bar leaves uncovered.
                            lp.gravity = Gravity.TOP;
                            statusBarView.setLayoutParams(lp);
                            //指定View的背景颜色
                            statusBarView.setBackgroundColor(Color.WHITE);
                            statusBarView.setTag("statusBarView");
                            //添加View到根布局
                            rootView.addView(statusBarView);

                            //为mChildView设置边距,
                            if (mChildView != null && !"marginAdded".equals(mChildView.getTag())) {
                                // The marginAdded tag stops the height being added twice: with 72
                                // px and a margin of 0, the first run sets 72 and later runs skip
                                // instead of reaching 144.
                                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                                p.topMargin += statusBarHeight;
                                mChildView.setLayoutParams(p);
                                mChildView.setTag("marginAdded");
                            }

                            if (mChildView != null) {
                                mChildView.setFitsSystemWindows(false);
                            }

                            // 存在 ActionBar 时，为内容区域留出 ActionBar 的高度
                            if (findViewById(getResources().getIdentifier("action_bar", "id", getPackageName())) != null) {
                                // Runs only when a view with id action_bar exists in the app
                                // package; the theme's actionBarSize is converted to pixels and
                                // set as the content frame's top padding, replacing any padding it
                                // had.
                                TypedValue tv = new TypedValue(); //获取ActionBar的高度，用来设置父根布局的高度
                                if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                                    int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                                    ViewGroup viewGroup = getWindow().findViewById(android.R.id.content);
                                    viewGroup.setPadding(0, actionBarHeight, 0, 0);
                                }
                            }
                        }
                    }
                }
            }

            // Sits outside the API check, so it runs for every header-0 screen, including when
            // step 4 was skipped.
            getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
            // The body is attached to baseContent before the content layout, so it appears above
            // it.
            inflatedView = layoutInflater.inflate(getBodyLayoutId(), baseContent);
        } else if (getHeaderLayoutId() > -1) {
            inflatedView = layoutInflater.inflate(getHeaderLayoutId(), baseContent);
        }
        // Checked apart from the header branch, so any non-negative content id is added in every
        // case, after any header or body.
        if (this.getContentLayoutId() > -1) {
            layoutInflater.inflate(this.getContentLayoutId(), baseContent);
        }
    }

    /**
     * Layout appended to baseContent last; a negative value adds none.
     */
    public abstract int getContentLayoutId();

    /**
     * @return 0 设置状态栏并加载 getBodyLayoutId() 布局，大于 0 时加载该布局作为头部，
     * 其他值不加载头部
     */
    public abstract int getHeaderLayoutId();

    /**
     * Default of 0; it is read only when getHeaderLayoutId() returns 0.
     */
    public int getBodyLayoutId() {
        return 0;
    }

}
