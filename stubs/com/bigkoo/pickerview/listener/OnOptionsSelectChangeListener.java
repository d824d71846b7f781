// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.listener;

/**
 * Called each time the wheel stops on another option; levels without a list report 0.
 */
public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int options2, int options3);
}
