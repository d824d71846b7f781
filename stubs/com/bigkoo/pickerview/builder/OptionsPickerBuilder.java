// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Collects the settings of an options picker, then builds it.
 */
public class OptionsPickerBuilder {

    private final PickerOptions options = new PickerOptions();

    /**
     * @param context  an Activity: the picker is shown over its content
     * @param listener receives the chosen indexes when the picker returns its data
     */
    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options.context = context;
        options.optionsSelectListener = listener;
    }

    /**
     * A layout of the caller's (e.g. a bar with cancel and finish buttons) shown with the wheel. A
     * ViewGroup with the id "optionspicker" in it receives the wheel; without one the wheel goes
     * below the layout. The listener is called with the inflated layout while the picker is built.
     */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        options.layoutRes = res;
        options.customListener = listener;
        return this;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        options.optionsSelectChangeListener = listener;
        return this;
    }

    /**
     * @param textSizeContent option text size in sp (applied on Android 10 and later)
     */
    public OptionsPickerBuilder setContentTextSize(int textSizeContent) {
        options.textSizeContent = textSizeContent;
        return this;
    }

    /**
     * The wheel here is the platform NumberPicker, which always shows three rows, so the count is
     * not applied.
     */
    public OptionsPickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    /**
     * true shows the picker in a dialog, false lays it over the activity's content.
     */
    public OptionsPickerBuilder isDialog(boolean isDialog) {
        options.isDialog = isDialog;
        return this;
    }

    /**
     * Whether each level's wheel wraps around; only the first level exists here.
     */
    public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options.cyclic1 = cyclic1;
        return this;
    }

    /**
     * Whether a touch outside the picker dismisses it.
     */
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<T>(options);
    }
}
