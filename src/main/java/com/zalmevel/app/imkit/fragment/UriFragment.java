package com.zalmevel.app.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.imlib.callback.CompositeCallbackWrapper;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.toast.AppToast;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A page driven by a Uri (argument {@link #EXTRA_URI}, else the data of the activity's intent):
 * once the view and the activity exist, {@link #initFragment(Uri)} gets it. IM callbacks and Rx
 * subscriptions put in the two containers are cancelled with the view.
 */
public abstract class UriFragment extends BaseFragment {

    public static final String EXTRA_URI = "EXTRA_URI";
    private static final long DELAYED_DISMISS_MS = 300;

    protected final CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private EMobileDialog progressDialog;
    private TextView emptyView;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        if (uri == null && getArguments() != null) {
            uri = getArguments().getParcelable(EXTRA_URI);
        }
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    /** Sets the page up for the Uri; called once the view is created. */
    protected abstract void initFragment(Uri uri);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Uri pageUri = getUri();
        if (pageUri != null) {
            initFragment(pageUri);
        }
    }

    public void showMessage(String message) {
        AppToast.toastShort(message);
    }

    public void showMessage(int resId) {
        AppToast.toastShort(resId);
    }

    /** Shows the loading dialog at once. */
    public void showProgressDialogImmediately(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (progressDialog == null) {
            progressDialog = new EMobileDialog(getActivity(), EMobileDialog.PROGRESS_TYPE)
                    .showConfirmButton(false).setEMCanceledOnTouchOutside(false);
        }
        progressDialog.setContentText(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Closes the loading dialog after the delay. */
    public void dismissProgressDialog(long delayMs) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        }, delayMs);
    }

    /** Closes the loading dialog after a short delay, so a fast answer does not flash it. */
    public void dismissDelayProgressDialog() {
        dismissProgressDialog(DELAYED_DISMISS_MS);
    }

    private void dismissNow() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone
            }
        }
    }

    /** Replaces the page content with the "no data" hint. */
    public void showEmptyPage() {
        View root = getView();
        if (!(root instanceof ViewGroup) || getContext() == null) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) != emptyView) {
                group.getChildAt(i).setVisibility(View.GONE);
            }
        }
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(getString(com.zalmevel.app.imkit.R.string.et_no_data));
            group.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        dismissNow();
        progressDialog = null;
        emptyView = null;
        compositeCallbackWrapper.cancelAll();
        compositeDisposable.clear();
        super.onDestroyView();
    }
}
