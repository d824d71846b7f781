/*
 * Starts an activity for a result through a headless fragment, then matches the returned request
 * code to the callback stored for it. The constructor finds or adds an androidx fragment for a
 * FragmentActivity and a framework fragment otherwise, and startForResult goes to whichever was
 * set. Each fragment hands out its own request codes and drops a callback once its result has
 * arrived.
 */
package com.zalmevel.app.util.avoidOnResult;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts an activity for a result and hands the result to a callback, so the caller needs no
 * onActivityResult of its own. An invisible fragment in the activity receives the result.
 */
public class AvoidOnResult {
    /**
     * Also serves as the fragment tag, so a second AvoidOnResult on the same activity reuses the
     * existing fragment and its pending callbacks.
     */
    private static final String TAG = "AvoidOnResult";

    private final ResultFragment mSupportFragment;
    private final PlatformResultFragment mPlatformFragment;

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public AvoidOnResult(Activity activity) {
        if (activity instanceof FragmentActivity) {
            mSupportFragment = getSupportFragment((FragmentActivity) activity);
            mPlatformFragment = null;
        } else {
            mSupportFragment = null;
            mPlatformFragment = getPlatformFragment(activity);
        }
    }

    public void startForResult(Intent intent, Callback callback) {
        if (mSupportFragment != null) {
            mSupportFragment.startForResult(intent, callback);
        } else {
            mPlatformFragment.startForResult(intent, callback);
        }
    }

    private static ResultFragment getSupportFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment before this returns; startForResult may call
            // startActivityForResult at once, which an unattached fragment refuses.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @SuppressWarnings("deprecation")
    private static PlatformResultFragment getPlatformFragment(Activity activity) {
        android.app.FragmentManager fm = activity.getFragmentManager();
        PlatformResultFragment fragment = (PlatformResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PlatformResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // commitAllowingStateLoss only queues the transaction; running the pending
            // transactions attaches the fragment before startForResult uses it.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Request codes count up from 1 and stay below 0xFFFF, as the support library requires.
     */
    private static int nextRequestCode(SparseArray<Callback> callbacks, int last) {
        int code = last;
        do {
            // Wraps from 0xFFFF back to 1 and skips codes whose callbacks are still pending. For
            // example, last 0 gives 1, last 0xFFFE gives 0xFFFF, and last 0xFFFF gives 1, or 2 if
            // 1 is in use.
            code = code >= 0xFFFF ? 1 : code + 1;
        } while (callbacks.get(code) != null);
        return code;
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<Callback> mCallbacks = new SparseArray<>();
        private int mLastCode;

        public ResultFragment() {
            // A retained instance survives a configuration change such as rotation, so mCallbacks
            // still holds the pending callbacks when the result comes back.
            setRetainInstance(true);
        }

        void startForResult(Intent intent, Callback callback) {
            mLastCode = nextRequestCode(mCallbacks, mLastCode);
            mCallbacks.put(mLastCode, callback);
            startActivityForResult(intent, mLastCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = mCallbacks.get(requestCode);
            // Removing the entry before calling makes each callback run at most once. A code with
            // no stored callback is passed over silently.
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static class PlatformResultFragment extends android.app.Fragment {
        private final SparseArray<Callback> mCallbacks = new SparseArray<>();
        private int mLastCode;

        public PlatformResultFragment() {
            setRetainInstance(true);
        }

        void startForResult(Intent intent, Callback callback) {
            mLastCode = nextRequestCode(mCallbacks, mLastCode);
            mCallbacks.put(mLastCode, callback);
            startActivityForResult(intent, mLastCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Same lookup and removal as ResultFragment, for activities that are not
            // FragmentActivity.
            Callback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
