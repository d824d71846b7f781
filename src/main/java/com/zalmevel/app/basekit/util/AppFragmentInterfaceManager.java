package com.zalmevel.app.basekit.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.log.AppLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pages opened "for a result" inside the current screen (the pad layout opens pages as panes,
 * not as activities): the page is laid over the screen's content, and what it hands back with
 * {@link #setFragmentResult} goes to the {@link IFragmentInterface} it was opened with.
 */
public class AppFragmentInterfaceManager {

    private static final String TAG = "AppFragmentInterface";

    private final Map<Fragment, IFragmentInterface> mCallbacks = new WeakHashMap<>();

    private AppFragmentInterfaceManager() {
    }

    private static class Holder {
        private static final AppFragmentInterfaceManager INSTANCE = new AppFragmentInterfaceManager();
    }

    public static AppFragmentInterfaceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Shows {@code fragment} over the content of {@code activity} (back closes it) and keeps
     * {@code callback} for its result.
     */
    public void startFragmentForResult(Activity activity, Fragment fragment, IFragmentInterface callback) {
        if (!(activity instanceof FragmentActivity) || fragment == null) {
            AppLog.e(TAG, "cannot open " + fragment + " in " + activity);
            return;
        }
        if (callback != null) {
            mCallbacks.put(fragment, callback);
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Hands {@code bundle} to the callback that {@code fragment} was opened with; the page stays.
     */
    public void setFragmentResult(Fragment fragment, Bundle bundle) {
        IFragmentInterface callback = mCallbacks.remove(fragment);
        if (callback != null) {
            callback.onFragmentResult(bundle);
        }
    }

    /**
     * Hands {@code bundle} back as {@link #setFragmentResult} does, then closes the page.
     */
    public void setFragmentResultWithFinish(Fragment fragment, Bundle bundle) {
        setFragmentResult(fragment, bundle);
        if (fragment != null && fragment.isAdded()) {
            fragment.getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Forgets every pending callback.
     */
    public void removeAll() {
        mCallbacks.clear();
    }

    public interface IFragmentInterface {
        void onFragmentResult(Bundle bundle);
    }
}
