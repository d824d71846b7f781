// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves:
// only the members this project calls.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

/**
 * A one-level options picker: a wheel (the platform NumberPicker) over the items' toString(), with
 * the caller's custom layout, in a container pinned to the bottom of the activity's content or of a
 * dialog.
 */
public class OptionsPickerView<T> {

    private static final int OVERLAY_COLOR = 0x60000000;

    private final PickerOptions options;
    private final Context context;
    private final FrameLayout rootView;
    private final FrameLayout contentContainer;
    private final NumberPicker wheel;
    private List<T> items;
    private OnDismissListener onDismissListener;
    private Dialog dialog;
    private boolean showing;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        // The container takes its own touches, so only touches outside it reach the root.
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (options.textSizeContent > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    context.getResources().getDisplayMetrics()));
        }
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (OptionsPickerView.this.options.optionsSelectChangeListener != null) {
                    OptionsPickerView.this.options.optionsSelectChangeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View customView = null;
        if (options.layoutRes != 0) {
            customView = LayoutInflater.from(context).inflate(options.layoutRes, body, false);
            body.addView(customView);
            int slotId = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View slot = slotId != 0 ? customView.findViewById(slotId) : null;
            if (slot instanceof ViewGroup) {
                ((ViewGroup) slot).addView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                body.addView(wheel, wheelParams);
            }
        } else {
            body.setBackgroundColor(0xFFFFFFFF);
            body.addView(wheel, wheelParams);
        }
        if (!options.isDialog) {
            rootView.setBackgroundColor(OVERLAY_COLOR);
        }
        if (options.cancelable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (customView != null && options.customListener != null) {
            options.customListener.customLayout(customView);
        }
    }

    /**
     * Sets the options of the (only) level; an empty or null list leaves the wheel empty.
     */
    public void setPicker(List<T> optionsItems) {
        this.items = optionsItems;
        int size = optionsItems == null ? 0 : optionsItems.size();
        // Values must be cleared before the range shrinks, or NumberPicker reads past the old array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, size - 1));
        if (size > 0) {
            String[] labels = new String[size];
            for (int i = 0; i < size; i++) {
                T item = optionsItems.get(i);
                labels[i] = item == null ? "" : item.toString();
            }
            wheel.setDisplayedValues(labels);
        }
        wheel.setEnabled(size > 0);
        wheel.setWrapSelectorWheel(options.cyclic1);
    }

    /**
     * Moves the wheel to this index, kept within the options.
     */
    public void setSelectOptions(int option1) {
        int max = wheel.getMaxValue();
        wheel.setValue(Math.max(0, Math.min(option1, max)));
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The container that holds the custom layout and the wheel; its layout params are
     * FrameLayout.LayoutParams.
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /**
     * The picker appears at once here, while the library slides the container in with an
     * animation.
     */
    public void show() {
        if (showing) {
            return;
        }
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
            dialog.setCanceledOnTouchOutside(options.cancelable);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onDismissed();
                }
            });
            dialog.show();
        } else {
            // The overlay goes under the activity's content view, whereas the library by default
            // attaches it to the window's decor view.
            ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            decor.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showing = true;
    }

    /**
     * Hands the current choice to the OnOptionsSelectListener.
     */
    public void returnData() {
        if (options.optionsSelectListener != null && items != null && !items.isEmpty()) {
            options.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        if (dialog != null) {
            // The dialog's own dismiss listener finishes the work.
            dialog.dismiss();
            return;
        }
        // The overlay is removed at once here, while the library first plays a slide-out animation
        // and only then removes it and calls the dismiss listener.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        onDismissed();
    }

    private void onDismissed() {
        showing = false;
        dialog = null;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
