package com.zalmevel.app.businesskit.picture;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A view-less fragment that starts a picker activity for its host and hands the result to a
 * callback (used by the picture and file pickers, which are called with only an activity).
 */
public class PickResultFragment extends Fragment {

    /** The picker's answer: resultCode and data as the activity returned them. */
    public interface Callback {
        void onResult(int resultCode, @Nullable Intent data);
    }

    private static final String TAG = "PickResultFragment";
    private static final int REQUEST_PICK = 0x5A;

    private Intent intent;
    private Callback callback;

    /** Starts the intent for a result; the callback runs once, then the fragment leaves. */
    public static void start(FragmentActivity activity, Intent intent, Callback callback) {
        PickResultFragment fragment = new PickResultFragment();
        fragment.intent = intent;
        fragment.callback = callback;
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (intent == null) {
            // re-created by the system without its request: nothing to wait for
            remove();
            return;
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            deliver(android.app.Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            deliver(resultCode, data);
        }
    }

    private void deliver(int resultCode, Intent data) {
        Callback cb = callback;
        callback = null;
        remove();
        if (cb != null) {
            cb.onResult(resultCode, data);
        }
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
