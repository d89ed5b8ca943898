/*
 * Keeps one cheers round per client in sync over the RTM channel: each player agrees by setting
 * state 1. Local calls to startCheers or endCheers change only the local player's entry, broadcast
 * the whole round and notify the listener. Incoming rounds go through dispatherWhisper, which
 * merges only the sender's entry. After a start or an incoming round, judgeFull fires
 * successCheers once every player agrees, then resets every state to 0.
 */
package com.ralmeren.ui.main.expression;

import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class CheersManager {
    /**
     * Shared by every method; null means no round, and the first start or incoming message creates
     * it.
     */
    private Cheers currentCheers;
    private CheersListener listener;

    public interface CheersListener {
        void updateCheers(Cheers cheers);

        void successCheers();
    }

    private static CheersManager instance = new CheersManager();

    public static CheersManager getInstance() {
        return instance;
    }

    public void init(CheersListener listener) {
        this.listener = listener;
    }

    /**
     * With no local round the incoming object is adopted as is; otherwise only the entry whose uid
     * equals senderUid is copied in, so each peer owns its own state. Example: local {A:1,B:0},
     * incoming from B {A:0,B:1} gives {A:1,B:1}, and judgeFull reports success.
     */
    public void dispatherWhisper(Cheers cheers) {
        if (cheers == null) {
            return;
        }

        if (currentCheers != null) {
            for (CheersPlayer cheersPlayer : cheers.players) {
                if (cheersPlayer.uid == cheers.senderUid) {
                    updatePlayer(cheersPlayer);
                    break;
                }
            }
        } else {
            currentCheers = cheers;
        }

        if (listener != null) {
            listener.updateCheers(currentCheers);
        }

        judgeFull();

    }

    /**
     * userList is parsed with Integer.parseInt, so a non-numeric uid throws; it is read only when
     * no round exists yet.
     */
    public void startCheers(ArrayList<String> userList) {
        if (currentCheers == null) {
            currentCheers = new Cheers();
            List<CheersPlayer> players = new ArrayList<>();
            // Starting counts as agreeing, so only the local user begins at 1.
            for (String uid : userList) {
                CheersPlayer cheersPlayer = new CheersPlayer();
                cheersPlayer.uid = Integer.parseInt(uid);
                if (uid.equals(UserInfoUtils.getUserInfo().getUid())) {
                    cheersPlayer.state = 1;
                } else {
                    cheersPlayer.state = 0;
                }
                players.add(cheersPlayer);
            }
            currentCheers.players = players;
        } else {
            // A fresh entry replaces the local one; if the local uid isn't in the list, nothing
            // changes.
            CheersPlayer cheersPlayer = new CheersPlayer();
            cheersPlayer.uid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            cheersPlayer.state = 1;
            updatePlayer(cheersPlayer);
        }
        // Sent before judgeFull, so peers receive the states before any reset to 0.
        sendCheers();
        if (listener != null) {
            listener.updateCheers(currentCheers);
        }

        judgeFull();
    }

    /**
     * Withdraws agreement and broadcasts it; no success check, since a 0 state can't complete a
     * round.
     */
    public void endCheers() {
        if (currentCheers == null) {
            return;
        }
        CheersPlayer cheersPlayer = new CheersPlayer();
        cheersPlayer.uid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        cheersPlayer.state = 0;
        updatePlayer(cheersPlayer);
        sendCheers();
        if (listener != null) {
            listener.updateCheers(currentCheers);
        }
    }

    /**
     * Stamps the local uid so receivers know whose entry to merge. Needs currentCheers set; if
     * serialization fails, nothing is sent and no error surfaces.
     */
    public void sendCheers() {
        try {
            currentCheers.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            String text = XJsonUtils.getObjectMapper().writeValueAsString(currentCheers);
            RtmChanneManager.getInstance().sendChannelMessage(text);
        } catch (JsonProcessingException e) {
        }
    }


    /**
     * Replaces the first entry with the same uid by the given object; an unknown uid is ignored.
     */
    private void updatePlayer(CheersPlayer cheersPlayer1) {
        if (currentCheers == null) {
            return;
        }
        for (int i = 0; i < currentCheers.players.size(); i++) {
            if (currentCheers.players.get(i).uid == cheersPlayer1.uid) {
                currentCheers.players.set(i, cheersPlayer1);
                break;
            }
        }
    }

    /**
     * Full means no player has state 0, so an empty player list counts as full; the in-place reset
     * lets the same players cheer again.
     */
    private void judgeFull() {
        if (currentCheers != null) {
            boolean isSuccess = true;
            for (CheersPlayer cheersPlayer : currentCheers.players) {
                if (cheersPlayer.state == 0) {
                    isSuccess = false;
                }
            }
            if (isSuccess) {
                if (listener != null) {
                    listener.successCheers();
                }
                for (int i = 0; i < currentCheers.players.size(); i++) {
                    currentCheers.players.get(i).state = 0;
                }
            }
        }
    }

    /**
     * Passing null lets the listener clear its round view.
     */
    public void exit() {
        currentCheers = null;
        if (listener != null) {
            listener.updateCheers(null);
        }
    }

}
