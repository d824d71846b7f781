/*
 * Turns a press-and-hold text view into a voice input button with a popup that shows recording and
 * speech-recognition progress. Touch events on the trigger view start, continue, cancel or stop
 * recording through the AudioRecordManager singleton, and the IAudioRecordListener installed by
 * init() reacts to that manager's callbacks. That listener builds the popup, feeds loudness and
 * recognition text into the arc view, and reports results to a RecordListener. When recording
 * ends, mode 0 sends the audio file at once, mode 1 sends nothing, and mode 2 keeps the file and
 * swaps the popup to a confirm panel. From that panel the user sends the recognized text, sends
 * the original voice, or cancels. The outer fields (arcView, the confirm views, the recognizer
 * service, reqId, file, recordListener) are shared between the touch handler, the listener and
 * showVoiceUI.
 */
package com.zalmevel.app.imkit.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.emlib.sdk.NativeEmSdkClient;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.audio.AudioRecordManager;
import com.zalmevel.app.imkit.audio.IAudioRecordListener;
import com.zalmevel.app.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.app.imkit.widget.TriangleDrawable;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IConvenientReplyService;
import com.zalmevel.app.util.autoservice.IXunFeiIMService;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.speech.IXunFeiSpeechRecognizerListener;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;

public class NewVoiceView {

    public static final String TAG = "NewVoiceView";
    /**
     * Used only to size the popup; its on-screen top decides how tall the dialog is.
     */
    private View parentView;
    /**
     * The single layout listener that showVoiceUI attaches to the confirm panel, kept so it can be
     * removed before a new one is added or when the popup closes.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    /**
     * Reassigned on every initTipView inflation and null before the first one, which is why the
     * touch handler checks it before asking for a touch mode.
     */
    private FuncVoiceView arcView;
    /**
     * Loaded in onStartRecord; stays null when no implementation is found, in which case no speech
     * recognition runs.
     */
    private IXunFeiIMService xunFeiIMService;
    private RelativeLayout layoutVoiceToTextSure;
    private ImageView btnCheckSure;
    /**
     * Trace id for the current recognition request; 0 until the first recording starts, and
     * onFinish skips stopListen while it is 0.
     */
    private long reqId;
    private TextView triggerView;
    private int counter = -1;
    /**
     * Set by onFinish and cleared on ACTION_DOWN, so a recording that has already ended no longer
     * drives the arc view while the finger is still down.
     */
    boolean isFinished = false;
    private String frontStr = "";
    /**
     * Set by destroy(); after that the touch handler swallows every event without acting.
     */
    private boolean destroyed;
    protected Context context;
    /**
     * When true, the confirm button shows the grey background and its click does nothing.
     */
    private boolean isUnableTxtInBurnType;
    /**
     * Filled lazily from WeaverContext.getCurrentRecordListener() wherever it is null before use,
     * so callers need not set it.
     */
    private RecordListener recordListener;
    /**
     * Recording duration saved in mode 2 for the "send original voice" button, which passes it
     * multiplied by 1000 (a duration of 4 becomes 4000).
     */
    private int audioDuration;
    /**
     * Recording saved in mode 2; the "send original voice" button sends it only while it is
     * non-null.
     */
    private File file;

    /**
     * Resources, strings and the recorder manager are reached through the application context
     * rather than an Activity.
     */
    public NewVoiceView() {
        context = BaseApplication.getInstance();
    }

    public void setParentView(View parentView){
        this.parentView = parentView;
    }

    /**
     * Takes over the whole gesture on the given view: the touch listener always returns true, so
     * it keeps receiving MOVE and UP events after DOWN.
     */
    public void setTriggerView(TextView view) {
        triggerView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.v("fsaafsfas", "event.x=" + event.getRawX() + ";y=" + event.getRawY());
                AppLog.d(TAG, "onTouch, action: " + event.getAction() + ", destroyed: " + destroyed);
                if (destroyed) return true;
                switch (event.getAction()) {
                    // A new press resets the finished flag, starts recording and switches the
                    // label and background to the pressed state.
                    case MotionEvent.ACTION_DOWN:
                        isFinished = false;
                        frontStr = "";
                        AudioRecordManager.getInstance(context).startRecord();
                        triggerView.setText(LanguageUtil.getTextFromId(context, "66587", "松开 结束"));
                        handleTriggerViewBg(triggerView, true);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Defaults to 0 (plain recording) while the popup has not been inflated
                        // yet.
                        int touchMode = 0;
                        if (arcView != null) {
                            touchMode = arcView.getTouchMode(event);
                        }
                        // Mode 1 asks the manager to prepare cancelling; any other mode keeps
                        // recording, with the voice-to-text flag set only when the finger is in
                        // mode 2.
                        if (touchMode == 1) {
                            AppLog.d(TAG, "trigger view move, cancelling...");
                            AudioRecordManager.getInstance(context).willCancelRecord();
                        } else {
                            AppLog.d(TAG, "trigger view move, continue...");
                            AudioRecordManager.getInstance(context).setVoiceToTextMode(
                                    arcView != null && arcView.getTouchMode(event) == 2);
                            AudioRecordManager.getInstance(context).continueRecord();
                        }
                        handleTriggerViewBg(triggerView, true);
                        // After onFinish (for example when the manager ends the recording on its
                        // own), later moves no longer change the arc view.
                        if (arcView != null && !isFinished) {
                            arcView.handleTouchEvent(touchMode);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // UP and CANCEL are handled alike: the voice-to-text flag is updated from the
                    // final finger position first, then recording and recognition are stopped.
                    case MotionEvent.ACTION_CANCEL:
                        AudioRecordManager.getInstance(context).setVoiceToTextMode(
                                arcView != null && arcView.getTouchMode(event) == 2);
                        releaseAudio();
                        AppLog.d(TAG, "trigger view up");
                        triggerView.setText(LanguageUtil.getTextFromId(context, "66586", "按住 说话"));
                        handleTriggerViewBg(triggerView, false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Only a RoundTextView with a delegate changes colour: grey while pressed, white when
     * released; any other TextView keeps its background.
     */
    private void handleTriggerViewBg(TextView triggerView, boolean press) {
        if (triggerView instanceof RoundTextView) {
            RoundTextView roundTextView = (RoundTextView) triggerView;
            if (roundTextView.getDelegate() != null) {
                if (press) {
                    roundTextView.getDelegate().setBackgroundColor(
                            ContextCompat.getColor(context, R.color.color_AAAAAA));
                } else {
                    roundTextView.getDelegate().setBackgroundColor(
                            ContextCompat.getColor(context, R.color.white));
                }
            }
        }
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Passing false leaves the current background; showVoiceUI picks the right one when the
     * confirm panel appears.
     */
    public void isUnableTxtInBurnType(boolean isUnableTxtInBurnType) {
        this.isUnableTxtInBurnType = isUnableTxtInBurnType;
        if (isUnableTxtInBurnType && btnCheckSure != null) {
            btnCheckSure.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_f3f3f4));
        }
    }

    /**
     * Registers the popup logic on the application-wide recorder manager; the popup's views live
     * as fields of the anonymous listener and are re-bound each time initTipView inflates a new
     * layout.
     */
    public void init() {
        AudioRecordManager.getInstance(BaseApplication.getInstance()).setAudioRecordListener(new IAudioRecordListener() {
            private VoiceDialog voiceDialog;
            private ImageView btnCheckCancel;
            private ImageView btnCheckVoice;
            private EditText etRecognizerResult;
            private View triangleView;
            private LinearLayout layoutNoRecognizerResult;
            private TextView tvNoRecognizerResult;
            private TextView tvResultCancel;
            private TextView tvResultSendVoice;
            private TextView tvResultSendTxt;
            private LinearLayout triangleLayout;
            private View spaceBottom;

            @Override
            public void initTipView() {
                AppLog.d(TAG, "initTipView");
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                if (activity == null) {
                    activity = ActivityUtils.getTopActivity();
                }
                if (activity == null) {
                    return;
                }
                View view = View.inflate(activity, R.layout.et_popup_new_voice, null);
                arcView = view.findViewById(R.id.arcView);
                layoutVoiceToTextSure = view.findViewById(R.id.layout_voice_to_text_sure);
                btnCheckCancel = view.findViewById(R.id.btn_check_cancel);
                btnCheckVoice = view.findViewById(R.id.btn_check_voice);
                btnCheckSure = view.findViewById(R.id.btn_check_sure);
                etRecognizerResult = view.findViewById(R.id.et_recognizer_result);
                triangleView = view.findViewById(R.id.triangle_view);
                layoutNoRecognizerResult = view.findViewById(R.id.layout_no_recognizer_result);
                tvNoRecognizerResult = view.findViewById(R.id.tv_no_recognizer_result);
                tvResultCancel = view.findViewById(R.id.tv_result_cancel);
                tvResultSendVoice = view.findViewById(R.id.tv_result_send_voice);
                tvResultSendTxt = view.findViewById(R.id.tv_result_send_txt);
                spaceBottom = view.findViewById(R.id.space_bottom);
                triangleLayout=view.findViewById(R.id.triangle_layout);

                tvNoRecognizerResult.setText(LanguageUtil.getTextFromId("261663", "未识别到文字"));
                tvResultCancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
                tvResultSendVoice.setText(LanguageUtil.getTextFromId("261661", "发送原语音"));
                tvResultSendTxt.setText(LanguageUtil.getTextFromId("261662", "发送文字"));

                // Each new popup starts in recording state: arc visible, confirm panel hidden.
                arcView.setVisibility(View.VISIBLE);
                layoutVoiceToTextSure.setVisibility(View.GONE);

                btnCheckCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forced close, so the popup shuts even while the confirm panel (mode 2)
                        // is showing.
                        destroyPopView(true);
                    }
                });
                btnCheckVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener fallback is looked up only when the saved recording still
                        // exists on disk.
                        if (recordListener == null && file != null && file.exists()) {
                            recordListener = WeaverContext.getCurrentRecordListener();
                        }
                        if (recordListener != null && file != null) {
                            recordListener.onFinishRecord(file.getPath(), audioDuration * 1000);
                        }
                        destroyPopView(true);
                    }
                });
                btnCheckSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In burn mode, and when the recognized text is empty, the confirm button
                        // ignores clicks and the popup stays open.
                        if (isUnableTxtInBurnType) return;

                        if (TextUtils.isEmpty(etRecognizerResult.getText().toString())) return;

                        if (recordListener == null && arcView != null) {
                            recordListener = WeaverContext.getCurrentRecordListener();
                        }
                        if (recordListener != null) {
                            recordListener.onFinishRecordVoiceToText(etRecognizerResult.getText().toString());
                        }
                        destroyPopView(true);
                    }
                });

                try {
                    // The dialog height is the distance from parentView's top to the screen
                    // bottom: with a 2400 px screen and the parent at y = 1700, it is 700. If the
                    // location lookup throws, the parent's own height is used; without a laid-out
                    // parent, the dialog is MATCH_PARENT in both directions.
                    if (parentView != null&& parentView.getHeight() > 0) {
                        int offsetY=parentView.getHeight();
                        try {
                            int[] locations = new int[2];
                            parentView.getLocationOnScreen(locations);
                            offsetY = ScreenUtils.getScreenHeight() -locations[1];
                        }catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        voiceDialog = new VoiceDialog(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, offsetY);
                    } else {
                        voiceDialog = new VoiceDialog(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    IConvenientReplyService convenientReplyService = EmobileServiceLoader.load(IConvenientReplyService.class);
                    // While the quick-reply panel is visible, the dialog is shown without checking
                    // the activity; otherwise only a non-finishing activity shows it. Both paths
                    // report onDialogShow(true).
                    if (convenientReplyService != null && convenientReplyService.isConvenientReplyVisible()) {
                        voiceDialog.show();
                        if (recordListener == null) {
                            recordListener = WeaverContext.getCurrentRecordListener();
                        }
                        if (recordListener != null) {
                            recordListener.onDialogShow(true);
                        }
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            voiceDialog.show();
                            if (recordListener == null) {
                                recordListener = WeaverContext.getCurrentRecordListener();
                            }
                            if (recordListener != null) {
                                recordListener.onDialogShow(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures while building or showing the dialog are only printed, so recording
                    // continues without a popup.
                    e.printStackTrace();
                }
            }

            @Override
            public void setTimeoutTipView(int counter) {
                AppLog.d(TAG, "setTimeoutTipView");
                if (voiceDialog == null || arcView == null) {
                    return;
                }
                arcView.setTimeoutTipView(counter);
            }

            @Override
            public void setRecordingTipView() {
                AppLog.d(TAG, "setRecordingTipView");
            }

            @Override
            public void setAudioShortTipView() {
                AppLog.d(TAG, "setAudioShortTipView");
                if (etRecognizerResult != null){
                    KeyboardUtils.hideSoftInput(etRecognizerResult);
                }
                if (voiceDialog != null) {
                    voiceDialog.dismiss();
                    voiceDialog = null;
                    if (recordListener == null) {
                        recordListener = WeaverContext.getCurrentRecordListener();
                    }
                    if (recordListener != null) {
                        recordListener.onDialogShow(false);
                    }
                    AppToast.toastShort(LanguageUtil.getTextFromId("61698", "录音时间太短"));
                }
            }

            @Override
            public void setCancelTipView() {
                AppLog.d(TAG, "setCancelTipView");
            }

            @Override
            public void destroyTipView() {
                AppLog.d(TAG, "destroyTipView");
                destroyPopView(false);
            }

            @Override
            public void onStartRecord() {
                AppLog.d(TAG, "destroyTipView");
                xunFeiIMService = EmobileServiceLoader.load(IXunFeiIMService.class);
                if (xunFeiIMService != null) {
                    reqId = NativeEmSdkClient.getInstance().getTraceId();
                    AudioRecord audioRecord = xunFeiIMService.initAudioRecord();
                    xunFeiIMService.setSpeechServiceListener(audioRecord, reqId, new IXunFeiSpeechRecognizerListener() {

                        @Override
                        public void onBeginOfSpeech() {

                        }

                        @Override
                        public void onEndOfSpeech() {

                        }

                        @Override
                        public void onVolumeChanged(int volume, byte[] data) {

                        }


                        @Override
                        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

                        }

                        @Override
                        public void onInitError(String errorInfo) {
                            // On a recognizer init failure the confirm panel is shown with
                            // whatever text the arc view holds; with none, the "no text
                            // recognized" layout appears.
                            showVoiceUI(triangleLayout,spaceBottom,triangleView, etRecognizerResult, layoutNoRecognizerResult);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            showVoiceUI(triangleLayout,spaceBottom,triangleView, etRecognizerResult, layoutNoRecognizerResult);
                        }

                        @Override
                        public void onResult(StringBuffer result, boolean isLast) {
                            if (isLast) {
                                if (arcView != null) {
                                    arcView.refreshContent(result.toString());
                                }
                                if (xunFeiIMService != null) {
                                    xunFeiIMService.release();
                                    xunFeiIMService.stopRecord(reqId);
                                    xunFeiIMService.onDestroy();
                                }
                                int currentMode = 0;
                                if (arcView != null) {
                                    currentMode = arcView.getCurrentMode();
                                }
                                if (currentMode == 2) {
                                    if (arcView != null && layoutVoiceToTextSure != null && etRecognizerResult != null) {
                                        showVoiceUI(triangleLayout,spaceBottom,triangleView, etRecognizerResult, layoutNoRecognizerResult);
                                    }

                                }
                            } else {
                                if (arcView != null) {
                                    arcView.refreshContent(result.toString());
                                }
                            }

                        }

                        @Override
                        public boolean isSupportVoiceSdk() {
                            return IMUtils.isSupportVoiceToTxtSdk();
                        }

                        @Override
                        public int getVoiceBusinessVadEos() {
                            return 1600;
                        }
                    });
                }

                if (recordListener == null) {
                    recordListener = WeaverContext.getCurrentRecordListener();
                }
                if (recordListener != null) {
                    recordListener.onStartRecord();
                }
            }

            @Override
            public void onFinish(Uri audioPath, int duration) {
                isFinished = true;
                frontStr = "";
                if (xunFeiIMService != null && reqId != 0) {
                    xunFeiIMService.stopListen(reqId);
                }

                releaseAudio();
                int currentMode = 0;
                if (arcView != null) {
                    currentMode = arcView.getCurrentMode();
                }
                if (currentMode == 1) {
                    // cancelled, nothing to send
                } else if (currentMode == 2) {
                    audioDuration = duration;
                    // Mode 2 sends nothing yet; the file and duration wait for the confirm panel's
                    // voice button.
                    file = new File(audioPath.getPath());
                } else {
                    // Mode 0 sends the recording directly, but only if the file exists; the
                    // duration is passed multiplied by 1000.
                    if (new File(audioPath.getPath()).exists()) {
                        if (recordListener == null) {
                            recordListener = WeaverContext.getCurrentRecordListener();
                        }
                        if (recordListener != null) {
                            recordListener.onFinishRecord(audioPath.getPath(), duration * 1000);
                        }
                    }
                }
            }


            @Override
            public void onAudioDBChanged(int db) {
                AppLog.d(TAG, "onAudioDBChanged, db: " + db);
                if (voiceDialog == null) {
                    return;
                }
                arcView.addVoiceDbToQueue(db);
            }

            // Closes the popup when forced, when there is no arc view, or when the mode is not 2.
            // It removes the panel's layout listener, hides the keyboard, dismisses the dialog
            // while ignoring errors, and reports onDialogShow(false).
            private void destroyPopView(boolean isForce) {
                if (isForce || arcView == null || arcView.getCurrentMode() != 2) {
                    if (layoutVoiceToTextSure != null) {
                        if (mOnLayoutChangeListener != null) {
                            layoutVoiceToTextSure.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                            mOnLayoutChangeListener = null;
                        }
                    }

                    if (etRecognizerResult != null) {
                        KeyboardUtils.hideSoftInput(etRecognizerResult);
                    }
                    if (voiceDialog != null) {
                        try {
                            voiceDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        voiceDialog = null;
                    }

                    if (recordListener == null) {
                        recordListener = WeaverContext.getCurrentRecordListener();
                    }
                    if (recordListener != null) {
                        recordListener.onDialogShow(false);
                    }
                }
            }
        });
    }

    /**
     * Counts a touch as cancelled when it leaves the view horizontally or rises more than 40 px
     * above its top. For a view at x = 100 with width 300, rawX 50 or 450 cancels; with its top at
     * y = 1800, rawY 1750 cancels and rawY 1770 does not.
     */
    private boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        AppLog.d(TAG, "locationX: " + location[0] + ", locationY: " + location[1] + ", rawX: " + event.getRawX() + ", rawY: " + event.getRawY());

        // slide left or right
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()) {
            return true;
        }

        // slide up
        if (event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    /**
     * setTriggerView must have been called first, since triggerView is dereferenced here; clearing
     * recordListener means the next use refetches it from WeaverContext.
     */
    public void destroy() {
        destroyed = true;
        recordListener = null;
        triggerView.setOnTouchListener(null);
    }

    /**
     * Switches the popup from the arc view to the confirm panel. It fills the text bubble or the
     * "no text" layout and colours the confirm button by burn mode and by whether text exists.
     * Only one layout listener stays attached at a time, because any earlier one is removed first.
     */
    private void showVoiceUI(LinearLayout triangleLayout, View spaceBottom, View triangle_view, EditText et_recognizer_result, LinearLayout layout_no_recognizer_result) {
        if (mOnLayoutChangeListener != null) {
            layoutVoiceToTextSure.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        layoutVoiceToTextSure.addOnLayoutChangeListener(mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // The soft keyboard is taken as open when the root view is taller than the panel.
                // A 2400 px root over a 1500 px panel counts as open, so the margins shrink to 20
                // dp and 52 dp instead of 56 dp and 94 dp.
                boolean isShowKeyboard = layoutVoiceToTextSure.getRootView().getHeight() > layoutVoiceToTextSure.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) triangleLayout.getLayoutParams();
                int marginBottom = SizeUtils.dp2px(isShowKeyboard ? 20f : 56f);
                // Layout params are reassigned only when the margin differs; this stops
                // setLayoutParams from requesting layout on every layout pass.
                if (layoutParams.bottomMargin != marginBottom) {
                    layoutParams.bottomMargin = marginBottom;
                    triangleLayout.setLayoutParams(layoutParams);
                }
                RelativeLayout.LayoutParams spaceParams = (RelativeLayout.LayoutParams) spaceBottom.getLayoutParams();
                int spaceMargin = SizeUtils.dp2px(isShowKeyboard ? 52f : 94f);
                if (spaceParams.bottomMargin != spaceMargin) {
                    spaceParams.bottomMargin = spaceMargin;
                    spaceBottom.setLayoutParams(spaceParams);
                }
            }
        });
        arcView.setVisibility(View.GONE);
        layoutVoiceToTextSure.setVisibility(View.VISIBLE);
        // The bubble background and the triangle share one light-blue colour so the arrow matches
        // the bubble.
        GradientDrawable gdNoText = new GradientDrawable();
        gdNoText.setColor(0xffd0ebff);
        gdNoText.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.et_msg_bg_radius));
        triangle_view.setBackground(new TriangleDrawable(0xffd0ebff));
        // Non-empty recognized text goes into the editable field; otherwise the field is cleared,
        // so the confirm button's empty-text check blocks sending.
        if (!TextUtils.isEmpty(arcView.getVoiceContent())) {
            et_recognizer_result.setVisibility(View.VISIBLE);
            layout_no_recognizer_result.setVisibility(View.GONE);
            et_recognizer_result.setBackground(gdNoText);
            et_recognizer_result.setText(arcView.getVoiceContent());
            if (isUnableTxtInBurnType) {
                btnCheckSure.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_f3f3f4));
            } else {
                btnCheckSure.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_5d9cec));
            }
        } else {
            et_recognizer_result.setVisibility(View.GONE);
            et_recognizer_result.setText("");
            layout_no_recognizer_result.setVisibility(View.VISIBLE);
            layout_no_recognizer_result.setBackground(gdNoText);
            if (isUnableTxtInBurnType) {
                btnCheckSure.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_f3f3f4));
            } else {
                btnCheckSure.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_cfe3fb));
            }
        }
    }

    /**
     * Stops and destroys the manager's recording, then releases the recognizer with the current
     * reqId. Both ACTION_UP and onFinish call it, so it can run twice for one press.
     */
    private void releaseAudio() {
        AudioRecordManager.getInstance(context).stopRecord();
        AudioRecordManager.getInstance(context).destroyRecord();
        if (xunFeiIMService != null) {
            xunFeiIMService.release();
            xunFeiIMService.stopRecord(reqId);
            xunFeiIMService.onDestroy();
        }

    }
}
