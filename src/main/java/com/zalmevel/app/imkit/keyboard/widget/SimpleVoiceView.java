/*
 * Drives a full-screen voice-recording popup and relays recording results to a RecordListener.
 * Construction registers an IAudioRecordListener on the AudioRecordManager instance for this
 * context. That listener owns the popup and its views: initTipView creates and shows them, the
 * set*TipView and onAudioDBChanged callbacks update them, and destroyTipView dismisses and nulls
 * them, so each update checks that the popup is non-null first. Start and finish events go to the
 * listener given through setRecordListener, or to WeaverContext's current one when none is set.
 * destroy() detaches the listener and stops, then destroys, the recorder.
 */
package com.zalmevel.app.imkit.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.audio.AudioRecordManager;
import com.zalmevel.app.imkit.audio.IAudioRecordListener;
import com.zalmevel.app.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IConvenientReplyService;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.PopNoRecordProxy;

import java.io.File;

public class SimpleVoiceView {
	public static final String TAG = "SimpleVoiceView";
	protected View view;
	protected Context context;
	private boolean destroyed;
	/**
	 * Receives onStartRecord and onFinishRecord; when null at event time it is filled from
	 * WeaverContext.getCurrentRecordListener() and kept for later events.
	 */
	private RecordListener recordListener;
	/**
	 * destroy() removes its touch listener when it is non-null.
	 */
	private TextView triggerView;


	/**
	 * init() runs here, so the manager listener is registered as soon as the object exists and
	 * uses the context stored just before.
	 */
	public SimpleVoiceView(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Only a RoundTextView with a non-null delegate is recolored: grey color_AAAAAA while pressed,
	 * white when released; any other TextView is left as is.
	 */
	private void handleTriggerViewBg(TextView textView, boolean isPress) {
		if (textView instanceof RoundTextView) {
			RoundTextView roundTextView = (RoundTextView) textView;
			if (roundTextView.getDelegate() != null) {
				if (isPress) {
					roundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.color_AAAAAA));
				} else {
					roundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				}
			}
		}
	}

	
	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	private void init() {
		AppLog.d(TAG, "init()");
		// All popup state lives in this anonymous listener, so only the manager's callbacks can
		// create, update or release it.
		AudioRecordManager.getInstance(context).setAudioRecordListener(new IAudioRecordListener() {
			private PopupWindow mRecordWindow = null;
			private ImageView mStateIV;
			private TextView mStateTV;
			private TextView mTimerTV;

			@Override
			public void initTipView() {
				AppLog.d(TAG, "initTipView");
				View view = View.inflate(context, R.layout.et_popup_audio_wi_vo, null);
				mStateIV = view.findViewById(R.id.et_rc_audio_state_image);
				mStateTV = view.findViewById(R.id.et_rc_audio_state_text);
				mTimerTV = view.findViewById(R.id.et_rc_audio_timer);
				try {
					// Both sizes are -1, the MATCH_PARENT value, so the popup covers the anchor
					// window.
					mRecordWindow = new PopupWindow(view, -1, -1);
					// When the config flag is "1", the popup is also passed to PopNoRecordProxy
					// before it is shown.
					if ("1".equals(Config.and_screenshot)) {
						PopNoRecordProxy.instance().noScreenRecord(mRecordWindow);
					}
					IConvenientReplyService service = EmobileServiceLoader.load(IConvenientReplyService.class);
					// An open quick-reply popup is used as the anchor so the recording popup
					// appears over it; otherwise the current activity's decor view is used, with
					// the top activity from ActivityUtils as a fallback.
					if (service != null && service.isConvenientReplyVisible()) { // 正在快捷回复弹窗展示中
						mRecordWindow.showAtLocation(service.getPopupWindowLocationView(),
								Gravity.CENTER, 0, 0);
						mRecordWindow.setFocusable(true);
					} else {
						Activity activity = AppActivityManager.getInstance()
								.getCurrentActivity();
						if (activity == null) {
							activity = ActivityUtils.getTopActivity();
						}
						// A null or finishing activity skips showAtLocation, so the window is
						// built but never shown.
						if (activity != null && !activity.isFinishing()) {
							mRecordWindow.showAtLocation(activity.getWindow().getDecorView(),
									Gravity.CENTER, 0, 0);
							mRecordWindow.setFocusable(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Making the popup untouchable lets touch events keep reaching the view underneath
				// while the hint is shown.
				mRecordWindow.setOutsideTouchable(false);
				mRecordWindow.setTouchable(false);
			}

			@Override
			public void setTimeoutTipView(int counter) {
				AppLog.d(TAG, "setTimeoutTipView");
				if (null != mRecordWindow) {
					// In the countdown state the volume image is hidden and the remaining counter
					// is shown as text.
					mStateIV.setVisibility(View.GONE);
					mStateTV.setVisibility(View.VISIBLE);
					mStateTV.setText(LanguageUtil.getTextFromId("61696","手指上滑，取消发送"));
					mTimerTV.setText(String.format("%s", counter));
					mTimerTV.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void setRecordingTipView() {
				AppLog.d(TAG, "setRecordingTipView");
				if (null != mRecordWindow) {
					mStateIV.setVisibility(View.VISIBLE);
					mStateIV.setImageResource(R.drawable.et_ic_volume_1);
					mStateTV.setVisibility(View.VISIBLE);
					mStateTV.setText(LanguageUtil.getTextFromId("61696","手指上滑，取消发送"));
					mTimerTV.setVisibility(View.GONE);
				}
			}

			@Override
			public void setAudioShortTipView() {
				AppLog.d(TAG, "setAudioShortTipView");
				if (null != mRecordWindow) {
					// The window is dismissed here, but its fields stay set until destroyTipView
					// clears them.
					mRecordWindow.dismiss();
					AppToast.toastShort(LanguageUtil.getTextFromId("61698","录音时间太短"));
				}
			}

			@Override
			public void setCancelTipView() {
				AppLog.d(TAG, "setCancelTipView");
				if (null != mRecordWindow) {
					mTimerTV.setVisibility(View.GONE);
					mStateIV.setVisibility(View.VISIBLE);
					mStateIV.setImageResource(R.drawable.et_ic_volume_cancel);
					mStateTV.setVisibility(View.VISIBLE);
					mStateTV.setText(LanguageUtil.getTextFromId("61700","松开手指，取消发送"));
				}
			}

			@Override
			public void destroyTipView() {
				AppLog.d(TAG, "destroyTipView");
				// The views are nulled together with the window, so later callbacks fall into
				// their null checks.
				if (null != mRecordWindow) {
					try {
						mRecordWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mRecordWindow = null;
					mStateIV = null;
					mStateTV = null;
					mTimerTV = null;
				}
			}

			@Override
			public void onStartRecord() {
				AppLog.d(TAG, "destroyTipView");
				if (recordListener == null) {
					recordListener = WeaverContext.getCurrentRecordListener();
				}
				if (recordListener != null) {
					recordListener.onStartRecord();
				}
			}

			@Override
			public void onFinish(Uri audioPath, int duration) {
				AppLog.d(TAG, "onFinish, path: " + (audioPath == null ? "null" : audioPath.getPath()) + ", duration: " + duration);
				// The result is forwarded only when the path points to an existing file; the
				// duration is passed multiplied by 1000.
				if (audioPath != null && new File(audioPath.getPath()).exists()) {
					if (recordListener == null) {
						recordListener = WeaverContext.getCurrentRecordListener();
					}
					if (recordListener != null) {
						recordListener.onFinishRecord(audioPath.getPath(), duration * 1000);
					}
				}
			}
			@Override
			public void onAudioDBChanged(int db) {
				AppLog.d(TAG, "onAudioDBChanged, db: " + db);
				if (mRecordWindow == null) {
					return;
				}
				// Level is chosen in steps of 5: db 0–4 gives volume_1 and 23 gives 23/5 = 4,
				// volume_5. Anything from 35 up reaches the default, volume_8. Negative values
				// from -1 to -4 divide to 0 and show volume_1, while lower ones give negative
				// buckets and also reach the default.
				switch (db / 5) {
					case 0:
						mStateIV.setImageResource(R.drawable.et_ic_volume_1);
						break;
					case 1:
						mStateIV.setImageResource(R.drawable.et_ic_volume_2);
						break;
					case 2:
						mStateIV.setImageResource(R.drawable.et_ic_volume_3);
						break;
					case 3:
						mStateIV.setImageResource(R.drawable.et_ic_volume_4);
						break;
					case 4:
						mStateIV.setImageResource(R.drawable.et_ic_volume_5);
						break;
					case 5:
						mStateIV.setImageResource(R.drawable.et_ic_volume_6);
						break;
					case 6:
						mStateIV.setImageResource(R.drawable.et_ic_volume_7);
						break;
					default:
						mStateIV.setImageResource(R.drawable.et_ic_volume_8);
						break;
				}
			}
		});
	}

	/**
	 * 弹框内滑动到view的上方
	 */
	private boolean isCancelled(View view, MotionEvent event) {
		// True when the finger's raw x is left or right of the view, or its raw y is more than 40
		// px above the view's top. With the top at y = 1000, rawY 950 cancels (950 < 960) but rawY
		// 970 does not.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		AppLog.d(TAG, "locationX: " + location[0] + ", locationY: " + location[1] + ", rawX: "
				+ event.getRawX() + ", rawY: " + event.getRawY());
		
		if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
				|| event.getRawY() < location[1] - 40) {
			return true;
		}

		return false;
	}

	public void destroy() {
		destroyed = true;
		recordListener = null;
		if (triggerView != null) {
			triggerView.setOnTouchListener(null);
		}
		// Recording is stopped before the recorder is destroyed.
		AudioRecordManager.getInstance(context).stopRecord();
		AudioRecordManager.getInstance(context).destroyRecord();
	}
}
