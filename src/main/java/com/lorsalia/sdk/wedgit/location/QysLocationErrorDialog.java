/*
 * Reports a location problem and offers one button, which notifies an optional listener and closes
 * the dialog. newInstance stores two flags in the arguments; initData reads them to choose the
 * icon, title and message, then attaches the button handler.
 */
package com.lorsalia.sdk.wedgit.location;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;
import com.lorsalia.sdk.wedgit.dialog.QYSDialogOptions;

public class QysLocationErrorDialog extends BaseDialog {
    /**
     * outOfRange picks failure or warning content; hasConnected only changes the message in the
     * out-of-range case.
     */
    public static QysLocationErrorDialog newInstance(boolean outOfRange,boolean hasConnected) {
        QysLocationErrorDialog dialog = new QysLocationErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("outOfRange",outOfRange);
        bundle.putBoolean("hasConnected",hasConnected);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected final QYSDialogOptions getDialogOptions() {
        return QYSDialogOptions.defaultOptions();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.qys_dialog_location_error;
    }

    private ImageView topImage;
    private TextView titleView;
    private TextView messageView;
    private TextView neutralButton;
    @Override
    protected final void initViews() {
        topImage = rootView.findViewById(R.id.image_top);
        titleView = rootView.findViewById(R.id.title);
        messageView = rootView.findViewById(R.id.message);
        neutralButton = rootView.findViewById(R.id.neutral);
    }

    @Override
    protected final void initData() {
        // With no arguments the layout's default content stays and the button gets no handler, so
        // a tap reaches neither the listener nor dismiss.
        if (getArguments()==null){
            return;
        }
        boolean outOfRange = getArguments().getBoolean("outOfRange");
        boolean hasConnected = getArguments().getBoolean("hasConnected");
        if (outOfRange){
            topImage.setImageResource(R.drawable.icon_qys_failed);
            titleView.setText(R.string.qys_seal_location_error_title);
            messageView.setText(hasConnected?R.string.qys_seal_location_error_msg1:R.string.qys_seal_location_error_msg2);
        }else {
            topImage.setImageResource(R.drawable.icon_qys_warning);
            titleView.setText(R.string.qys_seal_location_error_title1);
            messageView.setText(R.string.qys_seal_location_error_msg3);
        }
        // The listener runs before dismiss, and a null listener still lets the button close the
        // dialog.
        neutralButton.setOnClickListener(v -> {
            if (listener!=null){
                listener.onClick();
            }
            dismiss();
        });
    }
    public OnClickListener listener;
    public interface OnClickListener{
        void onClick();
    }
}
