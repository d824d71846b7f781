package com.zalmevel.app.basekit.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.util.R;

/**
 * Base of the app's pages. The view is the layout of {@link #getLayoutId()}; with
 * {@link #showFragTopBar()} it sits below a top bar of the page's own, else
 * {@link #getTopBar()} is the hosting screen's top bar where the screen lends it.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;

    /** True when the page fills its own screen rather than a pane of the split layout. */
    protected boolean mIsActivityMode;

    private TopBar mTopBar;
    private boolean mRightShow;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        mIsActivityMode = !(mActivity instanceof BaseUIActivity) || ((BaseUIActivity) mActivity).isActivityLaunchMode();
    }

    /**
     * @return the page's layout, 0 for an empty page
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Whether the page shows a top bar of its own.
     */
    protected boolean showFragTopBar() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (!showFragTopBar()) {
            return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
        }
        View frame = inflater.inflate(R.layout.basekit_base_layout, container, false);
        if (layoutId != 0) {
            inflater.inflate(layoutId, (ViewGroup) frame.findViewById(R.id.content_view), true);
        }
        mTopBar = frame.findViewById(R.id.basekit_top_bar);
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTopBar = null;
    }

    /**
     * @return the page's own top bar, else the hosting screen's if it lends it (else null)
     */
    public TopBar getTopBar() {
        if (mTopBar != null) {
            return mTopBar;
        }
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).lendsTopBar()) {
            return ((BaseActivity) getActivity()).getTopBar();
        }
        return null;
    }

    /**
     * Marks the page as shown in the right pane of the split layout, where back closes the page
     * rather than the screen.
     */
    public void setRightShow(boolean rightShow) {
        this.mRightShow = rightShow;
    }

    /**
     * Back pressed on this page: closes the page in the right pane, else the hosting screen.
     *
     * @return true when the back press was handled
     */
    public boolean onBackClick() {
        if (getActivity() == null) {
            return false;
        }
        finish();
        return true;
    }

    /**
     * Closes the page in the right pane or laid over the screen's content (opened for a result),
     * else the hosting screen.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mRightShow && isAdded()) {
            FragmentManager manager = getParentFragmentManager();
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        } else if (getId() == android.R.id.content && isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Ties an Rx subscription to this page: it is disposed at the matching lifecycle event.
     */
    public <T> AutoDisposeConverter<T> autoBindLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    /** The buttons of the error page that {@link #showNetWorkErrorPage} shows. */
    public interface OnNetWorkErrorCallBack {
        /** "Show the reason": fill in the reason view, which is then shown. */
        void onClickWatchReason(TextView reasonTxtView);

        void onClickEnterAgain();

        /** "Load again": the error page is already removed. */
        void onClickLoadAgain();

        void onClickNetworkDiagnostics();
    }

    private View mNetWorkErrorPage;

    /**
     * Covers the page's content with an error page.
     *
     * @param showWatchReason whether the "show the reason" button is offered
     * @param canLoadAgain    "load again" (true) or "enter again" (false)
     */
    public void showNetWorkErrorPage(boolean showWatchReason, boolean canLoadAgain, final OnNetWorkErrorCallBack callBack) {
        View root = getView();
        if (root == null) {
            return;
        }
        View content = root.findViewById(R.id.content_view);
        ViewGroup container = content instanceof ViewGroup ? (ViewGroup) content : root instanceof ViewGroup ? (ViewGroup) root : null;
        if (container == null) {
            return;
        }
        hideNetWorkErrorPage();
        final View page = LayoutInflater.from(container.getContext()).inflate(R.layout.basekit_network_error_page, container, false);
        final TextView reason = page.findViewById(R.id.network_error_reason);
        View watchReason = page.findViewById(R.id.network_error_watch_reason);
        watchReason.setVisibility(showWatchReason ? View.VISIBLE : View.GONE);
        watchReason.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onClickWatchReason(reason);
            }
            reason.setVisibility(View.VISIBLE);
        });
        View loadAgain = page.findViewById(R.id.network_error_load_again);
        loadAgain.setVisibility(canLoadAgain ? View.VISIBLE : View.GONE);
        loadAgain.setOnClickListener(v -> {
            hideNetWorkErrorPage();
            if (callBack != null) {
                callBack.onClickLoadAgain();
            }
        });
        View enterAgain = page.findViewById(R.id.network_error_enter_again);
        enterAgain.setVisibility(canLoadAgain ? View.GONE : View.VISIBLE);
        enterAgain.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onClickEnterAgain();
            }
        });
        page.findViewById(R.id.network_error_diagnostics).setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onClickNetworkDiagnostics();
            }
        });
        container.addView(page);
        mNetWorkErrorPage = page;
    }

    public void hideNetWorkErrorPage() {
        if (mNetWorkErrorPage != null && mNetWorkErrorPage.getParent() instanceof ViewGroup) {
            ((ViewGroup) mNetWorkErrorPage.getParent()).removeView(mNetWorkErrorPage);
        }
        mNetWorkErrorPage = null;
    }
}
