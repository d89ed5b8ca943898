/*
 * Holds the one RTM channel the user is in and routes its text messages to the game, expression,
 * whisper, cheers and room managers, based on JSON fields. createAndJoinChannel leaves any
 * previous channel, then creates and joins a new one on the client from RtmUtils. On a successful
 * join it broadcasts this user's camera, mic and mute state and whether the app is in the
 * background. sendChannelMessage sends only while a channel is held. exitChannel leaves and
 * releases the channel and clears the reference.
 */
package com.ralmeren.ui.main.chanel;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.main.expression.Cheers;
import com.ralmeren.ui.main.expression.CheersManager;
import com.ralmeren.ui.main.expression.Expression;
import com.ralmeren.ui.main.expression.ExpressionManager;
import com.ralmeren.ui.main.expression.Whisper;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.message.BlindMessage;
import com.ralmeren.ui.main.game.message.DiceMessage;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.RoomBackGoundMessage;
import com.ralmeren.ui.main.room.RoomCameraMessage;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.log.YLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RtmChanneManager {
    private static RtmChanneManager instance = new RtmChanneManager();

    public static RtmChanneManager getInstance() {
        return instance;
    }

    /**
     * Null when not in a channel; set by createAndJoinChannel and cleared by exitChannel.
     */
    private RtmChannel mRtmChannel = null;

    public RtmChannel getmRtmChannel() {
        return mRtmChannel;
    }

    /**
     * A single listener instance is shared by every channel created here.
     */
    private RtmChannelListener mRtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            String msg = rtmMessage.getText();
            String peerId = rtmChannelMember.getUserId();
            YLog.e("RtmChanneManager=====>onMessageReceived:" + peerId + ":" + msg);
            // Parsing and dispatch run on the UI thread.
            AppThreadUtils.getInstance().runOnUiThread(() -> {
                try {
                    JSONObject ojb = new JSONObject(msg);
                    // dataType 1 or 2 means a game message, whose class is chosen by
                    // state.gameType; 3 is an expression, 4 a whisper, 5 cheers, and 6 a room
                    // event. Any other value, including 0 for a missing field, is ignored. A game
                    // message without a state object makes optInt run on null, and the exception
                    // lands in the catch.
                    if (ojb.optInt("dataType") == 1 || ojb.optInt("dataType") == 2) {
                        if (ojb.optJSONObject("state").optInt("gameType") == 1) {
                            //骰子
                            DiceMessage message = XJsonUtils.getObjectMapper().readValue(msg, DiceMessage.class);
                            GameManager.getInstance().dispatherMsg(peerId, message);
                        } else if (ojb.optJSONObject("state").optInt("gameType") == 2) {
                            BlindMessage message = XJsonUtils.getObjectMapper().readValue(msg, BlindMessage.class);
                            GameManager.getInstance().dispatherMsg(peerId, message);
                        }
                    } else if (ojb.optInt("dataType") == 3) {
                        //表情
                        Expression message = XJsonUtils.getObjectMapper().readValue(msg, Expression.class);
                        ExpressionManager.getInstance().addExpression(message);
                    } else if (ojb.optInt("dataType") == 4) {
                        Whisper message = XJsonUtils.getObjectMapper().readValue(msg, Whisper.class);
                        WhisperManager.getInstance().dispatherWhisper(message);
                    } else if (ojb.optInt("dataType") == 5) {
                        Cheers message = XJsonUtils.getObjectMapper().readValue(msg, Cheers.class);
                        CheersManager.getInstance().dispatherWhisper(message);
                    } else if (ojb.optInt("dataType") == 6) {
                        // 房间消息
                        if (ojb.optInt("event") == 1) {
                            MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_LOCK);
                            EventBus.getDefault().post(myEventEntity);
                        } else if (ojb.optInt("event") == 2) {
                            RoomCameraMessage message = XJsonUtils.getObjectMapper().readValue(msg, RoomCameraMessage.class);
                            RoomMessageManager.getInstance().receiveCamera(message);
                        } else if (ojb.optInt("event") == 3) {
                            RoomBackGoundMessage message = XJsonUtils.getObjectMapper().readValue(msg, RoomBackGoundMessage.class);
                            RoomMessageManager.getInstance().receiveBackground(message);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or dispatch error is reported to Bugly and the message is dropped.
                    CrashReport.postCatchedException(e);
                }
            });
        }

        @Override
        public void onMemberCountUpdated(int count) {

        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            YLog.e("RtmChanneManager=====>onMemberJoined:" + member.getUserId());
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            YLog.e("RtmChanneManager=====>onMemberLeft:" + member.getUserId());
        }
    };


    public void createAndJoinChannel(final String channelId) {
        // Leaving first keeps at most one channel held at a time.
        exitChannel();

        try {
            // If the RTM client was never created, the exception is swallowed below and
            // mRtmChannel stays null, so later sends are dropped.
            mRtmChannel = RtmUtils.getInstance().getmRtmClient().createChannel(channelId, mRtmChannelListener);
            mRtmChannel.join(new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void aVoid) {
                    YLog.e("RtmChanneManager=====>" + "Successfully joins the channel!" + "=" + channelId);

                    // Announces this user's current camera, mic and mute flags, then background
                    // state, so other members learn them as soon as the join succeeds.
                    RoomMessageManager.getInstance().sendCamera(UserInfoUtils.getUserInfo().getUid(),
                            AgoraVideoRoomUtils.getInstance().openCamera,
                            AgoraVideoRoomUtils.getInstance().openMic,
                            AgoraVideoRoomUtils.getInstance().muted);

                    RoomMessageManager.getInstance().sendBackground(UserInfoUtils.getUserInfo().getUid(), MainActivity.mIsBackground);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    YLog.e("RtmChanneManager=====>" + "join channel failure! errorCode = " + errorInfo.getErrorCode());
                }
            });
        } catch (Exception e) {

        }
    }

    public void sendChannelMessage(String msg) {
        // Without a channel the message is silently discarded.
        if (mRtmChannel == null) {
            return;
        }
        YLog.e("RtmChanneManager=====>" + "sendChannelMessage： " + msg);
        try {
            RtmMessage message = RtmUtils.getInstance().getmRtmClient().createMessage();
            message.setText(msg);
            // The send result is ignored in both callbacks, and exceptions are swallowed.
            mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void exitChannel() {
        if (mRtmChannel != null) {
            YLog.e("RtmChanneManager=====>" + "exitChannel");
            // Leaves with no callback, then releases. The field is set to null so a second call
            // does nothing and later sends are dropped.
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }
}
