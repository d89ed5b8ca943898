/*
 * Callbacks through which MainPresenter hands the screen room lists, prompt words, the pending
 * friend-request count and a room that was joined or created.
 */
package com.ralmeren.ui.main;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.entity.WordsEntity;

import java.util.List;

public interface MainView extends IBaseView {

    void setWords(List<WordsEntity> list);

    void exitAndCreateRoom(OnlineRoomTopEnity createRoomEntity);

    void setCreateRoom(OnlineRoomTopEnity createRoomEntity);

    void setListTempRoom(List<OnlineRoomTopEnity> list);

    void refreshTop();

    void setMsgNum(int msgNum);
}
