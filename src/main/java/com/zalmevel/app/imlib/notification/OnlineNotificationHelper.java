/*
 * Shows an in-app banner in a PopupWindow at the top of the current top activity. It updates the
 * banner's text as more messages arrive and removes it after five seconds or on a swipe or tap.
 * All state is static and shared across calls: the handler that schedules removal, the popup and
 * its view, the running exit animation, the intent opened on tap, and the hashCode of the activity
 * hosting the banner. Each showOnlineMessageNofication call cancels any pending or running
 * removal, creates or updates the banner, vibrates and schedules mReplaceRunnable again, and
 * touches on the banner pause and resume that timer. playRing separately plays the default
 * notification sound once.
 */
package com.zalmevel.app.imlib.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.notification.view.OverlayMsgRelativeLayout;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.log.AppLog;

public class OnlineNotificationHelper {
    static String TAG ="OnlineNotificationHelper";
    private static Handler mOverlayHandler;
    //退出动画结束后移除消息
    private static Runnable mReplaceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMsgLayout != null && mPopupWindow != null) {
                Animation exitAnimation = AnimationUtils.loadAnimation(mMsgLayout.getContext(), R.anim.overlay_msg_exit); // 退出
                mExitAnimation = exitAnimation;
                exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The dismissal is posted rather than run inside the animation callback.
                        // It happens only while this animation is still the current one, so if a
                        // new message nulled mExitAnimation in the meantime, the banner stays.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                //界面消失
                                if (animation == mExitAnimation) {
                                    mExitAnimation = null;
                                    dismissPopupWindow();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mMsgLayout.startAnimation(exitAnimation);
            }
        }
    };
    /**
     * Used both for the initial display time and for the restart after a touch is released.
     */
    private static final long DELAY_MILLIS = 5 * 1000L;
    private static PopupWindow mPopupWindow;
    /**
     * -1 until a banner is first shown. A different top activity makes the next call dismiss the
     * popup and rebuild it on the new activity.
     */
    private static int mLastHashCode  = -1;
    private static View mMsgLayout;
    private static Animation mExitAnimation;
    /**
     * Replaced on every call, so a tap opens the latest message's intent even when the view was
     * only updated.
     */
    private static Intent mLastIntent;
    public static void showOnlineMessageNofication(String title, String content, Intent intent,String onLineNotification){
        // Nothing is shown when there is no top activity, when the banner setting resolved with
        // onLineNotification is off, or when Constants.onlineNotNotify equals "1".
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity !=null) {
            boolean notificationSettingShowBanner = IMUtils.notificationSettingConfigByKey("KEY_NOTIFICATION_ONLINE_BANNER", onLineNotification);
            if (notificationSettingShowBanner) {
                if ("1".equals(Constants.onlineNotNotify)) {
                    return;
                } else {
                    if (mOverlayHandler == null) {
                        // Created once on the main looper, so every later postDelayed and
                        // removeCallbacks works on the same queue.
                        mOverlayHandler = new Handler(topActivity.getMainLooper());
                    }

                    if (mLastHashCode != topActivity.hashCode()) {
                        //跳转到其他页面
                        mLastHashCode = topActivity.hashCode();
                        if (mMsgLayout != null && mPopupWindow != null) {
                            //移除当前的，重新添加一个，因为已经到了另外一个页面了
                            dismissPopupWindow();
                            mPopupWindow = null;
                        }
                    }

                    //1、如果现在有在展示的消息，取消移除动画
                    mOverlayHandler.removeCallbacks(mReplaceRunnable);
                    // Clearing the animation stops an exit in progress. Nulling mExitAnimation
                    // then makes that animation's pending end callback skip the dismissal.
                    if (mExitAnimation != null && mMsgLayout != null) {
                        mMsgLayout.clearAnimation();
                    }
                    mExitAnimation = null;
                    mLastIntent = intent;

                    try {
                        //2、创建新的消息view，如果当前没有展示的popupwindow，否则更新当前view的内容
                        if (mPopupWindow == null) {
                            // The background is removed and clipping disabled so the popup can
                            // extend over the status bar. The dismiss listener nulls the field so
                            // the next message builds a fresh popup.
                            mPopupWindow = new PopupWindow(topActivity);
                            mPopupWindow.setBackgroundDrawable(null);
                            mPopupWindow.setClippingEnabled(false);
                            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    mPopupWindow = null;
                                }
                            });

                            //创建消息ui view
                            mMsgLayout = LayoutInflater.from(topActivity).inflate(R.layout.overlay_msg_layout, null, false);
                            mPopupWindow.setContentView(mMsgLayout);

                            //设置数据
                            ImageView overlayMsgIcon = mMsgLayout.findViewById(R.id.overlay_msg_icon);
                            TextView overlayMsgTitle = mMsgLayout.findViewById(R.id.overlay_msg_title);
                            TextView overlayMsgContent = mMsgLayout.findViewById(R.id.overlay_msg_content);
                            TextView overlayMsgTime = mMsgLayout.findViewById(R.id.overlay_msg_time);

                            overlayMsgTitle.setText(title);
                            overlayMsgContent.setText(content);
                            // Top padding equal to the status-bar height keeps the text below the
                            // status bar while the popup itself starts at the very top.
                            mMsgLayout.setPadding(0, getStatusBarHeight(), 0, 0);

                            DisplayMetrics outMetrics = new DisplayMetrics();
                            topActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

                            int width = outMetrics.widthPixels;
                            int height = mMsgLayout.getMeasuredHeight();

                            mPopupWindow.setWidth(width);
                            // measure(0, 0) measures with unspecified width and height, giving the
                            // layout's natural size, and replaces the height read before it. For
                            // example, a 120 px tall layout gives a 240 px popup.
                            mMsgLayout.measure(0, 0);

                            width = mMsgLayout.getMeasuredWidth();
                            height = mMsgLayout.getMeasuredHeight();
                            height = height * 2;
                            //设置popupwindow 高度是消息体的两倍，这样部分窗体与状态栏重合，
                            // 可以使消息覆盖住状态栏
                            mPopupWindow.setHeight(height);
                            //overlay_rl_layout 布局是真正的消息体
                            OverlayMsgRelativeLayout overlayLinearLayout = mMsgLayout.findViewById(R.id.overlay_rl_layout);
                            // Pressing cancels the pending removal, and releasing restarts the
                            // full delay. Any slide removes the banner at once without the exit
                            // animation; a bottom slide also requires the view to be attached. A
                            // tap removes the banner and starts mLastIntent from the activity the
                            // popup was built on.
                            overlayLinearLayout.setOnTouchViewListener(new OverlayMsgRelativeLayout.OnTouchViewListener() {
                                @Override
                                public void onViewPress() {
                                    //删除延迟任务
                                    mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                }

                                @Override
                                public void onViewBack() {
                                    //延迟移除view
                                    mOverlayHandler.postDelayed(mReplaceRunnable, DELAY_MILLIS);
                                }

                                @Override
                                public void onSlideLeft() {
                                    if (mMsgLayout != null) {
                                        AppLog.i(TAG, "左边移除消息");
                                        //删除延迟任务
                                        mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                        dismissPopupWindow();
                                    }
                                }

                                @Override
                                public void onSlideTop() {
                                    if (mMsgLayout != null) {
                                        AppLog.i(TAG, "顶部边移除消息");
                                        mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                        dismissPopupWindow();
                                    }
                                }

                                @Override
                                public void onSlideRight() {
                                    if (mMsgLayout != null) {
                                        AppLog.i(TAG, "右边移除消息");
                                        mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                        dismissPopupWindow();
                                    }
                                }

                                @Override
                                public void onSlideBottom() {
                                    if (mMsgLayout != null && mMsgLayout.getParent() != null) {
                                        AppLog.i(TAG, "右边移除消息");
                                        mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                        dismissPopupWindow();
                                    }
                                }

                                @Override
                                public void onViewClick() {
                                    if (mMsgLayout != null) {
                                        AppLog.i(TAG, "点击消息=" );
                                        dismissPopupWindow();
                                        mOverlayHandler.removeCallbacks(mReplaceRunnable);
                                    }
                                    //启动对话页面
                                    topActivity.startActivity(mLastIntent);
                                }
                            });


                            //展示popupwindow
                            mPopupWindow.showAtLocation(getActivityRoot(topActivity), Gravity.TOP, 0, 0);


                            // Overshoot tension 1 makes the banner pass slightly beyond its final
                            // position before settling.
                            Animation enterAnimation = AnimationUtils.loadAnimation(topActivity, R.anim.overlay_msg_enter);
                            enterAnimation.setInterpolator(new OvershootInterpolator(1f));
                            mMsgLayout.startAnimation(enterAnimation);
                        } else {
                            // On reuse only the title and content change; the click opens the
                            // intent of the latest message.
                            ImageView overlayMsgIcon = mMsgLayout.findViewById(R.id.overlay_msg_icon);
                            TextView overlayMsgTitle = mMsgLayout.findViewById(R.id.overlay_msg_title);
                            TextView overlayMsgContent = mMsgLayout.findViewById(R.id.overlay_msg_content);
                            TextView overlayMsgTime = mMsgLayout.findViewById(R.id.overlay_msg_time);
                            overlayMsgTitle.setText(title);
                            overlayMsgContent.setText(content);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building failed before the popup was shown, the field is reset so the
                        // next call starts over. A popup that is already showing is kept.
                        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                            mPopupWindow = null;
                        }
                    }

                    //3、手机震动
                    phoneVibrates();
                    //4、一段时间后移除消息
                    mOverlayHandler.postDelayed(mReplaceRunnable, DELAY_MILLIS);
                }

            }
        }

    }

    /**
     * Dismisses only a popup that is showing, and any exception is printed and swallowed. The view
     * fields stay as they are; the dismiss listener nulls mPopupWindow.
     */
    private static void dismissPopupWindow() {
        try {
            if (mPopupWindow != null &&
                    mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the decor view used as the anchor for showAtLocation, or null when the activity is
     * null or getting its window throws.
     */
    private static View getActivityRoot(Activity context){
        if(context ==null) {
            return null;
        }
        try {
            return context.getWindow().getDecorView();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when no such resource exists. Needs a non-null top activity.
     */
    private static int getStatusBarHeight() {
        Activity topActivity = ActivityUtils.getTopActivity();
        int result = 0;
        int resourceId = topActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = topActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private static void phoneVibrates() {
        Activity topActivity = ActivityUtils.getTopActivity();
        Vibrator vv = (Vibrator) topActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations in milliseconds: wait 150, vibrate 250, wait
        // 150, vibrate 250, about 800 ms in total. -1 plays it once without repeating.
        long[] pattern = { 150, 250, 150, 250 };
        vv.vibrate(pattern, -1);
    }

    /**
     * Creates a new MediaPlayer on each call and releases it when playback completes.
     */
    public static void playRing(Context context) {
        MediaPlayer mMediaPlayer = null;
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mMediaPlayer = new MediaPlayer();
            // Setup and the synchronous prepare() run on the calling thread. If any step throws,
            // the catch releases the player so none is left open.
            mMediaPlayer.setDataSource(context, notification);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }
    }

}
