package com.zalmevel.app.imkit.fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the IM kit's dialogs: showing after the host saved its state does not crash (the dialog
 * is then added allowing state loss), and a dialog already showing under the tag is not added twice.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null || isAdded() || (tag != null && manager.findFragmentByTag(tag) != null)) {
            return;
        }
        if (manager.isStateSaved()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }
}
