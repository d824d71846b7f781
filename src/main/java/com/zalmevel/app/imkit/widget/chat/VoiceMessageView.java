/*
 * Renders a voice-message chat bubble and drives its playback through the shared AudioPlayManager
 * singleton. refreshUI resets the controls, sizes the seek bar and bubble from the message
 * duration, and tints them to suit the bubble colour. If the manager's current file URI and id
 * match this message, it reattaches iAudioPlayListener and restarts the progress ticker. Taps go
 * to playVoice, which pauses this message or starts download-and-play. The listener callbacks and
 * setProgress keep the play icon, seek bar, time label and message.playTime in step with the
 * player.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundRelativeLayout;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.audio.AudioPlayManager;
import com.zalmevel.app.imkit.audio.IAudioPlayListener;
import com.zalmevel.app.imkit.auth.BurnMessageManager;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.audio.VoiceMessagePlayUtil;
import com.zalmevel.app.imkit.widget.CustomSeekBar;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click and long-click handler: taps on the play circle and the play icon both run
 * playVoice(false), and a long-press on the play circle opens the context menu.
 */
public class VoiceMessageView extends AbstractMessageView implements View.OnClickListener, View.OnLongClickListener {


    protected RoundRelativeLayout voiceContent;

    /**
     * Set through setOnVoiceBurnMessagePalyListener; playVoice calls it with voiceContent, and
     * only for messages whose des is "1" and whose sender is not the logged-in user.
     */
    View.OnClickListener playClickListener;


    /**
     * Width in pixels of the duration label measured with one extra character, plus 18 px;
     * recomputed on every refreshUI and used both to cap and to rebuild the bubble width.
     */
    private int rcTimeWidth;
    /**
     * Largest seek bar width allowed for this screen, derived in refreshUI.
     */
    private int maxWidth;
    private CustomSeekBar seek_bar;
    /**
     * Player last handed over by the manager in onStart or getProgress; it stays null until one of
     * them runs, so a first tap always takes the start branch of playVoice.
     */
    MediaPlayer mediaPlayer;

    private ImageView unreadImage;
    private ImageView dingUnreadImage;
    private RoundLinearLayout rlVoiceStr;
    private ProgressBar progresbarStr;
    private ProgressBar progressBar;
    private ImageView playStates;
    private TextView rc_time;
    private LinearLayout rootVoiceView;
    View layoutPlayAndPause;

    private TextView tv_translation_view;


    /**
     * Milliseconds between progress ticks in setProgress.
     */
    private static final long PROGRESS_INTERVAL = 300;

    public VoiceMessageView(Context context, boolean myMessage){
        super(context, myMessage);
    }

    public void setOnVoiceBurnMessagePalyListener(View.OnClickListener l){
        playClickListener = l;
    }

    protected void init(Context context){
        super.init(context);
        rootVoiceView = this.findViewById(R.id.et_root_voice);
        rlVoiceStr = this.findViewById(R.id.rl_voice_str);
        tv_translation_view = findViewById(R.id.tv_translation_view);
        rlVoiceStr.setVisibility(GONE);
        rootVoiceView.setVisibility(VISIBLE);
        progresbarStr = this.findViewById(R.id.progresbar_str);
        voiceContent = this.findViewById(R.id.et_voice_content);
        voiceContent.setVisibility(VISIBLE);
        progressBar= this.findViewById(R.id.et_voice_loading_progress);
        rc_time = this.findViewById(R.id.rc_time);
        playStates = this.findViewById(R.id.rc_img);
        unreadImage = this.findViewById(R.id.rc_voice_unread);
        dingUnreadImage = this.findViewById(R.id.rc_voice_ding_unread);
        layoutPlayAndPause = this.findViewById(R.id.layout_start_stop);
        seek_bar = this.findViewById(R.id.seek_bar);
        layoutPlayAndPause.setOnClickListener(this);
        playStates.setOnClickListener(this);
        layoutPlayAndPause.setOnLongClickListener(this);
        // A drag stops playback outright; on release playVoice starts it again, and onStart then
        // seeks to the dragged position, so playback resumes from where the thumb was dropped.
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                AudioPlayManager.getInstance().stopPlay();
                playStates.setImageResource(R.drawable.icon_voice_play);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playVoice(false);
            }
        });
    }

    @Override
    public void setPopupMenuAdapter(PopupMenuAdapter popupMenuAdapter){
        super.setPopupMenuAdapter(popupMenuAdapter);

        // Long-pressing the translation text opens the same custom menu; onViewRecycled clears
        // this listener again.
        tv_translation_view.setOnLongClickListener(this::showCustomContextMenu);


    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Stops the shared timer when this view shows the playing message and detaches the
        // listener so a recycled view stops receiving progress updates for a message it no longer shows.
        if (isCurrentPlayingMessage()) {
            AudioPlayManager.getInstance().stopTimer();
        }
        AudioPlayManager.getInstance().removePlayListener(iAudioPlayListener);
        tv_translation_view.setOnLongClickListener(null);
    }

    @Override
    protected View getContentView(){
        return voiceContent;
    }


    /**
     * Converts milliseconds to whole seconds by integer division and appends a double quote, e.g.
     * 12,345 becomes 12".
     */
    private String getFormatPlayTime(long time){
        int tempTime = ((int)time) / 1000;
        return tempTime + "\"";
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        resetView();

        //根据颜色设置tv的颜色
        int bubColor;
        // The colour is chosen in this order: the message's own bubble colour if non-zero, then
        // the picked chat colour for own messages, then white.
        if (message != null && message.bubbleColor != 0) {
            bubColor = message.bubbleColor;
        } else if (myMessage) {
            bubColor = Utils.getPickColor(chatBubbleColor);
        } else {
            bubColor = Color.WHITE;
        }
        // Whether the bubble is light or dark decides the label colour here and every control tint
        // in setShape.
        boolean isLightColor = ColorUtils.isLightColor(bubColor);
        rc_time.setTextColor(mContext.getColor(isLightColor ? R.color.black1 : R.color.white));

        String rcText = getFormatPlayTime(message.duration);
        rc_time.setText(rcText);
        // A "0" is appended so the measured width leaves room for one more digit, e.g. 12" is
        // measured as 12"0, four characters.
        String text = rc_time.getText().toString() + "0";
        //notification 右边增加一点
        rcTimeWidth = (int) Layout.getDesiredWidth(text, 0, rc_time.getText().length() + 1, rc_time.getPaint()) + 18;

        int screenWidth = ScreenUtils.getScreenWidth();

        int temp130 = DensityUtils.dp2px(130);
        int temp300 = DensityUtils.dp2px(300);

        // The usable width is the screen minus 130dp, capped at 300dp; subtracting 66dp for the
        // fixed parts and the label width leaves the seek bar's upper bound.
        int leftAndRight = screenWidth - temp130;
        int max = Math.min(leftAndRight, temp300);

        maxWidth = max - SizeUtils.dp2px(66) - rcTimeWidth;

        tintBubbleView(voiceContent.getDelegate());
        //seek_bar最小为25dp
        int spaceWidth = DensityUtils.dp2px(25);

        //可滑动长度
        seek_bar.setMax((int)message.duration);
        // The seek bar gets 15 px per second of audio, e.g. 10,000 ms gives 150 px.
        int progressWidth = (int) ((message.duration * 15L) / 1000);

        // For incoming messages 13dp is taken off. Below the cap the result is raised to at least
        // 25dp; at the cap no minimum is applied.
        int subValue = myMessage ? 0 : DensityUtils.dp2px(13);
        int seekBarWidth;
        if (progressWidth >= maxWidth) {
            seekBarWidth = maxWidth - subValue;
        } else {
            seekBarWidth = progressWidth - subValue;
            if (seekBarWidth < spaceWidth) {
                seekBarWidth = spaceWidth;
            }
        }
        ViewGroup.LayoutParams seekBarLayoutParams = seek_bar.getLayoutParams();
        seekBarLayoutParams.width = seekBarWidth;

        ViewGroup.LayoutParams bubbleLayoutParams = voiceContent.getLayoutParams();
        // Adds back the same 66dp and label width subtracted for maxWidth, so a capped bar gives a
        // bubble exactly as wide as the available space.
        int bubbleWidth = seekBarWidth + SizeUtils.dp2px(66) + rcTimeWidth;

        // Ding messages ignore the duration-based width and get a fixed 300dp bubble.
        if (isDingMsg()) {
            setContentLayoutWidthOnly(bubbleLayoutParams, SizeUtils.dp2px(300));
        } else {
            setContentLayoutWidthOnly(bubbleLayoutParams, bubbleWidth);
        }

        /*气泡*/
        setShape(isLightColor, bubColor);

        // The translation row is at least as wide as the narrowest voice bubble: the 25dp minimum
        // seek bar plus the 66dp fixed part.
        showTrans(message.translation_state,
            message.translation_str, spaceWidth + SizeUtils.dp2px(66));

        // Playback state is restored only when both the manager's file URI and its id match this
        // message; otherwise the view keeps the play icon set by resetView.
        Uri playUri = AudioPlayManager.getInstance().getPlayingUri();
        if (playUri != null && message.file != null) {
            Uri uri = Uri.parse("file://" + message.file);
            String playUriId = AudioPlayManager.getInstance().getPlayingUriId();
            if (uri.equals(playUri) && message.id.equals(playUriId)) {
                MediaPlayer mp = AudioPlayManager.getInstance().get_mediaPlayer();
                if (mp == null) {
                    return;
                }
                // If reading the position throws, the ticker is stopped and the play icon shown,
                // leaving the bar at the restored playTime.
                int currentPosition = 0;
                try {
                    currentPosition = mp.getCurrentPosition();
                } catch (Exception e){
                    e.printStackTrace();
                    AudioPlayManager.getInstance().stopTimer();
                    playStates.setImageResource(R.drawable.icon_voice_play);
                    return;
                }
                String playTimeStr = getFormatPlayTime(currentPosition);
                seek_bar.setProgress(currentPosition);
                rc_time.setText(playTimeStr);
                // Re-registers this view's listener so callbacks for the playing track reach it
                // after a rebind.
                AudioPlayManager.getInstance().setPlayListener(iAudioPlayListener);
                // The ticker restarts only while audio is running; a paused track shows a frozen
                // position with the play icon.
                if (isMediaPlaying(mp)) {
                    setProgress(mp);
                    playStates.setImageResource(R.drawable.icon_voice_suspend);
                }else {
                    playStates.setImageResource(R.drawable.icon_voice_play);
                }
            } else {
                //没有Play的Message步骤
                playStates.setImageResource(R.drawable.icon_voice_play);
            }
        } else {
            //PlayUri 为空的时候步骤
            playStates.setImageResource(R.drawable.icon_voice_play);
        }
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least two layers; any cast or
     * index failure is caught and the remaining tints are skipped.
     */
    private void setShape(boolean isLightColor, int bubColor){
        try {
            layoutPlayAndPause.setBackground(getGradientDrawable(isLightColor));
            seek_bar.getThumb().setColorFilter(isLightColor ? colorPrimary : Color.WHITE, PorterDuff.Mode.SRC);
            LayerDrawable layerDrawable = (LayerDrawable) seek_bar.getProgressDrawable();
            /*未完成*/
            Drawable drawable = layerDrawable.getDrawable(0);
            /*完成*/
            layerDrawable.getDrawable(1).setColorFilter(isLightColor ? colorPrimary : Color.WHITE, PorterDuff.Mode.SRC);
            drawable.setColorFilter(Color.parseColor(isLightColor ? "#26000000" : "#99FFFFFF"), PorterDuff.Mode.SRC);
            // On a light bubble the icon is white over the primary-coloured circle; on a dark one
            // it takes the bubble colour over a white circle.
            playStates.setColorFilter(isLightColor ? Color.WHITE : bubColor, PorterDuff.Mode.SRC_IN);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Clears the circle background and sets the bar and icon before refreshUI re-tints them.
     */
    private void resetView(){
        layoutPlayAndPause.setBackground(null);
        // A message played to the end starts over, e.g. duration 5,000 with playTime 5,000 resets
        // to 0.
        if (message.playTime >= message.duration) {
            message.playTime = 0;
        }
        seek_bar.setProgress((int)message.playTime);
        playStates.setImageResource(R.drawable.icon_voice_play);
        // At most one unread dot is shown, the ding one or the plain one. Both stay hidden once
        // voiceRed is set or for own messages.
        if (isDingMsg()) {
            dingUnreadImage.setVisibility(message.voiceRed || myMessage ? GONE : VISIBLE);
            unreadImage.setVisibility(GONE);
        } else {
            unreadImage.setVisibility(message.voiceRed || myMessage ? GONE : VISIBLE);
            dingUnreadImage.setVisibility(GONE);
        }
    }

    /**
     * Builds the oval background of the play button: primary colour on light bubbles, white on
     * dark ones. It returns null only if construction throws.
     */
    public GradientDrawable getGradientDrawable(boolean isLightColor){
        GradientDrawable drawable = null;
        try {
            drawable =  new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(isLightColor ? colorPrimary : Color.WHITE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * State 0 shows the spinner with empty text, state 1 shows the translated text, and any other
     * value hides the row. It runs after resetView in refreshUI, so the dots it hides stay hidden.
     */
    public void showTrans(int state, String str, int minWidth) {
        if(state == 0) {
            rlVoiceStr.setMinimumWidth(minWidth);
            rlVoiceStr.setVisibility(VISIBLE);
            progresbarStr.setVisibility(VISIBLE);
            tv_translation_view.setText("");
            //翻译时不显示Ding未读红点
            dingUnreadImage.setVisibility(GONE);
        }else if(state == 1) {
            rlVoiceStr.setMinimumWidth(minWidth);
            rlVoiceStr.setVisibility(VISIBLE);
            progresbarStr.setVisibility(GONE);
            tv_translation_view.setText(str);
            //翻译时不显示Voice和Ding未读红点
            unreadImage.setVisibility(GONE);
            dingUnreadImage.setVisibility(GONE);

        }else{
            rlVoiceStr.setVisibility(GONE);
            progresbarStr.setVisibility(GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // When touchable is false the long-press is not consumed and the menu is not shown.
        if (touchable) {
            showCustomContextMenu(voiceContent);
            return true;
        }
        return false;
    }


    /** Whether the manager's current track is this view's message (same file URI and id). */
    private boolean isCurrentPlayingMessage() {
        Uri playUri = AudioPlayManager.getInstance().getPlayingUri();
        if (playUri == null || message == null || message.file == null) {
            return false;
        }
        return playUri.equals(Uri.parse("file://" + message.file))
                && message.id.equals(AudioPlayManager.getInstance().getPlayingUriId());
    }

    /**
     * A null player, or one whose isPlaying throws IllegalStateException, counts as not playing.
     */
    private boolean isMediaPlaying (MediaPlayer mp) {
        if (mp == null) {
            return false;
        }
        try {
            return mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        playVoice(false);
    }

    /**
     * isMenuClick only chooses which speaker-mode setter runs before playback.
     */
    public void playVoice(boolean isMenuClick){
        if(isMenuClick){
            AudioPlayManager.getInstance().setVoiceInSpeakerModeInMenuClick(mContext);
        } else {
            AudioPlayManager.getInstance().setVoiceInSpeakerModeClick(mContext);
        }
        // Pausing needs both the cached player to be running and the manager's track to be this
        // message; otherwise the code always goes on to start or restart playback.
        if(isMediaPlaying(mediaPlayer) && isCurrentPlayingMessage()){
            if(iAudioPlayListener != null){
                Uri playingUri = AudioPlayManager.getInstance().getPlayingUri();
                // The listener's onPause is called directly so the icon switches at once, before
                // the manager pauses.
                iAudioPlayListener.onPause(playingUri);
            }
            AudioPlayManager.getInstance().onPause();
        }else{
            // Starts download-and-play with this view's listener and reports the voice as heard.
            // voiceRed stays true, so later refreshes keep the dots hidden.
            VoiceMessagePlayUtil.downloadPlay(message, iAudioPlayListener);
            WeaverIMClient.getInstance().MarkVoiceRequest(this.message, mChatTarget, null);
            message.voiceRed = true;
            renderBurnMsgViews();
            //点选第一次后，不显示未读红点
            unreadImage.setVisibility(GONE);
            dingUnreadImage.setVisibility(GONE);


            // Only for des "1" messages from another user. Unless in burn preview mode, this also
            // marks the message read by id; on success it fetches burn info, and errors are
            // ignored.
            if ("1".equals(message.des)) {
                if (message.sender != null && !message.sender.isLoginUser()) {
                    if (playClickListener != null){
                        playClickListener.onClick(voiceContent);
                    }
                    if (!isBurnPreviewMode) {
                        WeaverIMClient.getInstance().markMessageReadByIds(mChatTarget, Collections.singletonList(message.id), new Callback() {
                            @Override
                            public void onSuccess() {
                                BurnMessageManager.getMessageBurnInfo(message, null,false);
                            }
                            @Override
                            public void onError(ErrorMsg errorMsg) {
                            }
                        }, true);
                    }
                }
            }
        }

    }



    /**
     * Shared by playback start, refreshUI and the pause path; each callback updates this view's
     * icon, bar and label.
     */
    IAudioPlayListener iAudioPlayListener = new IAudioPlayListener(){

        @Override
        public void onStart(Uri audioUri) {
            try{
                mediaPlayer = AudioPlayManager.getInstance().get_mediaPlayer();
                // A non-zero bar position, from a drag or a restored playTime, is applied so
                // playback resumes there instead of at 0.
                int progress = seek_bar.getProgress();
                if(progress != 0 ){
                    mediaPlayer.seekTo(progress);
                }
                setProgress(mediaPlayer);
                playStates.setImageResource(R.drawable.icon_voice_suspend);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onStop(Uri audioUri) {
            AudioPlayManager.getInstance().stopTimer();
            playStates.setImageResource(R.drawable.icon_voice_play);
        }

        // On completion the player is rewound and the bar reset, and the label shows the full
        // duration again, e.g. 5".
        @Override
        public void onComplete(Uri audioUri) {
            AudioPlayManager.getInstance().stopTimer();
            MediaPlayer mp = AudioPlayManager.getInstance().get_mediaPlayer();
            if(mp != null){
                mp.seekTo(0);
            }
            int duration = (int)message.duration;
            seek_bar.setProgress(0);
            rc_time.setText(getFormatPlayTime(duration));
            message.playTime = 0;
            playStates.setImageResource(R.drawable.icon_voice_play);
        }

        @Override
        public void getProgress(MediaPlayer mp, Uri audioUri) {
            mediaPlayer = mp;
            int progress = seek_bar.getProgress();
            if(progress != 0 ){
                mediaPlayer.seekTo(progress);
            }
            setProgress(mp);
            playStates.setImageResource(R.drawable.icon_voice_suspend);
        }

        @Override
        public void onPause(Uri audioUri) {
            playStates.setImageResource(R.drawable.icon_voice_play);
        }

        @Override
        public void onError() {
            // Shows a short toast with the localised text for id 208835, falling back to the given
            // literal.
            AppToast.toastShort(LanguageUtil.getTextFromId("208835","播放失败"));
        }
    };

    /**
     * Stopping the previous timer first and handing the new Disposable to the manager keeps a
     * single running ticker, which stopTimer can cancel from anywhere.
     */
    private void setProgress(MediaPlayer mp){
        AudioPlayManager.getInstance().stopTimer();
        // Ticks are delivered on the main thread so the views can be updated directly; each tick
        // reads the player captured when setProgress was called.
        Observable.interval(PROGRESS_INTERVAL, TimeUnit.MILLISECONDS).compose(RxThreadUtils.observableToMain())
                .subscribe(new Observer<Long>(){

                    @Override
                    public void onSubscribe(Disposable d) {
                        AudioPlayManager.getInstance().setProgressDisposable(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if(!isMediaPlaying(mp)){
                            AudioPlayManager.getInstance().stopTimer();
                            return;
                        }
                        try{
                            int current = mp.getCurrentPosition();
                            int duration = (int) message.duration;
                            // The position is clamped to the stored duration, e.g. 5,120 ms
                            // against 5,000 shows 5" and then stops the ticker.
                            current = Math.min(current, duration);
                            seek_bar.setProgress(current);
                            String str = getFormatPlayTime(current);
                            rc_time.setText(str);
                            // Saving the position lets resetView restore it when the view is
                            // rebound.
                            message.playTime = current;
                            if(current >= duration){
                                AudioPlayManager.getInstance().stopTimer();
                            }
                        }
                        catch(Exception e){
                            AudioPlayManager.getInstance().stopTimer();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AudioPlayManager.getInstance().stopTimer();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        AudioPlayManager.getInstance().stopTimer();
                    }
                });
    }


    /**
     * Ding messages get square bottom corners and no stroke; others get a 5dp bottom radius and a
     * 0.5dp stroke.
     */
    @Override
    protected void refreshDingUI() {
        super.refreshDingUI();
        if (isDingMsg()) {
            setRoundLayoutBottomRadius(voiceContent, 0);
            setRoundLayoutStrokeWidth(voiceContent, 0);
        } else {
            setRoundLayoutBottomRadius(voiceContent, SizeUtils.dp2px(5));
            setRoundLayoutStrokeWidth(voiceContent, SizeUtils.dp2px(0.5f));
        }
    }
}
