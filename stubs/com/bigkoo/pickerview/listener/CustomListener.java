// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called once with the picker's custom layout after it is inflated, to wire its own views.
 */
public interface CustomListener {

    void customLayout(View v);
}
