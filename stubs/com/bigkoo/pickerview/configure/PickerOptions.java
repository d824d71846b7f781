// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/**
 * The settings an OptionsPickerBuilder collects for the OptionsPickerView it builds.
 */
public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public int layoutRes;
    public CustomListener customListener;
    /** Text size of the options, in sp; 0 keeps the platform size. */
    public int textSizeContent;
    public boolean isDialog;
    public boolean cyclic1;
    public boolean cancelable = true;
}
