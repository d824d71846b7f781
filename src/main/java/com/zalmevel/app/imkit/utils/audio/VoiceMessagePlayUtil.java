/*
 * Plays voice messages of type 3 or burn-voice type, fetching the audio when the message has no
 * local path. It first reuses a non-empty file in the voice directory named by entityName.
 * Otherwise it downloads the audio by fileId into that directory and marks the fileId in
 * downloadingMap, so repeated taps during a download are ignored. Playback goes through the
 * AudioPlayManager singleton: the message already loaded toggles between pause and resume, and any
 * other message starts new playback.
 */
package com.zalmevel.app.imkit.utils.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevel.app.imkit.audio.AudioPlayManager;
import com.zalmevel.app.imkit.audio.IAudioPlayListener;
import com.zalmevel.app.imkit.widget.chat.MessageViewType;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.io.File;

public class VoiceMessagePlayUtil {
    /**
     * Keys are fileIds with a download in flight; an entry is removed on both success and error.
     */
    private static final ArrayMap<String, Boolean> downloadingMap = new ArrayMap<>();
    /**
     * Checked only when playback would start, so a download that finishes after destroy records
     * the path but plays nothing.
     */
    private static boolean allowPlay = false;

    public static void init() {
        allowPlay = true;
    }

    public static void destroy() {
        allowPlay = false;
    }

    public static void downloadPlay(final UIMessage message, IAudioPlayListener audioPlayListener) {
        if (message.messageType == 3 || MessageViewType.isBurnVoiceMessage(message)) {
            if (message.file != null) {
                playVoice(message, audioPlayListener);
            } else if (!TextUtils.isEmpty(message.fileId)) {
                if (Boolean.TRUE.equals(downloadingMap.get(message.fileId))) {
                    return;
                }

                // entityName is used only when it is a bare file name, so the file looked up is
                // always a direct child of the voice directory.
                final File voiceFile = isPlainFileName(message.entityName)
                        ? new File(AppUtils.getVoiceDirectory(), message.entityName) : null;
                if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
                    message.file = voiceFile.getAbsolutePath();
                    playVoice(message, audioPlayListener);
                } else {
                    // fileId becomes the download's file name, so a fileId with a directory part
                    // is rejected and reported through onError.
                    if (!isPlainFileName(message.fileId)) {
                        if (audioPlayListener != null) {
                            audioPlayListener.onError();
                        }
                        return;
                    }
                    downloadingMap.put(message.fileId, true);

                    EmOkHttp.get().url(NewAPIConst.getVoiceUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message)))
                            .build()
                            .enqueue(new FileCallBack(AppUtils.getVoiceDirectory(), message.fileId) {
                                @Override
                                public void onResponse(File response, int id) {
                                    downloadingMap.remove(message.fileId);
                                    // Storing the path lets the next tap play the file without
                                    // downloading it again.
                                    message.file = response.getPath();
                                    playVoice(message, audioPlayListener);
                                }

                                @Override
                                public void onError(NetException e) {
                                    downloadingMap.remove(message.fileId);
                                    if (audioPlayListener != null) {
                                        audioPlayListener.onError();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * True only for a non-empty name with no directory part that is not "." or "..". For example,
     * "a.amr" passes, while "x/a.amr" fails because getName returns "a.amr".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    private static void playVoice(UIMessage message, IAudioPlayListener audioPlayListener) {
        if (!allowPlay) {
            return;
        }
        Uri uri = Uri.parse("file://" + message.file);
        // The same file alone is not enough; the message id must also match the one being played
        // before the call toggles instead of restarting.
        if (uri.equals(AudioPlayManager.getInstance().getPlayingUri()) && message.id.equals(AudioPlayManager.getInstance().getPlayingUriId())) {
            final MediaPlayer mediaPlayer = AudioPlayManager.getInstance().get_mediaPlayer();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onPause(uri);
                    }
                    AudioPlayManager.getInstance().onPause();
                } else {
                    // Resuming calls start on the existing player directly, after the listener is
                    // told through onStart.
                    if (audioPlayListener != null) {
                        audioPlayListener.onStart(uri);
                    }
                    mediaPlayer.start();
                }
            }
        } else {

            // Any other file or message hands playback to the manager together with the caller's
            // listener.
            AudioPlayManager.getInstance().startPlay(WeaverIMClient.getContext(), uri, message.id, audioPlayListener);
        }
    }
}
