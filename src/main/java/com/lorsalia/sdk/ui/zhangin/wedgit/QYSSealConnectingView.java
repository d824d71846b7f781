package com.lorsalia.sdk.ui.zhangin.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;

/**
 * Overlay shown while a seal is being connected: a spinner, the device being connected, and
 * buttons to retry ({@link #reconnectButton}) or cancel.
 */
public class QYSSealConnectingView extends FrameLayout {

    public interface OnReConnectListener {
        void onReConnect();

        void onCancelConnect();
    }

    public final View reconnectButton;
    private final View cancelButton;
    private final ImageView loadingIcon;
    private final TextView messageView;
    private OnReConnectListener listener;

    public QYSSealConnectingView(Context context) {
        this(context, null);
    }

    public QYSSealConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qys_view_seal_connecting, this, true);
        loadingIcon = findViewById(R.id.iv_connecting_loading);
        messageView = findViewById(R.id.tv_connecting_message);
        reconnectButton = findViewById(R.id.tv_connecting_retry);
        cancelButton = findViewById(R.id.tv_connecting_cancel);
        reconnectButton.setOnClickListener(v -> {
            startLoading();
            if (listener != null) {
                listener.onReConnect();
            }
        });
        cancelButton.setOnClickListener(v -> {
            stopLoading();
            setVisibility(GONE);
            if (listener != null) {
                listener.onCancelConnect();
            }
        });
        setClickable(true);
    }

    public void setOnReConnectListener(OnReConnectListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(getContext().getString(R.string.qys_seal_connecting_device, message == null ? "" : message));
    }

    public void startLoading() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(rotate);
    }

    private void stopLoading() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopLoading();
        }
    }
}
