/*
 * Wraps the server calls that create, query and finish room games and that create and end
 * whispers, each keyed by the current channel's id and, for creation, the local user's uid.
 * Results come back through the two listener interfaces at the end. Most errors are ignored;
 * creatGame turns a network error into either onFail(1, message) or success(null), and
 * GameManager.replayGame reads the null as a signal to finish the existing blind game.
 */
package com.ralmeren.ui.main.game;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.game.model.GameEntity;
import com.ralmeren.ui.main.game.model.WhisperEntity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameRoomApi {
    private static GameRoomApi instance = new GameRoomApi();

    public static GameRoomApi getInstance() {
        return instance;
    }

    /**
     * type comes from GameManager (2 dice, 1 blind). A non-OK response code only shows a toast and
     * calls no listener method; an OK response with null data also calls nothing.
     */
    public void creatGame(int type, GameCreateListener gameRoomListener) {
        BaseApi.request(BaseApi.createApi_1(Api.class).createGame(UserInfoUtils.getUserInfo().getUid(), RtmChanneManager.getInstance().getmRtmChannel().getId(), type), new ObserverPack<CommonJEntity<GameEntity>>() {
            @Override
            public void onNext(CommonJEntity<GameEntity> entity) {
                if (entity.getCode() == BaseApi.REQUEST_OK) {
                    GameEntity data = entity.getData();
                    if (data != null) {

                        if (gameRoomListener != null) {
                            List<Integer> curList = new ArrayList<>();
                            ConcurrentLinkedQueue<String> joinListVideoId = MainVideoUtils.getInstance().joinListVideoId;
                            if (RoomUserUtils.getInstance().uidList.size() - 1 < joinListVideoId.size()) {

                                for (String str : joinListVideoId) {
                                    curList.add(Integer.parseInt(str));
                                }
                                curList.add(Integer.parseInt(UserInfoUtils.getUserInfo().getUid()));
                                gameRoomListener.success(data.getId());
                            } else {
                                gameRoomListener.success(data.getId());
                            }
                        }
                    }
                } else {
                    YToastUtils.showNext("有人已经创建了游戏，请等待游戏开始");
                }
            }

            @Override
            public void onError(Throwable e) {
                // The marker text in the error message selects the failure path, reported as
                // errorCode 1, which GameManager turns into an ended game; any other error is
                // reported as success with a null id.
                if (e.getMessage() != null && e.getMessage().contains("需使用新版")) {
                    YToastUtils.showError(e);
                    if (gameRoomListener != null) {
                        gameRoomListener.onFail(1, e.getMessage());
                    }
                } else {
                    if (gameRoomListener != null) {
                        gameRoomListener.success(null);
                    }
                }
            }
        });
    }

    /**
     * Looks up the channel's current game and finishes it, ignoring the outcome; a missing game or
     * an error is dropped silently.
     */
    public void queryAndfinishGame() {
        BaseApi.request(BaseApi.createApi_1(Api.class).queryGame(RtmChanneManager.getInstance().getmRtmChannel().getId()), new ObserverPack<CommonJEntity<GameEntity>>() {
            @Override
            public void onNext(CommonJEntity<GameEntity> entity) {
                GameEntity data = entity.getData();
                if (data != null) {
                    finishGame(data.getId(), () -> {
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The listener fires on any response, whatever its code, and is never called on error.
     */
    public void finishGame(String game_id, GameExitListener gameRoomListener) {
        BaseApi.request(BaseApi.createApi_1(Api.class).finishGame(RtmChanneManager.getInstance().getmRtmChannel().getId(), game_id), new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity entity) {
                if (gameRoomListener != null) {
                    gameRoomListener.success();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Reuses GameCreateListener, whose success receives the whisper id; onFail is never called
     * here, since errors only show a toast.
     */
    public void createWhispered(String to, GameCreateListener gameRoomListener) {
        BaseApi.request(BaseApi.createApi_1(Api.class).createWhispered(UserInfoUtils.getUserInfo().getUid(), RtmChanneManager.getInstance().getmRtmChannel().getId(), to), new ObserverPack<CommonJEntity<WhisperEntity>>() {
            @Override
            public void onNext(CommonJEntity<WhisperEntity> entity) {
                if (entity.getCode() == BaseApi.REQUEST_OK) {
                    WhisperEntity data = entity.getData();
                    if (data != null) {
                        if (gameRoomListener != null) {
                            gameRoomListener.success(data.getId());
                        }
                    }
                } else {
                    YToastUtils.showNext("当前房间存在悄悄话");
                }
            }

            @Override
            public void onError(Throwable e) {
                YToastUtils.showError(e);
            }
        });
    }

    /**
     * Behaves like finishGame: the listener fires on any response and is never called on error.
     */
    public void endWhispered(String whispered_id, GameExitListener gameRoomListener) {
        BaseApi.request(BaseApi.createApi_1(Api.class).endWhispered(RtmChanneManager.getInstance().getmRtmChannel().getId(), whispered_id), new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity entity) {
                if (gameRoomListener != null) {
                    gameRoomListener.success();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * success may receive null from creatGame's error path.
     */
    public interface GameCreateListener {
        void success(String code);

        void onFail(int code, String error);
    }

    public interface GameExitListener {
        void success();
    }

}
