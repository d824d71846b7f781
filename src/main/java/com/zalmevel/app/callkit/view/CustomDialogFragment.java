/*
 * Shows an incoming-call prompt as a top-anchored dialog built from the LaunchParams in its
 * arguments. onCreate resolves the caller's name, querying the user-info provider asynchronously
 * when the helper gives none, and onCreateView picks the voice or the video layout by callType.
 * Each button, and a tap on the banner body, calls startCallActivity with a type code and then
 * dismisses the dialog. Before starting the call screen, startCallActivity checks the JSON held in
 * Constants.offlineCancleChannelIdContent: if it matches this channel and has msgType 31, it hands
 * that JSON to CallService, clears it, shows a toast and returns. show and dismiss both use
 * state-loss-allowing transactions, so the prompt can open or close after the host activity has
 * saved its state.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.utils.AppLifecycleTracker;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.VideoCallUtil;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;

public class CustomDialogFragment extends DialogFragment {
    private RelativeLayout rl_video_receive_calling;

    private String name;
    private TextView mTvDialogTitle, mTvDialogContent;
    private ImageView iv_video_meeting_receive_calling_reject;
    private ImageView iv_video_meeting_receive_calling_accept;
    private ImageView iv_video_meeting_receive_calling_avatar;
    private ImageView iv_video_meeting_receive_calling_changevoice;
    private static final String TAG = "CustomDialogFragment";
    /**
     * Copied from launchParams.callType in onCreate; it stays 0 without arguments, which selects
     * the video layout and text (not 1) and skips the switch button (not 2).
     */
    int mCalltype;

    LaunchParams launchParams;

    /**
     * Stores the params under the "LaunchParams" key that onCreate reads back; a fragment built
     * with the plain constructor has no arguments, so onCreate sets neither the params nor the
     * name.
     */
    public static CustomDialogFragment newInstance(LaunchParams launchParams) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LaunchParams", launchParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchParams = bundle.getParcelable("LaunchParams");
            name = MeetingHelper.getUserName(launchParams.starter);
            try {
                if (TextUtils.isEmpty(name)) {
                    // The result arrives on the main thread and is bound to the activity's
                    // lifecycle; if the view already exists the title is updated at once,
                    // otherwise the stored name is picked up by the setText at the end of
                    // initView. Errors are only printed, leaving the title empty.
                    WeaverIMClient.getUserInfoProvider().getUserInfo(launchParams.starter)
                            .compose(RxThreadUtils.singleToMain())
                            .as(RxLifecycleUtils.autoBindLifecycle(getActivity())).subscribe(new Consumer<UserInfo>() {
                        @Override
                        public void accept(UserInfo data) throws Exception {
                            name = data.getName();
                            if (mTvDialogTitle != null) {
                                mTvDialogTitle.setText(name);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCalltype = launchParams.callType;


        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
//        获取布局文件
        View view = null;
        // Type 1 inflates the voice layout; any other value, including 0, gets the video layout.
        if (mCalltype == 1) {//1v1语音通话

            view = inflater.inflate(R.layout.dialog_video_title_voice, container);
        } else {
            view = inflater.inflate(R.layout.dialog_video_title_video, container);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTvDialogTitle = view.findViewById(R.id.tv_video_meeting_receive_calling_name);
        mTvDialogContent = view.findViewById(R.id.tv_dialogContent);
        if (mCalltype == 1) {
            mTvDialogContent.setText(LanguageUtil.getTextFromId("159953", "邀请你语音通话"));//1v1语音通话
        } else {
            mTvDialogContent.setText(LanguageUtil.getTextFromId("159954", "邀请你视频通话"));
        }

        iv_video_meeting_receive_calling_accept = view.findViewById(R.id.iv_video_meeting_receive_calling_accept);
        iv_video_meeting_receive_calling_reject = view.findViewById(R.id.iv_video_meeting_receive_calling_reject);
        iv_video_meeting_receive_calling_avatar = view.findViewById(R.id.iv_video_meeting_receive_calling_avatar);
        UserInfoRenderTask.with(getActivity()).render(launchParams.starter, iv_video_meeting_receive_calling_avatar);

        rl_video_receive_calling = view.findViewById(R.id.rl_video_receive_calling);

        // Type codes passed on: body tap 0, reject 3, accept 1 (or 3 on a version mismatch),
        // switch button 2; each path starts the call screen before dismissing.
        rl_video_receive_calling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallActivity(launchParams, 0);
                dismiss();
            }
        });

        //拒绝
        iv_video_meeting_receive_calling_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallActivity(launchParams, 3);
                dismiss();
            }
        });

        //接受
        iv_video_meeting_receive_calling_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept continues with type 1 only when VideoCallUtil reports
                // TYPE_VIDEO_CALL_REMOTE; otherwise it shows a toast and takes the same path as
                // reject (type 3).
                int type = VideoCallUtil.getInstance().getVideoCallType();
                if (type != VideoCallUtil.TYPE_VIDEO_CALL_REMOTE) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("272381", "音视频版本不一致，暂不支持此次通话"));
                    startCallActivity(launchParams, 3);
                    dismiss();
                } else {
                    startCallActivity(launchParams, 1);
                    dismiss();
                }
            }
        });
        // The title is set after all views are bound, and the async name lookup may overwrite it
        // later.
        mTvDialogTitle.setText(name);
        if (mCalltype == 2) {//视频通话
            // Looked up only for type 2, so for other types this field stays null; when
            // isVideoCallTypeSW is false the button is hidden, but its listener is still attached.
            iv_video_meeting_receive_calling_changevoice = view.findViewById(R.id.iv_video_meeting_receive_calling_changevoice);
            iv_video_meeting_receive_calling_changevoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCallActivity(launchParams, 2);

                    dismiss();
                }
            });
            if (!VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                iv_video_meeting_receive_calling_changevoice.setVisibility(View.GONE);

            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Outside taps do not cancel, so the prompt closes only through one of its click paths.
        getDialog().setCanceledOnTouchOutside(false);

        Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent window background lets only the layout's own drawn content show;
            // with TOP gravity, y = 40 offsets the dialog down from the top and x = 2 shifts it
            // sideways.
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams mWindowAttributes = window.getAttributes();

            mWindowAttributes.x = 2;
            mWindowAttributes.y = 40;
            mWindowAttributes.windowAnimations = R.style.ec_dialog_video_dialog;

            window.setAttributes(mWindowAttributes);
            window.setGravity(Gravity.TOP);
        }
    }

    //启动视频拨打activity
    public void startCallActivity(LaunchParams mParams, int type) {

        try {
            // The check runs only when both this call's channelId and the stored JSON are
            // non-empty; a parse failure or any other exception is printed, and the method falls
            // through to a normal launch.
            if (mParams != null && !TextUtils.isEmpty(mParams.channelId) &&
                    !TextUtils.isEmpty(Constants.offlineCancleChannelIdContent)) {

                CallData mCallData = GsonUtil.getObject(Constants.offlineCancleChannelIdContent, CallData.class);
                // The stored JSON is consumed once: after a match it is set to "", so a later call
                // for the same channel launches normally.
                if (mCallData != null && mCallData.channelId.equals(mParams.channelId) &&
                        String.valueOf(31).equals(mCallData.msgType)) {
                    Activity activity = AppLifecycleTracker.getTopActivity();
                    CallService.processPushMessage(activity, mCallData.starter, Constants.offlineCancleChannelIdContent);
                    Constants.offlineCancleChannelIdContent = "";
                    AppToast.toastShort(LanguageUtil.getText(activity,"345140","通话已关闭"));
                    return;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent aIntent = CallService.getInstance().createActivityIntent(mParams, type);
        Activity activity = AppLifecycleTracker.getTopActivity();
        // Without a tracked top activity the intent is started from this fragment with
        // FLAG_ACTIVITY_NEW_TASK; otherwise the top activity starts it in its own task.
        if (activity == null) {
            aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(aIntent);
        } else {
            activity.startActivity(aIntent);
        }


    }


    public void showDialog() {
        // Nothing is shown when the current activity is not a FragmentActivity; otherwise the
        // dialog is added under the tag "ConversationDialogFragment".
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;

            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

            show(fragmentManager, "ConversationDialogFragment");
        }


    }


    /**
     * 重写show方法，处理状态错误
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Creates a separate DialogFragment instance by reflection and sets its mDismissed and
        // mShownByMe fields to false; any exception is printed, and the transaction below runs
        // either way.
        try {
            Class clazz = Class.forName("android.support.v4.app.DialogFragment");

            Object obj = clazz.getConstructor().newInstance();

            Field field = clazz.getDeclaredField("mDismissed");

            field.setAccessible(true);

            field.set(obj, false);

            field = clazz.getDeclaredField("mShownByMe");

            field.setAccessible(true);

            field.set(obj, false);

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Adding through a transaction committed with commitAllowingStateLoss avoids the
        // IllegalStateException that a plain commit throws after the activity has saved its state,
        // at the cost of the dialog not being restored if the activity is recreated.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);

        transaction.commitAllowingStateLoss();

    }

    @Override
    public void dismiss() {
        // Every dismiss call, including those from the button handlers, goes through
        // dismissAllowingStateLoss for the same state-loss reason as show.
        dismissAllowingStateLoss();
    }
}
