/*
 * Lets the user edit a piece of text by typing or by holding a microphone button to dictate, where
 * recognised speech is inserted at the cursor position. The arguments carry the starting text and
 * the height of the voice panel. The result goes back in one of two ways, chosen by whether the
 * host activity is in launch mode: as an activity result when the activity finishes, or through
 * AppFragmentInterfaceManager, both after every edit and when send is pressed. The keyboard and
 * the voice panel replace each other, tracked by one shared flag. A press on the microphone starts
 * a recognition session under a new trace id, and releasing it stops that session; onDestroyView
 * stops and releases the service.
 */
package com.zalmevel.app.imkit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.emlib.sdk.NativeEmSdkClient;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IXunFeiIMService;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.speech.IXunFeiSpeechRecognizerListener;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.widget.roundimageview.RoundedImageView;

public class VoiceInputFragment extends BaseFragment {

    //必须 - 默认输入结果
    public static final String DEFAULT_TEXT_STRING="DEFAULT_TEST_STRING";

    //必须 - 键盘高度
    public static final String VOICE_LAYOUT_HEIGHT="VOICE_LAYOUT_HEIGHT";

    //点击发送时置为 true
    public static final String IS_SEND="IS_SEND";

    private LinearLayout mVoiceInputLayout;
    private ImageView mCancelImageView;
    private TextView mDesTextView;
    private TextView mSendTextView;
    private TextView mSend;
    private EditText mEditText;
    private ImageView mVoiceIcon;
    /**
     * True while the voice panel is shown in place of the keyboard; the voice icon flips it, and
     * the keyboard appearing or the field gaining focus resets it to false.
     */
    private boolean isVoiceShow;
    private ImageView mVoiceInputIcon;
    private RoundedImageView mVoiceInputImageView;
    private View mAnimationView;
    /**
     * Base size in pixels of the pulsing circle behind the microphone; onVolumeChanged grows it
     * from this value and never from its current size, so it does not keep growing.
     */
    private int mAnimationViewHeight;
    private int mAnimationViewWidth;
    /**
     * Trace id of the latest dictation press; it stays 0 until the first press, and onDestroyView
     * uses that to skip stopping and releasing a service that was never started.
     */
    private long touchReqId;
    private boolean isEndOfSpeech;
    private IXunFeiIMService xunFeiIMService;
    private int mIndex = 0;
    /**
     * Text to the left and right of the cursor, captured at touch-down so that every recognition
     * result is placed between the same two halves.
     */
    private String mLeftStr = "";
    private String mRightStr = "";
    private int mLayoutHeight;
    /**
     * Taken from the host activity; when true, results leave through setResult and finish,
     * otherwise through AppFragmentInterfaceManager.
     */
    private boolean isLaunchMode=false;

    /**
     * A missing height would later read as 0 from getInt, which makes the voice panel zero pixels
     * high.
     */
    public static VoiceInputFragment newInstance(String contentString, int layoutHeight){
        Bundle bundle = new Bundle();
        bundle.putString(DEFAULT_TEXT_STRING, contentString);
        bundle.putInt(VOICE_LAYOUT_HEIGHT, layoutHeight);
        VoiceInputFragment voiceInputFragment = new VoiceInputFragment();
        voiceInputFragment.setArguments(bundle);
        return voiceInputFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later use checks this service for null, so without it the screen still works for
        // typing and only dictation does nothing.
        xunFeiIMService = EmobileServiceLoader.load(IXunFeiIMService.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseUIActivity, because this cast is the only way the launch mode is
        // read.
        BaseUIActivity activity=(BaseUIActivity)getActivity();
        isLaunchMode=activity.isActivityLaunchMode();
        // The views must exist before the arguments are applied, because setText below fires the
        // text watcher; outside launch mode that immediately reports the starting text as a
        // result.
        initView(view);
        Bundle bundle=getArguments();
        getTopBar().setTitle(LanguageUtil.getTextFromId(requireActivity(),"54783","编辑内容"));
        if (bundle!=null){
            String string=bundle.getString(DEFAULT_TEXT_STRING);
            mLayoutHeight=bundle.getInt(VOICE_LAYOUT_HEIGHT);
            // A null or empty starting text leaves the field blank; any other text is trimmed
            // first.
            if (!TextUtils.isEmpty(string)){
                mEditText.setText(string.trim());
            }
        }
        // In launch mode the top bar's left button works in two steps: if the keyboard is showing,
        // the first press only hides it, and a later press returns the trimmed text with
        // RESULT_OK, without IS_SEND.
        if (isLaunchMode){
            getTopBar().setDefaultBack(false);
            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(@NonNull View view, @NonNull TopBar.Type type) {
                    if (type== TopBar.Type.LEFT_TYPE){
                        if (KeyboardUtils.isSoftInputVisible(getActivity())){
                            KeyboardUtils.hideSoftInput(getActivity());
                        }else {
                            Intent intent=new Intent();
                            intent.putExtra(DEFAULT_TEXT_STRING,mEditText.getText().toString().trim());
                            activity.setResult(Activity.RESULT_OK,intent);
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives the panel the full current window width and the height from the arguments, so it takes
     * up the space the keyboard used.
     */
    private void setHeight(){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.width= ScreenUtils.getCurrentWindowWidth(mActivity,false);
        params.height=mLayoutHeight;
        mVoiceInputLayout.setLayoutParams(params);
        mVoiceInputLayout.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        // Registered before the null check, so it is active even without a view; any keyboard
        // height above 0 collapses the voice panel, while the keyboard closing changes nothing
        // here.
        KeyboardUtils.registerSoftInputChangedListener(getActivity(), new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                if (height>0){
                    mVoiceInputLayout.setVisibility(View.GONE);
                    mVoiceInputLayout.setAnimation(Utils.moveToViewBottom());
                    mSend.setVisibility(View.VISIBLE);
                    isVoiceShow=false;
                    mVoiceIcon.setImageResource(R.drawable.ic_voice_input_bottom);
                }
            }
        });

        if(view==null) {
            return;
        }

        // Both dimensions start from 77dp, which makes the resting pulse view a circle.
        mAnimationViewHeight= Utils.dip2px(requireActivity(),77f);
        mAnimationViewWidth=Utils.dip2px(requireActivity(),77f);
        mVoiceInputLayout=view.findViewById(R.id.voice_input_layout);
        mCancelImageView=view.findViewById(R.id.iv_cancel);
        mDesTextView=view.findViewById(R.id.voice_tip);
        mCancelImageView.setVisibility(View.GONE);
        mDesTextView.setVisibility(View.GONE);
        mSendTextView=view.findViewById(R.id.tv_send);
        mSendTextView.setVisibility(View.VISIBLE);
        mAnimationView=view.findViewById(R.id.animation_view);
        mVoiceInputImageView=view.findViewById(R.id.image);
        mVoiceInputIcon=view.findViewById(R.id.voice_image_icon);
        mEditText=view.findViewById(R.id.input_edittext);
        Utils.setTextCursorDrawable(mEditText);
        mSend=view.findViewById(R.id.voice_send);
        mSend.setText(LanguageUtil.getTextFromId(mContext,"52238","发送"));
        mSendTextView.setText(LanguageUtil.getTextFromId(mContext,"52238","发送"));
        mVoiceIcon=view.findViewById(R.id.voice_icon);
        IGetBusinessKitService service=EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service!=null){
            mSendTextView.setTextColor(service.getColorPrimary(getActivity()));
            mSend.setTextColor(service.getColorPrimary(getActivity()));
            mVoiceInputIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mVoiceInputImageView.setColorFilter(service.getColorPrimary(getActivity()), PorterDuff.Mode.SRC_IN);
            mAnimationView.setBackground(Utils.getOvalGradientDrawable(service.getColorPrimary(getActivity())));
        }

        //声音控件
        mVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is hidden during the toggle and shown again 300 ms later, so a second
                // tap cannot land on it while the panel animates.
                mVoiceIcon.setVisibility(View.GONE);
                if (!isVoiceShow) {
                    mVoiceIcon.setImageResource(R.drawable.ic_voice_input_bottom_keyboard);
                    //设置语音布局高度
                    setHeight();
                    // The panel is made visible inside setHeight before this entry animation and
                    // before the keyboard is hidden.
                    mVoiceInputLayout.setAnimation(Utils.moveToViewLocation());
                    hideKeyboard(mEditText);
                    mSend.setVisibility(View.GONE);
                } else {

                    mVoiceIcon.setImageResource(R.drawable.ic_voice_input_bottom);

                    mVoiceInputLayout.setVisibility(View.GONE);
                    mVoiceInputLayout.setAnimation(Utils.moveToViewBottom());


                    showKeyboard(mEditText);
                    mSend.setVisibility(View.VISIBLE);

                }
                // The flip is done once after both branches, so the flag always matches the panel
                // state the branch just set.
                isVoiceShow = !isVoiceShow;
                mVoiceIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVoiceIcon.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });

        //focus
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
                mEditText.setSelection(mEditText.getText().toString().length());
                mEditText.setFocusable(true);
                showKeyboard(mEditText);
            }
        }, 500);

        //input change listener
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Outside launch mode every change, including programmatic setText from dictation,
                // pushes the trimmed text to the host without closing, so the host always holds
                // the latest text.
                if (!isLaunchMode){
                    setResultCallBack();
                }
            }
        });

        //focus change listener
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus switches back to keyboard mode; losing focus leaves the panel
                // as it is.
                if (b) {
                    isVoiceShow = false;
                    mVoiceInputLayout.setVisibility(View.GONE);
                    mVoiceInputLayout.setAnimation(Utils.moveToViewBottom());
                    mSend.setVisibility(View.VISIBLE);
                    mVoiceIcon.setImageResource(R.drawable.ic_voice_input_bottom);
                }
            }
        });

        //send listener
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside launch mode the result is sent and the fragment finished through the
                // manager; in launch mode the keyboard is hidden before the activity returns
                // RESULT_OK and finishes.
                if (!isLaunchMode){
                    Bundle bundle=new Bundle();
                    bundle.putBoolean(IS_SEND,true);
                    bundle.putString(DEFAULT_TEXT_STRING,mEditText.getText().toString().trim());
                    AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(VoiceInputFragment.this,bundle);
                }else {
                    KeyboardUtils.hideSoftInput(getActivity());
                    BaseUIActivity activity=(BaseUIActivity)getActivity();
                    Intent intent=new Intent();
                    intent.putExtra(IS_SEND,true);
                    intent.putExtra(DEFAULT_TEXT_STRING,mEditText.getText().toString().trim());
                    activity.setResult(Activity.RESULT_OK,intent);
                    activity.finish();
                }
            }
        });

        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both send labels run the same handler, so one of them can change without the two
                // drifting apart.
                mSend.performClick();
            }
        });

        //长按说话
        mVoiceInputImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The round background and the icon on top of it share one handler, so a press
                // works on either view.
                return onTouchListener(v, motionEvent);
            }
        });

        mVoiceInputIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return onTouchListener(v,motionEvent);
            }
        });
    }

    /**
     * Always returns false, so the listener does not consume the event and the view's own touch
     * handling still runs; events other than down, up and cancel are ignored.
     */
    private boolean onTouchListener(View v, MotionEvent motionEvent){
        if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            // Each press gets a fresh trace id, which later stop and release calls use to address
            // this session.
            touchReqId = NativeEmSdkClient.getInstance().getTraceId();
            String txt = mEditText.getText().toString();

            //按光标位置拆分已有文本
            if (!TextUtils.isEmpty(txt)) {
                mIndex = mEditText.getSelectionStart();
                // Example: with text "abcd" and the cursor at 2, the left half is "ab" and the
                // right half is "cd"; a cursor at 0 or at the end puts the whole text on one side.
                if (mIndex == 0) {
                    mLeftStr = "";
                    mRightStr = txt;
                } else if (mIndex == mEditText.getText().toString().length()) {
                    mLeftStr = txt;
                    mRightStr = "";
                } else {
                    mLeftStr = txt.substring(0, mIndex);
                    mRightStr = txt.substring(mIndex, txt.length());
                }
            } else {
                mLeftStr = "";
                mRightStr = "";
            }

            // If the service is missing, no recording starts, but the pulse view is still shown
            // until release.
            if(xunFeiIMService!=null){
                AudioRecord audioRecord=xunFeiIMService.initAudioRecord();
                xunFeiIMService.setSpeechServiceListener(audioRecord, touchReqId, new IXunFeiSpeechRecognizerListener() {
                    @Override
                    public void onBeginOfSpeech() {

                    }

                    @Override
                    public void onEndOfSpeech() {
                        isEndOfSpeech=true;
                    }

                    @Override
                    public void onResult(StringBuffer resultBuffer, boolean isLast) {
                        // Each callback rebuilds the whole field from the halves saved at
                        // touch-down, so a later result replaces the earlier dictated part and
                        // does not append to it; for example "ab" + "xy" + "cd" gives "abxycd",
                        // with the cursor placed after "cd".
                        String txt=mLeftStr+resultBuffer.toString()+mRightStr;
                        mEditText.setText(txt);
                        mEditText.setSelection(txt.length());
                        if (isEndOfSpeech) {
                            isEndOfSpeech = false;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {

                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                    }

                    @Override
                    public void onInitError(String errorCode) {

                    }

                    @Override
                    public void onVolumeChanged(int volume, byte[] bytes) {
                        ViewGroup.LayoutParams layoutParams = mAnimationView.getLayoutParams();
                        // Each unit of volume adds 3 pixels to both sides; for example, volume 10
                        // makes the circle the base size plus 30 pixels.
                        layoutParams.height = mAnimationViewHeight + volume * 3;
                        layoutParams.width = mAnimationViewWidth + volume * 3;
                        mAnimationView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public int getVoiceBusinessVadEos() {
                        return 8000;
                    }

                    @Override
                    public boolean isSupportVoiceSdk() {
                        // Whether dictation is offered is left to IMUtils and is not decided by
                        // this screen.
                        return IMUtils.isSupportVoiceToTxtSdk();
                    }
                });
            }
            mAnimationView.setVisibility(View.VISIBLE);
        } else if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
            // Recording is stopped before listening, both under the id from the matching press.
            if (xunFeiIMService!=null){
                xunFeiIMService.stopRecord(touchReqId);
                xunFeiIMService.stopListen(touchReqId);
            }
            mAnimationView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Trimmed current text; it needs the view to be created, since the field is set only in
     * initView.
     */
    public String getString(){
        return mEditText.getText().toString().trim();
    }

    /**
     * Unlike the send path, this result carries no IS_SEND and does not finish the fragment.
     */
    private void setResultCallBack(){
        Bundle bundle=new Bundle();
        bundle.putString(DEFAULT_TEXT_STRING,mEditText.getText().toString().trim());
        AppFragmentInterfaceManager.getInstance().setFragmentResult(VoiceInputFragment.this,bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_input;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only runs after at least one press has produced a trace id; otherwise there is nothing
        // to stop or release.
        if (xunFeiIMService!=null && touchReqId!=0){
            xunFeiIMService.stopListen(touchReqId);
            xunFeiIMService.release();
        }
        KeyboardUtils.hideSoftInput(mEditText);
        if (getActivity()!=null){
            // Removes the listener registered in initView, keyed by the activity's window; skipped
            // if the fragment is already detached.
            KeyboardUtils.unregisterSoftInputChangedListener(getActivity().getWindow());
        }
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }
}
