package com.zalmevel.app.businesskit.activity;

import com.zalmevel.app.basekit.tempStorage.CommonTempStorage;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.BarUtils;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.basekit.util.BaseThemeUtils;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.callback.CompositeCallbackWrapper;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.toast.AppToast;

/**
 * Base of the business pages (chat, settings, team switch). Adds to {@link BaseFragment}: the
 * page view ({@link #baseView}) with a status-bar spacer ({@link #statusView}, shown when the page
 * draws its own top bar on a screen without one, as in the pad panes), the theme, the logged-in
 * user, IM requests that are cancelled with the page, a delayed progress dialog and toasts.
 */
public abstract class PBaseFragment extends BaseFragment {

    private static final int PROGRESS_DELAY_MILLIS = 500;

    protected final String TAG = getClass().getSimpleName();

    /** The whole page view: the status-bar spacer above the page. */
    protected View baseView;
    /** Spacer of status-bar height above the page's own top bar. */
    protected View statusView;
    protected BaseThemeUtils themeUtils;
    /** Values this page leaves for the pages it opens. */
    protected CommonTempStorage commonTempStorage = CommonTempStorage.getInstance();
    /** IM requests of this page; they are cancelled when the page goes. */
    protected CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();
    /** Whether the hosting screen runs as an activity of its own (false: a pane of the pad layout). */
    protected boolean mIsActivityMode = true;
    protected String mLoginUserCid;
    protected String mLoginUserUid;

    private ProgressDialogManager progressDialogManager;
    private boolean padCompat;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        themeUtils = new BaseThemeUtils(context);
        mLoginUserCid = LoginClient.getLoginCid();
        mLoginUserUid = LoginClient.getLoginUid();
        FragmentActivity activity = getActivity();
        mIsActivityMode = !(activity instanceof BaseUIActivity) || ((BaseUIActivity) activity).isActivityLaunchMode();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        if (content == null) {
            return null;
        }
        LinearLayout frame = new LinearLayout(inflater.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        statusView = new View(inflater.getContext());
        statusView.setVisibility(View.GONE);
        frame.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        baseView = frame;
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateStatusViewAndTopBar();
    }

    /**
     * Shows the status-bar spacer when the page's own top bar sits at the top of a pad pane and
     * themes the top bar.
     */
    protected void updateStatusViewAndTopBar() {
        TopBar topBar = getTopBar();
        if (topBar != null && showFragTopBar() && themeUtils != null) {
            topBar.setBackgroundColor(themeUtils.getTopBarColor());
            topBar.setTitleTextColorInt(themeUtils.getTopBarTextColor());
            if (getContext() != null) {
                topBar.setBackImageDrawable(themeUtils.getActionBackIcon(getContext()));
            }
        }
        if (statusView == null) {
            return;
        }
        boolean show = padCompat && !mIsActivityMode && showFragTopBar();
        if (show) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            params.height = BarUtils.getStatusBarHeight();
            statusView.setLayoutParams(params);
            if (themeUtils != null) {
                statusView.setBackgroundColor(themeUtils.getStatusBarColor());
            }
        }
        statusView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the page adapts itself to the pad layout (status-bar spacer in a pane).
     */
    public void setPadCompat(boolean padCompat) {
        this.padCompat = padCompat;
        setRightShow(padCompat && !mIsActivityMode);
        updateStatusViewAndTopBar();
    }

    /**
     * Hides the status-bar spacer (the page is shown below another bar).
     */
    public void updateHeightWithoutStatusView() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * @return the unread count for the back button: "" for none, "99+" above 99
     */
    public String showLeftBackUnreadView(int num) {
        if (num <= 0) {
            return "";
        }
        return num > 99 ? "99+" : String.valueOf(num);
    }

    /**
     * Shows the progress dialog when the work takes longer than half a second.
     */
    public void showDelayProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialogManager == null) {
            progressDialogManager = new ProgressDialogManager(getActivity());
        }
        progressDialogManager.showProgressDialog("", PROGRESS_DELAY_MILLIS);
    }

    public void dismissDelayProgressDialog() {
        if (progressDialogManager != null) {
            progressDialogManager.dismissProgressDialog();
        }
    }

    public void showMessage(String message) {
        AppToast.toastShort(message);
    }

    @Override
    public void onDestroy() {
        compositeCallbackWrapper.cancelAll();
        dismissDelayProgressDialog();
        super.onDestroy();
    }
}
