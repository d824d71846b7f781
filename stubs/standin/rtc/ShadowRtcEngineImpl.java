// Stands in for the RTC engine's native part (the Agora engine behind io.agora.rtc2.internal.RtcEngineImpl,
// whose native libraries do not load on the JVM): under Robolectric this shadow moves a call through its
// states in memory (join, user joined/offline, leave) for the engines and remote parties in one channel,
// and keeps each engine's local audio/video mute, speakerphone (telling the audio route) and camera as set.
package standin.rtc;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.UserInfo;
import io.agora.rtc2.internal.RtcEngineImpl;
import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * The engine's channels are shared by all engines of the JVM: a party joins with a user account and
 * gets a uid; the others in the channel hear of it through onUserJoined / onUserOffline. Parties that
 * are not engines of this process (the other phone of a call) join through {@link #joinRemote}.
 * Callbacks arrive on the main thread, after the call that caused them returns.
 */
@Implements(RtcEngineImpl.class)
public class ShadowRtcEngineImpl {
    /** Agora's "join rejected": the engine is already in a channel. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int REMOTE_VIDEO_STATE_DECODING = 2;

    /** channel -> uid -> party (null engine for a remote party). */
    private static final Map<String, Map<Integer, ShadowRtcEngineImpl>> CHANNELS = new LinkedHashMap<>();
    private static final Map<String, Integer> UIDS = new HashMap<>();
    private static final Map<Integer, String> ACCOUNTS = new HashMap<>();
    private static int nextUid = 1001;

    private IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speakerphone;
    private boolean backCamera;

    /** A fresh process: no channels, and RtcEngine.create makes a new engine. */
    @Resetter
    public static synchronized void reset() {
        ReflectionHelpers.setStaticField(RtcEngine.class, "mInstance", null);
        CHANNELS.clear();
        UIDS.clear();
        ACCOUNTS.clear();
        nextUid = 1001;
    }

    /** The user accounts in the channel, in order of joining. */
    public static synchronized List<String> accounts(String channel) {
        List<String> out = new ArrayList<>();
        Map<Integer, ShadowRtcEngineImpl> members = CHANNELS.get(channel);
        if (members != null) {
            for (Integer uid : members.keySet()) {
                out.add(ACCOUNTS.get(uid));
            }
        }
        return out;
    }

    /** A party outside this process joins the channel; returns its uid. */
    public static synchronized int joinRemote(String channel, String account) {
        int uid = uidOf(account);
        Map<Integer, ShadowRtcEngineImpl> members = members(channel);
        if (!members.containsKey(uid)) {
            members.put(uid, null);
            tellEngines(members, h -> h.onUserJoined(uid, 0));
        }
        return uid;
    }

    /** The video of a party outside this process starts decoding at the engines in the channel. */
    public static synchronized void remoteVideoStarts(String channel, String account) {
        Map<Integer, ShadowRtcEngineImpl> members = CHANNELS.get(channel);
        Integer uid = UIDS.get(account);
        if (members != null && uid != null && members.containsKey(uid)) {
            tellEngines(members, h -> h.onRemoteVideoStateChanged(uid, REMOTE_VIDEO_STATE_DECODING, 0, 0));
        }
    }

    /** A party outside this process leaves the channel. */
    public static synchronized void leaveRemote(String channel, String account) {
        Map<Integer, ShadowRtcEngineImpl> members = CHANNELS.get(channel);
        Integer uid = UIDS.get(account);
        if (members != null && uid != null && members.containsKey(uid) && members.get(uid) == null) {
            depart(channel, uid);
        }
    }

    private static int uidOf(String account) {
        Integer uid = UIDS.get(account);
        if (uid == null) {
            uid = nextUid++;
            UIDS.put(account, uid);
            ACCOUNTS.put(uid, account);
        }
        return uid;
    }

    private static Map<Integer, ShadowRtcEngineImpl> members(String channel) {
        Map<Integer, ShadowRtcEngineImpl> members = CHANNELS.get(channel);
        if (members == null) {
            members = new LinkedHashMap<>();
            CHANNELS.put(channel, members);
        }
        return members;
    }

    private static void depart(String channel, int uid) {
        Map<Integer, ShadowRtcEngineImpl> members = CHANNELS.get(channel);
        members.remove(uid);
        tellEngines(members, h -> h.onUserOffline(uid, USER_OFFLINE_QUIT));
        if (members.isEmpty()) {
            CHANNELS.remove(channel);
        }
    }

    /** Each engine of this process in the channel hears of the event. */
    private static void tellEngines(Map<Integer, ShadowRtcEngineImpl> members, Event event) {
        for (ShadowRtcEngineImpl engine : members.values()) {
            if (engine != null) {
                engine.post(event);
            }
        }
    }

    @Implementation
    protected static boolean initializeNativeLibs() {
        return true;
    }

    @Implementation
    protected static boolean initializeNativeLibs(String nativeLibPath) {
        return true;
    }

    @Implementation
    protected void __constructor__(RtcEngineConfig config) {
        reinitialize(config);
    }

    @Implementation
    protected void reinitialize(RtcEngineConfig config) {
        handler = config.mEventHandler instanceof IRtcEngineEventHandler
                ? (IRtcEngineEventHandler) config.mEventHandler : null;
    }

    @Implementation
    protected void doDestroy() {
        synchronized (ShadowRtcEngineImpl.class) {
            if (channel != null) {
                depart(channel, uid);
                channel = null;
            }
        }
        handler = null;
    }

    @Implementation
    protected int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (ShadowRtcEngineImpl.class) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = uidOf(userAccount);
            Map<Integer, ShadowRtcEngineImpl> members = members(channelName);
            final int myUid = uid;
            post(h -> h.onJoinChannelSuccess(channelName, myUid, 0));
            post(h -> h.onAudioRouteChanged(audioRoute()));
            for (Map.Entry<Integer, ShadowRtcEngineImpl> member : members.entrySet()) {
                final int otherUid = member.getKey();
                post(h -> h.onUserJoined(otherUid, 0));
                if (member.getValue() != null) {
                    member.getValue().post(h -> h.onUserJoined(myUid, 0));
                }
            }
            members.put(uid, this);
        }
        return 0;
    }

    @Implementation
    protected int getUserInfoByUid(int uid, UserInfo userInfo) {
        synchronized (ShadowRtcEngineImpl.class) {
            String account = ACCOUNTS.get(uid);
            if (account == null || userInfo == null) {
                return ERR_INVALID_ARGUMENT;
            }
            userInfo.uid = uid;
            userInfo.userAccount = account;
            return 0;
        }
    }

    @Implementation
    protected int leaveChannel() {
        synchronized (ShadowRtcEngineImpl.class) {
            if (channel == null) {
                return 0;
            }
            depart(channel, uid);
            channel = null;
        }
        post(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    /** Whether the engine sends no local audio (muteLocalAudioStream). */
    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    /** Whether the engine sends no local video (muteLocalVideoStream). */
    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    /** Whether the engine plays through the speakerphone (setEnableSpeakerphone). */
    public boolean isSpeakerphoneOn() {
        return speakerphone;
    }

    /** Whether the engine captures from the back camera (each switchCamera turns the camera). */
    public boolean isBackCamera() {
        return backCamera;
    }

    @Implementation
    protected int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    @Implementation
    protected int enableVideo() {
        return 0;
    }

    @Implementation
    protected int disableVideo() {
        return 0;
    }

    @Implementation
    protected int setupLocalVideo(VideoCanvas canvas) {
        return canvas == null ? ERR_INVALID_ARGUMENT : 0;
    }

    @Implementation
    protected int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? ERR_INVALID_ARGUMENT : 0;
    }

    // Settings with no effect on the call's states: accepted as the engine accepts them.

    @Implementation
    protected int setChannelProfile(int profile) {
        return 0;
    }

    @Implementation
    protected int setLogFilter(int filter) {
        return 0;
    }

    @Implementation
    protected int setLogFile(String filePath) {
        return 0;
    }

    @Implementation
    protected int enableAudio() {
        return 0;
    }

    @Implementation
    protected int setDefaultAudioRoutetoSpeakerphone(boolean speaker) {
        return 0;
    }

    @Implementation
    protected int setEnableSpeakerphone(boolean speaker) {
        boolean changed = speakerphone != speaker;
        speakerphone = speaker;
        if (changed && channel != null) {
            post(h -> h.onAudioRouteChanged(audioRoute()));
        }
        return 0;
    }

    /** The route the engine plays through: the speakerphone or the earpiece. */
    private int audioRoute() {
        return speakerphone ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE;
    }

    @Implementation
    protected int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    @Implementation
    protected int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    @Implementation
    protected int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    @Implementation
    protected int setLocalAccessPoint(LocalAccessPointConfiguration config) {
        return 0;
    }

    @Implementation
    protected int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    @Implementation
    protected int switchCamera() {
        backCamera = !backCamera;
        return 0;
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                event.deliver(h);
            }
        });
    }
}
