/*
 * Plays type-3 voice messages while driving an AnimationDrawable, using the same
 * download-then-play flow, and parses speech-transcription JSON into plain text. Downloads are
 * named by fileId under the voice directory and skipped while one for the same fileId is in
 * flight; no local file is looked up by entityName. The drawable is held only through weak
 * references, so if it is collected before a download ends or a playback event arrives, that step
 * is skipped. Tapping the message that is playing stops it rather than pausing it.
 */
package com.zalmevel.app.imkit.utils.audio;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevel.app.imkit.audio.AudioPlayManager;
import com.zalmevel.app.imkit.audio.IAudioPlayListener;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceMessageUtil {

    /**
     * This map is separate from the one in VoiceMessagePlayUtil, so each class tracks only its own
     * downloads.
     */
    private static final ArrayMap<String, Boolean> downloadingMap = new ArrayMap<>();
    private static boolean allowPlay = false;

    public static void init() {
        allowPlay = true;
    }


    public static void destroy() {
        allowPlay = false;
    }

    /**
     * Only messageType 3 is handled. Failures give no callback: a rejected fileId or a failed
     * download simply ends.
     */
    public static void downloadPlay(final UIMessage message, AnimationDrawable animView) {
        if (message.messageType == 3) {
            if (message.file != null) {
                playVoice(message, animView);
            } else if (!TextUtils.isEmpty(message.fileId)) {

                if (Boolean.TRUE.equals(downloadingMap.get(message.fileId))) {
                    return;
                }

                // A fileId with a directory part would become a path outside the voice directory,
                // so it is ignored.
                if (!isPlainFileName(message.fileId)) {
                    return;
                }

                downloadingMap.put(message.fileId, true);

                // The pending download holds the drawable only weakly.
                final WeakReference<AnimationDrawable> reference = new WeakReference<>(animView);
                EmOkHttp.get().url(NewAPIConst.getVoiceUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message)))
                        .build()
                        .enqueue(new FileCallBack(AppUtils.getVoiceDirectory(), message.fileId) {
                            @Override
                            public void onResponse(File response, int id) {
                                downloadingMap.remove(message.fileId);
                                message.file = response.getPath();
                                AnimationDrawable animationDrawable = reference.get();
                                // If the drawable was collected, the path is still stored on the
                                // message, but nothing plays until the next tap.
                                if (animationDrawable != null) {
                                    playVoice(message, animationDrawable);
                                }
                            }

                            @Override
                            public void onError(NetException e) {
                                // Clearing the flag lets a later tap retry the download.
                                downloadingMap.remove(message.fileId);
                            }
                        });
            }
        }
    }


    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    private static void playVoice(UIMessage message, final AnimationDrawable playAnim) {
        if (!allowPlay) {
            return;
        }
        Uri uri = Uri.parse("file://" + message.file);
        // The file and the message id must both match the current playback for the tap to stop it.
        if (uri.equals(AudioPlayManager.getInstance().getPlayingUri()) && message.id.equals(AudioPlayManager.getInstance().getPlayingUriId())) {
            AudioPlayManager.getInstance().stopPlay();
        } else {
            // The playback listener also holds the drawable only weakly, because it may outlive
            // the view.
            WeakReference<AnimationDrawable> reference = new WeakReference<>(playAnim);

            AudioPlayManager.getInstance().startPlay(WeaverIMClient.getContext(), uri, message.id, new IAudioPlayListener() {
                @Override
                public void onStart(Uri playingUri) {
                    AnimationDrawable animationDrawable = reference.get();
                    if (animationDrawable != null) {
                        // Turning off one-shot makes the frames loop for as long as playback runs.
                        animationDrawable.setOneShot(false);
                        animationDrawable.start();
                    }
                }

                @Override
                public void onStop(Uri playingUri) {
                    AnimationDrawable animationDrawable = reference.get();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        // Returning to the first frame shows the idle image after stop or
                        // completion.
                        animationDrawable.selectDrawable(0);
                    }
                }

                @Override
                public void onComplete(Uri playingUri) {
                    AnimationDrawable animationDrawable = reference.get();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }

                @Override
                public void getProgress(MediaPlayer mp, Uri playingUri) {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onPause(Uri playingUri) {

                }
            });
        }
    }

    /**
     * Concatenates the first candidate word of each "ws" entry. For example,
     * {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello". Blank input gives "". On
     * malformed JSON it returns the words appended before the error.
     */
    public static String parseIatResult(String json) {
        if (isBlank(json)){
            return "";
        }
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An empty "cw" array throws here, which stops parsing but keeps the words already
                // appended.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * True for null, for an empty sequence, or when every character is whitespace by
     * Character.isWhitespace.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
