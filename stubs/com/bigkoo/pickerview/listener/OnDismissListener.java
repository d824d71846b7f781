// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {

    /**
     * @param o the picker that was dismissed
     */
    void onDismiss(Object o);
}
