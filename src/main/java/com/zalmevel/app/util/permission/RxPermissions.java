/*
 * Turns a permission request into a single Boolean. Each permission becomes a one-item source:
 * true when it is already granted, false when no helper fragment can be attached, or otherwise a
 * subject shared with RxPermissionsFragment that the system answer completes. The sources are
 * concatenated in argument order, collected into one list and reduced to true only when every item
 * is true.
 */
package com.zalmevel.app.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and reports the answer as an Observable. Build it on the main
 * thread from the activity or fragment that asks.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    /**
     * @return whether the permission is granted; always true before Android 6
     */
    public boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted. Emits once: true when all of them are granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return Observable.error(new IllegalArgumentException("RxPermissions.request requires at least one permission"));
        }
        // defer builds the sources only at subscription, and subscribeOn moves that work to the
        // main thread, where fragment transactions and the subject map are touched.
        return Observable.defer(() -> requestImplementation(permissions))
                .subscribeOn(AndroidSchedulers.mainThread())
                .buffer(permissions.length)
                .map(results -> {
                    // For example, three permissions give buffer(3) one list such as [true, false,
                    // true], which maps to false; each source emits exactly once, so the list size
                    // matches.
                    for (Boolean granted : results) {
                        if (!granted) {
                            return false;
                        }
                    }
                    return true;
                });
    }

    private Observable<Boolean> requestImplementation(String... permissions) {
        List<Observable<Boolean>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                list.add(Observable.just(true));
                continue;
            }
            if (fragment == null) {
                fragment = getPermissionsFragment();
            }
            // Without an attached activity or fragment no request can be made, so the permission
            // counts as denied.
            if (fragment == null) {
                list.add(Observable.just(false));
                continue;
            }
            // An existing subject means the permission is already waiting for a system answer, so
            // it is reused instead of asking twice.
            PublishSubject<Boolean> subject = fragment.getSubjectByPermission(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                fragment.setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            // fragment is non-null here, because unrequested only grows after a fragment was
            // found.
            fragment.requestPermissions(unrequested.toArray(new String[0]));
        }
        // concat subscribes in order, so a subject that has not answered holds back the later
        // items until it emits and completes.
        return Observable.concat(Observable.fromIterable(list));
    }

    private Context getContext() {
        if (mActivity != null) {
            return mActivity;
        }
        return mFragment != null ? mFragment.getContext() : null;
    }

    private RxPermissionsFragment getPermissionsFragment() {
        FragmentManager fragmentManager;
        if (mActivity != null) {
            fragmentManager = mActivity.getSupportFragmentManager();
        } else if (mFragment != null && mFragment.isAdded()) {
            fragmentManager = mFragment.getChildFragmentManager();
        } else {
            return null;
        }
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitNow attaches the fragment at once, so a request on it works in this same call
            // and the next lookup by TAG finds it.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
