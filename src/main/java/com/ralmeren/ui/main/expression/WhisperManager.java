/*
 * Runs the room's single whisper between two users over the RTM channel, with every client holding
 * its copy in currentWhisper. Whisper messages move currentEvent from 1 (request) to 2 (started)
 * to 3 (ended); dispatherWhisper applies each incoming one according to whether the local user is
 * the sender, the target or a bystander. The target answers through the dialog from
 * showWhisperDialg, which needs init(context) first. exit tears state down (dismisses the dialog,
 * unmutes remote audio, reports the end), while userExit and userAdd keep the whisper consistent
 * as members leave or join.
 */
package com.ralmeren.ui.main.expression;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.R;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.game.GameRoomApi;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.greenrobot.eventbus.EventBus;

public class WhisperManager {
    /**
     * Null means no whisper; bystanders hold a copy too, so the one-per-room check in
     * sendInviteWhisper also sees whispers between others.
     */
    private Whisper currentWhisper;

    public Whisper getCurrentWhisper() {
        return currentWhisper;
    }

    /**
     * updateWhisper fires when a whisper starts or a member joins during one; endWhisper fires on
     * exit and in the other cases below.
     */
    public interface WhisperListener {
        void updateWhisper();

        void endWhisper();
    }

    private static WhisperManager instance = new WhisperManager();

    public static WhisperManager getInstance() {
        return instance;
    }

    private Context context;

    /**
     * Needed by showWhisperDialg, so it must be set before an invite reaches the target.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * currentWhisper is set only after serialization succeeds, so a failed serialization leaves no
     * whisper; the sender does not wait for an echo.
     */
    public void sendInviteWhisper(String whisperId, int uid) {
        if (currentWhisper != null) {
            YToastUtils.showError("房间只能发起一个悄悄话");
            return;
        }
        try {
            Whisper whisper = new Whisper();
            whisper.whisperId = whisperId;
            whisper.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            whisper.toUid = uid;
            whisper.currentEvent = 1;
            String text = XJsonUtils.getObjectMapper().writeValueAsString(whisper);
            currentWhisper = whisper;
            RtmChanneManager.getInstance().sendChannelMessage(text);
        } catch (JsonProcessingException e) {
        }
    }

    /**
     * Only the target sends; for anyone else the call does nothing. The message keeps the same
     * whisperId so every client can match it.
     */
    public void sendAgreeWhisper() {
        if (currentWhisper == null) {
            YToastUtils.showError("悄悄话已结束");
            return;
        }
        String uid = UserInfoUtils.getUserInfo().getUid();
        if (uid.equals("" + currentWhisper.toUid)) {
            try {
                currentWhisper.currentEvent = 2;
                String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                RtmChanneManager.getInstance().sendChannelMessage(text);
            } catch (JsonProcessingException e) {
            }
        }
    }

    private QMUIDialog baseDialog;

    /**
     * Each call replaces baseDialog, so exit dismisses only the latest. Touching outside cancels,
     * which runs cancel with a null view; both buttons and rl_back run their callback then
     * dismiss, ignoring any dismiss exception.
     */
    public void showWhisperDialg(String name, String content, String head, String okTitle, String cancelTitle, View.OnClickListener ok, View.OnClickListener cancel) {
        baseDialog = new QMUIDialog(context);
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(true);

        baseDialog.setContentView(R.layout.dialog_whisper);

        TextView tv_name = (TextView) baseDialog.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) baseDialog.findViewById(R.id.tv_content);
        QMUIRadiusImageView qri_head = (QMUIRadiusImageView) baseDialog.findViewById(R.id.qri_head);
        QMUIRoundButton qrb_ok = (QMUIRoundButton) baseDialog.findViewById(R.id.qrb_ok);
        QMUIRoundButton qrb_cancel = (QMUIRoundButton) baseDialog.findViewById(R.id.qrb_cancel);
        RelativeLayout rl_back = (RelativeLayout) baseDialog.findViewById(R.id.rl_back);

        baseDialog.setOnCancelListener(dialog -> {
            if (cancel != null) {
                cancel.onClick(null);
            }
        });


        tv_name.setText(name);
        tv_content.setText(content);
        UserInfoUtils.loadHead(qri_head, head);
        qrb_ok.setText(okTitle);
        qrb_cancel.setText(cancelTitle);
        qrb_ok.setOnClickListener(v -> {
            if (ok != null) {
                ok.onClick(v);
            }
            try {
                baseDialog.dismiss();
            } catch (Exception e) {
            }
        });
        qrb_cancel.setOnClickListener(v -> {
            if (cancel != null) {
                cancel.onClick(v);
            }
            try {
                baseDialog.dismiss();
            } catch (Exception e) {
            }
        });
        rl_back.setOnClickListener(v -> {
            if (cancel != null) {
                cancel.onClick(v);
            }
            try {
                baseDialog.dismiss();
            } catch (Exception e) {
            }
        });

        baseDialog.show();
    }

    /**
     * Only a participant can end it; the message is sent before exit clears currentWhisper, so it
     * still carries the whisper's ids. A serialization failure skips the exit.
     */
    public void sendFinishWhisper() {
        if (currentWhisper == null) {
            YToastUtils.showError("悄悄话已结束");
            return;
        }
        String uid = UserInfoUtils.getUserInfo().getUid();
        if (uid.equals("" + currentWhisper.toUid) || uid.equals("" + currentWhisper.senderUid)) {
            try {
                currentWhisper.currentEvent = 3;
                String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                RtmChanneManager.getInstance().sendChannelMessage(text);
                exit();
            } catch (JsonProcessingException e) {
            }
        }
    }

    /**
     * Muting is refused only while a whisper is started; a pending request does not block it.
     */
    public boolean canMute() {
        return currentWhisper == null || currentWhisper.currentEvent != 2;
    }

    public void dispatherWhisper(Whisper whisper) {
        if (whisper != null) {
            if (currentWhisper != null) {
                // A message whose event equals the local one is dropped. Example: the target sets
                // event 2 before sending its agreement, so that agreement coming back, or any
                // repeat, is ignored.
                if (currentWhisper.currentEvent == whisper.currentEvent) {
                    return;
                }
            }
            String uid = UserInfoUtils.getUserInfo().getUid();
            // Sender side: messages are ignored without a local whisper.
            if (uid.equals("" + whisper.senderUid)) {
                if (currentWhisper == null) {
                    return;
                }
                if (whisper.currentEvent == 2) {
                    SoundPoolUtils.getInstance().playSound(SoundPoolUtils.WHISPER);
                    currentWhisper.currentEvent = 2;
                    if (whisperListener != null) {
                        // Opening the mic and posting the refresh event happen only when a
                        // listener is set.
                        AgoraVideoRoomUtils.getInstance().setMic(true);
                        whisperListener.updateWhisper();
                        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_SET_REFRESH);
                        myEventEntity.setData(myEventEntity);
                        EventBus.getDefault().post(myEventEntity);
                    }
                } else if (whisper.currentEvent == 3) {
                    // Event still 1 locally means the target ended it before agreeing, so the
                    // toast names the target as declining.
                    if (currentWhisper.currentEvent == 1) {
                        YToastUtils.showError(RoomUserUtils.getInstance().friendDetails.get(currentWhisper.toUid).nickname + "不想要悄悄话");
                    } else {
                        YToastUtils.showError("悄悄话结束");
                    }
                    exit();
                }
            } else if (uid.equals("" + whisper.toUid)) {
                if (whisper.currentEvent == 1) {
                    currentWhisper = whisper;
                    RoomUserEntity roomUserEntity = RoomUserUtils.getInstance().friendDetails.get(currentWhisper.senderUid);

                    showWhisperDialg(roomUserEntity.nickname,
                            "想跟您进行“悄悄话”",
                            roomUserEntity.icon,
                            "同意",
                            "忽略",
                            v -> {
                                // The request may have ended while the dialog was open, since exit
                                // clears currentWhisper.
                                if (currentWhisper == null) {
                                    return;
                                }
                                // Set locally first so the duplicate check drops this agreement if
                                // it comes back.
                                currentWhisper.currentEvent = 2;
                                SoundPoolUtils.getInstance().playSound(SoundPoolUtils.WHISPER);
                                sendAgreeWhisper();
                                if (whisperListener != null) {
                                    whisperListener.updateWhisper();

                                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_SET_REFRESH);
                                    myEventEntity.setData(myEventEntity);
                                    EventBus.getDefault().post(myEventEntity);
                                }
                            },
                            v -> {
                                // Ignoring sends event 3, which the sender shows as a refusal.
                                sendFinishWhisper();
                            });
                } else if (whisper.currentEvent == 3) {
                    YToastUtils.showError("悄悄话结束");
                    exit();
                }
            } else {
                // Bystanders mirror the state so they know when a whisper exists, starts or ends.
                if (whisper.currentEvent == 1) {
                    currentWhisper = whisper;
                } else if (whisper.currentEvent == 2) {
                    currentWhisper = whisper;
                    if (whisperListener != null) {
                        whisperListener.updateWhisper();

                        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_SET_REFRESH);
                        myEventEntity.setData(myEventEntity);
                        EventBus.getDefault().post(myEventEntity);
                    }
                } else if (whisper.currentEvent == 3) {
                    exit();
                }
            }
        }
    }

    private WhisperListener whisperListener;

    public void setWhisperListener(WhisperListener whisperListener) {
        this.whisperListener = whisperListener;
    }

    /**
     * Also runs with no whisper; then only the dialog dismissal and the endWhisper notice happen.
     */
    public void exit() {
        if (baseDialog != null) {
            try {
                baseDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (currentWhisper != null) {
            // Unmutes audio from every listed room member except the local user.
            for (int uid : RoomUserUtils.getInstance().uidList) {
                if (!UserInfoUtils.getUserInfo().getUid().equals("" + uid)) {
                    AgoraVideoRoomUtils.getInstance().getRtcEngine().muteRemoteAudioStream(uid, false);
                }
            }
            // Reports the end to the server by whisperId, with no callback.
            GameRoomApi.getInstance().endWhispered(currentWhisper.whisperId, null);
        }
        currentWhisper = null;
        if (whisperListener != null) {
            whisperListener.endWhisper();
        }
    }

    /**
     * Acts only while a whisper is pending or started. If a participant leaves, the one still
     * present broadcasts event 3 and every client exits. For anyone else leaving with fewer than
     * two entries in joinListVideoId, exactly one participant sends the end: the sender if still
     * listed, else the target. Example: list ["7"] with sender 7, so only user 7 sends. With two
     * or more entries only endWhisper is called and currentWhisper stays.
     */
    public void userExit(String userId) {
        if (currentWhisper != null) {
            if (currentWhisper.currentEvent == 1 || currentWhisper.currentEvent == 2) {
                if (userId.equals("" + currentWhisper.toUid)) {
                    try {
                        if (UserInfoUtils.getUserInfo().getUid().equals("" + currentWhisper.senderUid)) {
                            currentWhisper.currentEvent = 3;
                            String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                            RtmChanneManager.getInstance().sendChannelMessage(text);
                        }
                        // exit sits inside the try, so a serialization failure skips the local
                        // teardown.
                        exit();
                    } catch (JsonProcessingException e) {
                    }
                } else if (userId.equals("" + currentWhisper.senderUid)) {
                    try {
                        if (UserInfoUtils.getUserInfo().getUid().equals("" + currentWhisper.toUid)) {
                            currentWhisper.currentEvent = 3;
                            String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                            RtmChanneManager.getInstance().sendChannelMessage(text);
                        }
                        exit();
                    } catch (JsonProcessingException e) {
                    }
                } else if (MainVideoUtils.getInstance().joinListVideoId.size() < 2) {
                    try {
                        if (MainVideoUtils.getInstance().joinListVideoId.contains("" + currentWhisper.senderUid)) {
                            if (UserInfoUtils.getUserInfo().getUid().equals("" + currentWhisper.senderUid)) {
                                currentWhisper.currentEvent = 3;
                                String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                                RtmChanneManager.getInstance().sendChannelMessage(text);
                            }
                        } else {
                            if (UserInfoUtils.getUserInfo().getUid().equals("" + currentWhisper.toUid)) {
                                currentWhisper.currentEvent = 3;
                                String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                                RtmChanneManager.getInstance().sendChannelMessage(text);
                            }
                        }
                        exit();
                    } catch (JsonProcessingException e) {
                    }
                } else {
                    if (whisperListener != null) {
                        whisperListener.endWhisper();
                    }
                }
            }
        }
    }

    /**
     * Only while started does the sender rebroadcast the event-2 whisper so a newcomer learns of
     * it; every other case just calls endWhisper.
     */
    public void userAdd(String userId) {
        if (currentWhisper != null) {
            if (currentWhisper.currentEvent == 2) {
                if (UserInfoUtils.getUserInfo().getUid().equals("" + currentWhisper.senderUid)) {
                    try {
                        String text = XJsonUtils.getObjectMapper().writeValueAsString(currentWhisper);
                        RtmChanneManager.getInstance().sendChannelMessage(text);
                    } catch (JsonProcessingException e) {
                    }
                }
                if (whisperListener != null) {
                    whisperListener.updateWhisper();
                }
            } else {
                if (whisperListener != null) {
                    whisperListener.endWhisper();
                }
            }
        } else {
            if (whisperListener != null) {
                whisperListener.endWhisper();
            }
        }

    }
}
