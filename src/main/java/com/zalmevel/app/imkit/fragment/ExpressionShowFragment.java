/*
 * Shows a single sticker message full-screen, built in code as a black FrameLayout with a centred
 * 240dp image and a "⋯" button in the top-end corner. The message arrives as a Parcelable argument
 * stored by newInstance, and Glide loads its picture. The host registers a listener with
 * setRightMenuClickListener, and that listener receives taps on the corner button. A tap anywhere
 * else calls close, which pops the back stack or finishes the activity.
 */
package com.zalmevel.app.imkit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

/**
 * Full-screen view of a sticker message; tapping the background closes it, the "..." button in
 * the corner opens the host's menu for the sticker (e.g. add to my stickers).
 */
public class ExpressionShowFragment extends Fragment {

    public interface ShowExpressionRightMenuClickListener {
        /**
         * Receives the tapped corner view itself along with the message being shown.
         */
        void onRightMenuClick(View rightMenu, UIMessage message);
    }

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * A plain field that is not kept in the arguments, so a fragment recreated by the system has
     * no listener until the host sets one again.
     */
    private ShowExpressionRightMenuClickListener rightMenuClickListener;

    public static ExpressionShowFragment newInstance(UIMessage message) {
        ExpressionShowFragment fragment = new ExpressionShowFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRightMenuClickListener(ShowExpressionRightMenuClickListener listener) {
        this.rightMenuClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null when the fragment has no arguments; the image then stays empty and the menu button
        // does nothing.
        final UIMessage message = getArguments() != null ? getArguments().<UIMessage>getParcelable(EXTRA_MESSAGE) : null;
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        // The ImageView has no click listener, so taps on the sticker also fall through to this
        // root and close the screen.
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ImageView image = new ImageView(requireContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(DensityUtils.dp2px(240), DensityUtils.dp2px(240), Gravity.CENTER));
        if (message != null) {
            // A local file takes precedence; without one, a URL is built from fileId and the
            // message's params, and Glide accepts either as its load model.
            Object source = message.file != null ? message.file
                    : NewAPIConst.getPhotoUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message));
            Glide.with(this).load(source).into(image);
        }
        final TextView rightMenu = new TextView(requireContext());
        rightMenu.setText("\u22EF");
        rightMenu.setTextColor(Color.WHITE);
        rightMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        int pad = DensityUtils.dp2px(16);
        rightMenu.setPadding(pad, pad, pad, pad);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has its own listener, so it consumes the tap and never triggers
                // close; with no listener or no message set, the tap is simply swallowed.
                if (rightMenuClickListener != null && message != null) {
                    rightMenuClickListener.onRightMenuClick(rightMenu, message);
                }
            }
        });
        root.addView(rightMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    private void close() {
        // getParentFragmentManager throws when the fragment is not attached, so a late tap after
        // removal is ignored.
        if (isAdded()) {
            // When back stack entries exist, the fragment is popped; otherwise it is treated as
            // the activity's whole content, and the activity finishes.
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
