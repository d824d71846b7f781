/*
 * Shows a loading dialog whose image spins steadily around its center for as long as the view
 * exists; initViews builds and starts the rotation and onDestroyView stops it.
 */
package com.lorsalia.sdk.wedgit.location;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;
import com.lorsalia.sdk.wedgit.dialog.QYSDialogOptions;

public class QysLocationLoadingDialog extends BaseDialog {

    @Override
    protected final QYSDialogOptions getDialogOptions() {
        return QYSDialogOptions.defaultOptions();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.qys_dialog_location_loading;
    }

    private ImageView animatorView;
    private RotateAnimation rotateAnimation;

    @Override
    protected final void initViews() {
        animatorView = rootView.findViewById(R.id.animator_view);

        // Rotates from 0 to 36000 degrees, which is 100 turns, about the view's center; over the
        // 80 second duration below that is 450 degrees per second.
        rotateAnimation = new RotateAnimation(0f, 360 * 100f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the speed constant, and each repeat restarts at 0, which
        // matches 36000 modulo 360, so there is no visible jump.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(80 * 1000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        if (animatorView!=null&&rotateAnimation!=null){
            animatorView.setAnimation(rotateAnimation);
            animatorView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animatorView!=null){
            // Clears the endless animation so it stops running on the removed view.
            animatorView.clearAnimation();
        }
    }
}
