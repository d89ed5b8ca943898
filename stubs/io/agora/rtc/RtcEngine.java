// Stand-in for Agora RTC 3.x RtcEngine: no media is captured, sent or played. Channels are kept
// inside this process, so every engine made by create() stands for one user: joinChannel /
// switchChannel / leaveChannel are answered through the engine's IRtcEngineEventHandler as the
// real engine answers them (onConnectionStateChanged, onJoinChannelSuccess with the uid passed,
// onUserJoined / onUserOffline both ways with the other engines in the same channel,
// onRemoteVideoStateChanged when another member starts or stops sending video:
// state 2 when sending, state 0 reason 5 when its camera is off or muted). The mute / enable /
// volume / beauty / encoder switches are kept as given. No audio volume reports are made (there
// is no audio). Callbacks are posted to the main looper. CreateRendererView gives a plain
// SurfaceView. destroy() ends every engine of the process (the real SDK has one per process);
// the members still in a channel are told with onUserOffline first. Tokens are not checked.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Each call returns 0 or a negative error code, and all engines share one lock. The real engine
 * calls its handler from its own worker thread. Here, handlers run on the main thread, and a
 * callback still queued when destroy() runs is dropped.
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    // Connection states and reasons.
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int REASON_CONNECTING = 0;
    private static final int REASON_JOIN_SUCCESS = 1;
    private static final int REASON_LEAVE_CHANNEL = 5;
    // Remote video states and reasons; local video states; user offline reason.
    private static final int REMOTE_VIDEO_STOPPED = 0;
    private static final int REMOTE_VIDEO_DECODING = 2;
    private static final int REMOTE_VIDEO_REASON_INTERNAL = 0;
    private static final int REMOTE_VIDEO_REASON_REMOTE_MUTED = 5;
    private static final int REMOTE_VIDEO_REASON_REMOTE_UNMUTED = 6;
    private static final int LOCAL_VIDEO_STOPPED = 0;
    private static final int LOCAL_VIDEO_CAPTURING = 1;
    private static final int USER_OFFLINE_QUIT = 0;

    private static final Object LOCK = new Object();
    /** Engines made by create() and not destroyed. */
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private final IRtcEngineEventHandler handler;
    private boolean destroyed;
    private String channel;
    private int uid;
    private long joinTime;

    private int channelProfile;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean muteLocalVideo;
    private boolean muteLocalAudio;
    private boolean muteAllRemoteVideo;
    private boolean muteAllRemoteAudio;
    private boolean defaultMuteAllRemoteVideo;
    private boolean defaultMuteAllRemoteAudio;
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private boolean speakerphone;
    private int playbackVolume = 100;
    private int recordingVolume = 100;
    private int volumeIndicationInterval;
    private boolean beautyEnabled;
    private BeautyOptions beautyOptions;
    private VideoEncoderConfiguration encoderConfiguration;
    private boolean frontCamera = true;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The app id is only checked for being non-empty. The real engine checks it and reports an
     * invalid app id through onError.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("RTC: invalid context or app id");
        }
        synchronized (LOCK) {
            RtcEngine engine = new RtcEngine(handler);
            ENGINES.add(engine);
            return engine;
        }
    }

    public static void destroy() {
        synchronized (LOCK) {
            for (RtcEngine engine : new ArrayList<>(ENGINES)) {
                engine.exitChannel();
                engine.destroyed = true;
            }
            ENGINES.clear();
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // ------------------------------------------------------------------ callbacks

    private interface Event {
        void send(IRtcEngineEventHandler handler);
    }

    /** Posts a callback to this engine's handler on the main looper, unless it is destroyed by then. */
    private void post(Event event) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                event.send(handler);
            }
        });
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    private List<RtcEngine> othersIn(String channelName) {
        List<RtcEngine> others = new ArrayList<>();
        for (RtcEngine engine : ENGINES) {
            if (engine != this && channelName.equals(engine.channel)) {
                others.add(engine);
            }
        }
        return others;
    }

    private boolean capturing() {
        return videoEnabled && localVideoEnabled;
    }

    private boolean sendingVideo() {
        return capturing() && !muteLocalVideo;
    }

    private static int videoState(boolean sending) {
        return sending ? REMOTE_VIDEO_DECODING : REMOTE_VIDEO_STOPPED;
    }

    /** Takes a channel with the current uid and tells both sides. Holds LOCK. */
    private void enterChannel(String channelName, long callTime) {
        channel = channelName;
        joinTime = SystemClock.elapsedRealtime();
        final int myUid = uid;
        final int joinElapsed = (int) (joinTime - callTime);
        post(h -> h.onJoinChannelSuccess(channelName, myUid, joinElapsed));
        if (capturing()) {
            post(h -> h.onLocalVideoStateChanged(LOCAL_VIDEO_CAPTURING, 0));
        }
        final boolean mySending = sendingVideo();
        // Every other engine in the channel is reported as a member here, whatever the channel
        // profile. In the real live-broadcast profile, onUserJoined reports only hosts.
        for (RtcEngine other : othersIn(channelName)) {
            final int otherUid = other.uid;
            final boolean otherSending = other.sendingVideo();
            final int otherElapsed = other.elapsed();
            post(h -> h.onUserJoined(otherUid, 0));
            post(h -> h.onRemoteVideoStateChanged(otherUid, videoState(otherSending),
                    otherSending ? REMOTE_VIDEO_REASON_INTERNAL : REMOTE_VIDEO_REASON_REMOTE_MUTED, 0));
            other.post(h -> h.onUserJoined(myUid, otherElapsed));
            other.post(h -> h.onRemoteVideoStateChanged(myUid, videoState(mySending),
                    mySending ? REMOTE_VIDEO_REASON_INTERNAL : REMOTE_VIDEO_REASON_REMOTE_MUTED, otherElapsed));
        }
    }

    /** Leaves the current channel, telling the other members. Holds LOCK. */
    private void exitChannel() {
        if (channel == null) {
            return;
        }
        final int myUid = uid;
        for (RtcEngine other : othersIn(channel)) {
            other.post(h -> h.onUserOffline(myUid, USER_OFFLINE_QUIT));
        }
        channel = null;
        remoteCanvases.clear();
    }

    /** Reports a change of local capture / outgoing video after a switch. Holds LOCK. */
    private void videoSwitched(boolean capturingBefore, boolean sendingBefore) {
        if (channel == null) {
            return;
        }
        boolean capturingNow = capturing();
        if (capturingNow != capturingBefore) {
            post(h -> h.onLocalVideoStateChanged(capturingNow ? LOCAL_VIDEO_CAPTURING : LOCAL_VIDEO_STOPPED, 0));
        }
        boolean sendingNow = sendingVideo();
        if (sendingNow != sendingBefore) {
            final int myUid = uid;
            for (RtcEngine other : othersIn(channel)) {
                final int otherElapsed = other.elapsed();
                other.post(h -> h.onRemoteVideoStateChanged(myUid, videoState(sendingNow),
                        sendingNow ? REMOTE_VIDEO_REASON_REMOTE_UNMUTED : REMOTE_VIDEO_REASON_REMOTE_MUTED, otherElapsed));
            }
        }
    }

    // ------------------------------------------------------------------ channels

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            channelProfile = profile;
            return 0;
        }
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            // Only empty names and names longer than 64 chars are refused. The real SDK limits the
            // name to 64 bytes and also to a fixed set of allowed characters.
            if (TextUtils.isEmpty(channelName) || channelName.length() > 64) {
                return ERR_INVALID_ARGUMENT;
            }
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            long callTime = SystemClock.elapsedRealtime();
            // uid 0 asks the engine to pick one.
            uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            post(h -> h.onConnectionStateChanged(STATE_CONNECTING, REASON_CONNECTING));
            post(h -> h.onConnectionStateChanged(STATE_CONNECTED, REASON_JOIN_SUCCESS));
            enterChannel(channelName, callTime);
            return 0;
        }
    }

    /**
     * The channel profile and role are not checked here. The real SDK allows switchChannel only
     * for an audience member in a live-broadcast channel.
     */
    public int switchChannel(String token, String channelName) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (TextUtils.isEmpty(channelName) || channelName.length() > 64) {
                return ERR_INVALID_ARGUMENT;
            }
            if (channel == null) {
                return ERR_NOT_READY;
            }
            if (channelName.equals(channel)) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            long callTime = SystemClock.elapsedRealtime();
            exitChannel();
            enterChannel(channelName, callTime);
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (channel != null) {
                boolean wasCapturing = capturing();
                exitChannel();
                // The real engine also reports onLeaveChannel with call statistics. This handler
                // class has no such callback, so only the connection state change is sent.
                post(h -> h.onConnectionStateChanged(STATE_DISCONNECTED, REASON_LEAVE_CHANNEL));
                if (wasCapturing) {
                    post(h -> h.onLocalVideoStateChanged(LOCAL_VIDEO_STOPPED, 0));
                }
            }
            return 0;
        }
    }

    // ------------------------------------------------------------------ audio / video switches

    public int enableVideo() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            boolean c = capturing(), s = sendingVideo();
            videoEnabled = true;
            videoSwitched(c, s);
            return 0;
        }
    }

    public int disableVideo() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            boolean c = capturing(), s = sendingVideo();
            videoEnabled = false;
            videoSwitched(c, s);
            return 0;
        }
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            boolean c = capturing(), s = sendingVideo();
            localVideoEnabled = enabled;
            videoSwitched(c, s);
            return 0;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            boolean c = capturing(), s = sendingVideo();
            muteLocalVideo = muted;
            videoSwitched(c, s);
            return 0;
        }
    }

    public int enableAudio() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            audioEnabled = true;
            return 0;
        }
    }

    public int disableAudio() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            audioEnabled = false;
            return 0;
        }
    }

    public int enableLocalAudio(boolean enabled) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            localAudioEnabled = enabled;
            return 0;
        }
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            muteLocalAudio = muted;
            return 0;
        }
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            muteAllRemoteAudio = muted;
            return 0;
        }
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            muteAllRemoteVideo = muted;
            return 0;
        }
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (muted) {
                mutedRemoteAudio.add(uid);
            } else {
                mutedRemoteAudio.remove(uid);
            }
            return 0;
        }
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            defaultMuteAllRemoteAudio = muted;
            return 0;
        }
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            defaultMuteAllRemoteVideo = muted;
            return 0;
        }
    }

    // ------------------------------------------------------------------ audio settings

    public int adjustPlaybackSignalVolume(int volume) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (volume < 0 || volume > 400) {
                return ERR_INVALID_ARGUMENT;
            }
            playbackVolume = volume;
            return 0;
        }
    }

    public int adjustRecordingSignalVolume(int volume) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (volume < 0 || volume > 400) {
                return ERR_INVALID_ARGUMENT;
            }
            recordingVolume = volume;
            return 0;
        }
    }

    /**
     * The smooth and reportVad arguments are ignored, and interval is only stored. The real engine
     * sends onAudioVolumeIndication every interval milliseconds while interval is above zero.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            volumeIndicationInterval = interval;
            return 0;
        }
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            speakerphone = defaultToSpeaker;
            return 0;
        }
    }

    // ------------------------------------------------------------------ video settings

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            beautyEnabled = enabled;
            beautyOptions = options;
            return 0;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (configuration == null) {
                return ERR_INVALID_ARGUMENT;
            }
            encoderConfiguration = configuration;
            return 0;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            localCanvas = canvas;
            return 0;
        }
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (canvas == null) {
                return ERR_INVALID_ARGUMENT;
            }
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
            } else {
                remoteCanvases.put(canvas.uid, canvas);
            }
            return 0;
        }
    }

    public int switchCamera() {
        synchronized (LOCK) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            frontCamera = !frontCamera;
            return 0;
        }
    }
}
