/*
 * Draws an eight-slot board for a turn-based drinking round and moves it through its stages from
 * the shared BlindModel singleton. The stages are role selection, the sender picking a player, the
 * picked player answering, and the result. init() resets the slots and counts players with role 1.
 * selectRole() reads the assigned sender and blind slots into sendDes and blindDes.
 * playSelectRole() then re-posts itself on a main-looper Handler every 100 ms, stepping two
 * highlights through a fixed order table until they rest on those slots. Clicks are routed by the
 * viewer's blind role: 2 picks a player, 1 answers drink or not and how much. initByVisiter()
 * rebuilds the same screens from a saved progress number.
 */
package com.ralmeren.ui.main.game.bling;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.anim.GameAnimUtils;
import com.ralmeren.ui.main.game.message.BlindMessage;
import com.ralmeren.ui.main.game.message.BlindPlayer;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.glide.GlideUtils;

import java.util.List;

public class BlindView extends FrameLayout implements View.OnClickListener{
    public View contentView;

    //行布局
    LinearLayout[] lls = new LinearLayout[4];

    //每个玩家的布局
    RelativeLayout[] rls = new RelativeLayout[8];

    /**
     * Each per-slot array below is filled by the same index as rls, so index i always refers to
     * the same player slot across tags, wait icons, borders, messages and no-drink marks.
     */
    ImageView[] ivTags = new ImageView[8];
    ImageView[] ivWaitTags = new ImageView[8];
    ImageView[] ivBgs = new ImageView[8];
    TextView[] tvMsgs = new TextView[8];
    ImageView[] ivNoDrinks = new ImageView[8];
    /**
     * Row ids in the order used by updateView, where player i goes into row i / 2.
     */
    private int[] llRes = {R.id.ll_items_1,R.id.ll_items_2,R.id.ll_items_3,R.id.ll_items_4};
    private int[] ivTagRes = {R.id.iv_tag_1,R.id.iv_tag_2,R.id.iv_tag_3,R.id.iv_tag_4,R.id.iv_tag_5,R.id.iv_tag_6,R.id.iv_tag_7,R.id.iv_tag_8};
    private int[] ivWaitTagRes = {R.id.iv_wait_1,R.id.iv_wait_2,R.id.iv_wait_3,R.id.iv_wait_4,R.id.iv_wait_5,R.id.iv_wait_6,R.id.iv_wait_7,R.id.iv_wait_8};
    private int[] ivBgRes = {R.id.iv_bg_1,R.id.iv_bg_2,R.id.iv_bg_3,R.id.iv_bg_4,R.id.iv_bg_5,R.id.iv_bg_6,R.id.iv_bg_7,R.id.iv_bg_8};
    private int[] tvMsgRes = {R.id.tv_msg_1,R.id.tv_msg_2,R.id.tv_msg_3,R.id.tv_msg_4,R.id.tv_msg_5,R.id.tv_msg_6,R.id.tv_msg_7,R.id.tv_msg_8};
    private int[] rlRes = {R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_5,R.id.rl_6,R.id.rl_7,R.id.rl_8};
    private int[] ivNoRes = {R.id.iv_no_1,R.id.iv_no_2,R.id.iv_no_3,R.id.iv_no_4,R.id.iv_no_5,R.id.iv_no_6,R.id.iv_no_7,R.id.iv_no_8};


    private ImageView ivChoose;
    private LinearLayout layoutDrink;
    private ImageView ivDrink;
    private ImageView ivNotDrink;
    private RelativeLayout layoutCup;
    private ImageView ivKou;
    private ImageView ivHalf;
    private ImageView ivOne;
    private ImageView ivThree;
    private RelativeLayout layoutResult;
    private RelativeLayout layoutResultDialog;
    private ImageView ivResultClose;
    private TextView tvResultName;
    private TextView tvResultCup;
    private ImageView ivReplay;

    //顺序
    private int[][] step = {
            {0,1},
            {1,0,2},
            {2,0,3,1},
            {4,1,2,0,3},
            {3,1,0,5,2,4},
            {4,3,5,1,6,0,2},
            {4,7,2,3,5,0,1,6}
    };

    /**
     * blindIndex and sendIndex are the slots currently highlighted during the selection animation;
     * they move on each tick until they match blindDes and sendDes.
     */
    private int blindIndex;
    private int sendIndex;
    private int gamerNum;

    /**
     * Target slots read by selectRole; -1 means no target is known yet, and playSelectRole keeps
     * cycling without settling while either is -1.
     */
    private int blindDes = -1;
    private int sendDes = -1;
    /**
     * Number of animation ticks since init; drives the position in the step row and the timeout
     * check.
     */
    private int count;

    /**
     * What 0 is one tick of the role-selection animation and what 1 opens the choose-user stage;
     * if a handler call throws, pending messages of the same kind are dropped so the loop cannot
     * keep re-posting.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                try {
                    playSelectRole();
                }catch (Exception e){
                    handler.removeMessages(0);
                }

            }else if (msg.what == 1){
                try {
                    chooseUser();
                }catch (Exception e){
                    handler.removeMessages(1);
                }

            }
        }
    };

    public BlindView(Context context) {
        super(context);
        initView(context);
    }

    public BlindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    /**
     * Inflates the content layout once, fills the lookup arrays by id, and sets this view as the
     * click listener on every slot and button. onClick later tells them apart by view id.
     */
    public void initView(Context context){
        contentView = View.inflate(context, R.layout.layout_game_blind_game_view,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(contentView,layoutParams);

        for (int i = 0; i < lls.length; i++) {
            lls[i] = contentView.findViewById(llRes[i]);
        }

        // All eight slots are bound whether or not a player uses them; unused slots are only
        // hidden later by updateView.
        for (int i = 0; i < rls.length; i++) {
            rls[i] = contentView.findViewById(rlRes[i]);
            ivTags[i] = contentView.findViewById(ivTagRes[i]);
            ivNoDrinks[i] = contentView.findViewById(ivNoRes[i]);
            ivWaitTags[i] = contentView.findViewById(ivWaitTagRes[i]);
            ivBgs[i] = contentView.findViewById(ivBgRes[i]);
            tvMsgs[i] = contentView.findViewById(tvMsgRes[i]);
            rls[i].setOnClickListener(this);
        }

        ivChoose = contentView.findViewById(R.id.iv_choose);
        ivChoose.setOnClickListener(this);

        layoutDrink = contentView.findViewById(R.id.layout_drink);
        ivDrink = contentView.findViewById(R.id.iv_drink);
        ivNotDrink = contentView.findViewById(R.id.iv_not_drink);
        ivDrink.setOnClickListener(this);
        ivNotDrink.setOnClickListener(this);

        layoutCup = contentView.findViewById(R.id.layout_cup);
        ivKou = contentView.findViewById(R.id.iv_kou);
        ivHalf = contentView.findViewById(R.id.iv_half);
        ivOne = contentView.findViewById(R.id.iv_one);
        ivThree = contentView.findViewById(R.id.iv_three);
        ivKou.setOnClickListener(this);
        ivHalf.setOnClickListener(this);
        ivOne.setOnClickListener(this);
        ivThree.setOnClickListener(this);

        layoutResult = contentView.findViewById(R.id.layout_result);
        layoutResultDialog = layoutResult.findViewById(R.id.layout_dialog);
        ivResultClose = layoutResult.findViewById(R.id.iv_close);
        ivResultClose.setOnClickListener(this);
        tvResultName = contentView.findViewById(R.id.tv_result_name);
        tvResultCup = contentView.findViewById(R.id.tv_result_cup);
        ivReplay = contentView.findViewById(R.id.iv_replay);
        ivReplay.setOnClickListener(this);
    }

    /**
     * Clears every slot marker and overlay and forgets the sender's pending pick; it must run
     * before selectRole and playSelectRole because it sets gamerNum and resets count, sendDes and
     * blindDes.
     */
    public void init(){
        for (int i = 0; i < 8; i++) {
            ivBgs[i].setImageBitmap(null);
            ivTags[i].setImageBitmap(null);
            ivNoDrinks[i].setVisibility(View.GONE);
            ivWaitTags[i].setImageBitmap(null);
        }
        ivChoose.setVisibility(View.GONE);
        layoutDrink.setVisibility(View.GONE);
        layoutCup.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        senderChoosePlayer = null;

        // With no game state the round is closed at once, and the early return leaves gamerNum and
        // the targets as they were.
        if(BlindModel.getInstance().blind.state == null){
            BlindModel.getInstance().finishGame();
            return;
        }

        List<BlindPlayer> list = BlindModel.getInstance().getAllUserList();
        gamerNum = 0;
        // Only players with role 1 are counted. For example, a list with five role-1 entries and
        // one role-2 entry gives gamerNum 5.
        for (BlindPlayer blindPlayer : list) {
            if (blindPlayer.role == 1){
                gamerNum++;
            }
        }

        // Capped at 8 because the step table has rows for 2 to 8 players and there are only eight
        // slots.
        if (gamerNum > 8){
            gamerNum = 8;
        }

        updateView();
        count = 0;

        sendDes = -1;
        blindDes = -1;
    }


    /**
     * Reads the target slots from each player's blindRole: 1 marks the blind slot and 2 the sender
     * slot. If several players share a role, the last one in the list wins. Slot i is rls[i], so
     * the list must not be longer than eight.
     */
    public void selectRole(){
        List<BlindPlayer> list = BlindModel.getInstance().getAllUserList();
        for (int i = 0; i < list.size(); i++) {
            BlindPlayer player = list.get(i);
            if (player.blindRole == 1){
                blindDes = i;
            }else if (player.blindRole == 2){
                sendDes = i;
            }
            rls[i].setTag(player);
        }
        // The animation starts with the sender highlight on slot 0 and the blind highlight on slot
        // 1.
        sendIndex = 0;
        blindIndex = 1;
    }

    /**
     * Rebuilds which rows and slots are shown from the current player list, and tags each slot
     * with its player so clicks and lookups can read it back.
     */
    public void updateView(){
        List<BlindPlayer> list = BlindModel.getInstance().getAllUserList();

        lls[0].setVisibility(View.VISIBLE);
        lls[1].setVisibility(View.GONE);
        lls[2].setVisibility(View.GONE);
        lls[3].setVisibility(View.GONE);

        for (int i = 0; i < 8; i++) {
            rls[i].setVisibility(View.GONE);
        }

        // For any count other than two, players fill rows two at a time: five players make rows 0,
        // 1 and 2 visible, with slot 4 alone in row 2.
        if (!(list.size()==2)){
            lls[0].setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < list.size(); i++) {
                int row = i / 2;
                if (row < 4){
                    lls[row].setVisibility(View.VISIBLE);
                }
                rls[i].setVisibility(View.VISIBLE);
                BlindPlayer player = list.get(i);
                rls[i].setTag(player);
                // The message text is shown only on role-2 players' slots.
                if (player.role == 2){
                    tvMsgs[i].setVisibility(View.VISIBLE);
                }else {
                    tvMsgs[i].setVisibility(View.GONE);
                }

            }
        }else {
            // Exactly two players are both placed in the first row, turned vertical so they stack.
            rls[0].setVisibility(View.VISIBLE);
            rls[1].setVisibility(View.VISIBLE);
            lls[0].setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < 2; i++) {
                BlindPlayer player = list.get(i);
                rls[i].setTag(player);
            }
        }
    }

    /**
     * One animation tick. It repaints the two borders, then either settles on the targets or
     * advances and re-posts itself 100 ms later.
     */
    public void playSelectRole(){
        // More than 200 ticks, about twenty seconds at 100 ms each, ends the round with a timeout
        // notice.
        if (count > 200){
            YToastUtils.showNext("角色选择超时，自动关闭游戏");
            BlindModel.getInstance().finishGame();
            return;
        }

        if (gamerNum < 2){
            BlindModel.getInstance().finishGame();
            return;
        }

        // Clears a border for each listed player before drawing the two current ones.
        List<BlindPlayer> list = BlindModel.getInstance().getAllUserList();
        for (int i = 0; i < list.size(); i++) {
            ivBgs[i].setImageBitmap(null);
        }
        ivBgs[sendIndex].setImageResource(R.mipmap.border_sender);
        ivBgs[blindIndex].setImageResource(R.mipmap.border_blind);

        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.BLIND_CHOSE_ROLE);

        // Settling is allowed only after 20 ticks, so the highlights always spin for a while even
        // when the targets are already known.
        if (count >= 20 && sendDes != -1 && blindDes != -1){
            // The sender highlight has landed; only the blind highlight keeps moving until it also
            // lands.
            if (sendIndex == sendDes){
                // Both highlights are on target: play the border animations, mark the roles, and
                // hand over to chooseUser after two seconds instead of posting another tick.
                if (blindIndex == blindDes){
                    GameAnimUtils.playSenderBorderAnim(ivBgs[sendDes]);
                    GameAnimUtils.playBlindBorderAnim(ivBgs[blindDes]);
                    updateRoteTag();
                    handler.sendEmptyMessageDelayed(1,2*1000);

                }else {
                    handler.sendEmptyMessageDelayed(0,100);
                    // The blind highlight advances to the next entry of the row while the sender
                    // stays put. For example, with gamerNum 3 and count 20 it moves to step[1][21
                    // % 3] = step[1][0] = 1.
                    int row = step[gamerNum-2][(count + 1) % gamerNum];
                    blindIndex = row;
                    count++;
                }

            }else {

                // The sender has not landed, so it keeps walking the row, and the blind highlight
                // walks too unless it is already on its target.
                handler.sendEmptyMessageDelayed(0,100);
                sendIndex = step[gamerNum-2][count % gamerNum];

                if (blindIndex != blindDes){
                    blindIndex = step[gamerNum-2][(count + 1) % gamerNum];
                }

                count++;

            }

        }else {
            // Free-spinning phase. Both highlights read the same row one entry apart, and each row
            // lists every slot once, so they never share a slot. For gamerNum 3 at count 0, the
            // sender goes to 1 and the blind to 0.
            handler.sendEmptyMessageDelayed(0,100);
            sendIndex = step[gamerNum-2][count % gamerNum];
            blindIndex = step[gamerNum-2][(count + 1) % gamerNum];
            count++;
        }

    }

    /**
     * Opens the stage where the sender picks a player. It clears the borders and shows the waiting
     * icon on the sender's slot. Players that cannot be chosen are dimmed for everyone except the
     * blind user.
     */
    public void chooseUser(){

        for (ImageView iv : ivBgs) {
            iv.setImageBitmap(null);
        }
        startWaiting(false,true);
        if (BlindModel.getInstance().getBlindRole() != 1){
            for (int i = 0; i < rls.length; i++) {
                RelativeLayout layout = rls[i];
                if (layout.getTag() != null) {
                    BlindPlayer player = (BlindPlayer) layout.getTag();
                    if (!BlindModel.getInstance().isCanChoose(player.uid)){
                        ivNoDrinks[i].setVisibility(View.VISIBLE);
                        // The ARGB colour 0x99000000 lays a partly see-through black over the
                        // slot; 0 below clears it.
                        layout.setBackgroundColor(Color.parseColor("#99000000"));
                    }else {
                        ivNoDrinks[i].setVisibility(View.GONE);
                        layout.setBackgroundColor(0);
                    }
                }

            }

            // Only the sender re-enables slot picking; onClick ignores slot clicks while
            // isChooseProcess is false.
            if (BlindModel.getInstance().getBlindRole() == 2){
                isChooseProcess = true;
                BlindModel.getInstance().showTip("请选择一位用户");
            }else {
                BlindModel.getInstance().showTip("等待提问者选人");
            }

        }
        else {
            BlindModel.getInstance().showTip("等待提问者选人");
        }
    }

    /**
     * For the blind user, every slot except their own is dimmed; other viewers get all slots
     * cleared. It then sets the sender and blind icons on the two target slots, so both targets
     * must be set when this runs.
     */
    public void updateRoteTag(){

        if (BlindModel.getInstance().getBlindRole() == 1){
            for (int i = 0; i < rls.length; i++) {
                RelativeLayout layout = rls[i];
                if (i == blindDes){
                    layout.setBackgroundColor(0);
                }else {
                    layout.setBackgroundColor(Color.parseColor("#99000000"));
                }
            }
        }else {
            for (int i = 0; i < rls.length; i++) {
                RelativeLayout layout = rls[i];
                layout.setBackgroundColor(0);
            }
        }


        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.BLIND_SELECT_PEOPLE);
        ivTags[sendDes].setVisibility(View.VISIBLE);
        ivTags[sendDes].setImageResource(R.mipmap.icon_choice);
        ivTags[blindDes].setVisibility(View.VISIBLE);
        ivTags[blindDes].setImageResource(R.mipmap.icon_blind);

    }

    /**
     * Shows or hides the animated waiting icon on one role slot and always hides it on the other.
     * blind true targets the blind slot and false the sender slot. Both sendDes and blindDes must
     * be valid indices.
     */
    public void startWaiting(boolean blind,boolean isShow){
        if (blind){
            ivWaitTags[sendDes].setVisibility(View.GONE);
            if (isShow){
                ivWaitTags[blindDes].setVisibility(View.VISIBLE);
                GlideUtils.loadGif(ivWaitTags[blindDes],R.mipmap.choosing);
            }else {
                ivWaitTags[blindDes].setVisibility(View.GONE);
            }

        }else {
            ivWaitTags[blindDes].setVisibility(View.GONE);
            if (isShow){
                ivWaitTags[sendDes].setVisibility(View.VISIBLE);
                GlideUtils.loadGif(ivWaitTags[sendDes],R.mipmap.choosing);
            }else {
                ivWaitTags[sendDes].setVisibility(View.GONE);
            }

        }

    }

    /**
     * Gates slot clicks for the sender; set false once a pick is confirmed, so later slot taps do
     * nothing until chooseUser turns it back on.
     */
    private boolean isChooseProcess = true;
    @Override
    public void onClick(View v) {
        // Replay and close are handled for any viewer, then handling falls through to the role
        // checks below.
        if (v.getId() == R.id.iv_replay){
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.DICE_REPLAY);
            setVisibility(GONE);
            GameManager.getInstance().replayGame();
        }else if(v.getId() == R.id.iv_close){
            layoutResultDialog.setVisibility(View.GONE);
        }

        if (BlindModel.getInstance().getBlindRole() == 2) {
            // Confirming a pick needs a prior slot tap, since it reads senderChoosePlayer set by
            // the slot branch below. The pick is checked again, then the waiting icon moves to the
            // blind slot and the model is told to ask drink or not.
            if (v.getId() == R.id.iv_choose){
                //判断是否可以选择
                if (!BlindModel.getInstance().isCanChoose(senderChoosePlayer.uid)){
                    YToastUtils.showNext("你已经选过TA");
                    return;
                }

                SoundPoolUtils.getInstance().playSound(SoundPoolUtils.BLIND_SELECT_PEOPLE);
                ivChoose.setVisibility(View.GONE);
                startWaiting(true,true);
                BlindModel.getInstance().drinkOrNotDrink();
                isChooseProcess = false;
                selectPlayer();
            }else {
                if (!isChooseProcess){
                    return;
                }

                // Slot taps are matched by view id. Empty slots and players whose role is not 1
                // are ignored. A choosable player gets a highlight, the confirm button, and is
                // reported to the model through choose before confirmation.
                for (int i = 0; i < rls.length; i++) {
                    RelativeLayout layout = rls[i];
                    if (v.getId() == layout.getId()){
                        if (layout.getTag() == null){
                            return;
                        }

                        BlindPlayer player = (BlindPlayer) layout.getTag();
                        if (player.role != 1){
                            return;
                        }

                        if (BlindModel.getInstance().isCanChoose(player.uid)){
                            for (ImageView iv : ivBgs) {
                                iv.setImageBitmap(null);
                            }

                            senderChoosePlayer = (BlindPlayer) layout.getTag();
                            startWaiting(false,true);
                            ivChoose.setVisibility(View.VISIBLE);
                            GameAnimUtils.playButtonAnim(ivChoose);

                            BlindModel.getInstance().hideTip();
                            GameAnimUtils.playSenderBorderAnim(ivBgs[i]);
                            BlindModel.getInstance().choose(senderChoosePlayer);

                            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.BLIND_CHOSE_ROLE);
                        }

                        break;
                    }
                }

            }
        }else if (BlindModel.getInstance().getBlindRole() == 1) {
            // The blind user's buttons act on the player the model holds as chosen.
            BlindPlayer player = BlindModel.getInstance().getChoosePlayer();
            if (v.getId() == R.id.iv_drink){
                showDrinkCupView();
            }else if (v.getId() == R.id.iv_not_drink){
                SoundPoolUtils.getInstance().playSound(SoundPoolUtils.NOT_DRINK);
                hideDrinkView();
                startWaiting(false,true);
                // Refusing sends amount 0 with drink false and moves the waiting icon back to the
                // sender.
                BlindModel.getInstance().drink(player,false,0);

            }else if(v.getId() == R.id.iv_kou){
                // The four amount buttons map to codes 1 to 4. The same code goes to the model and
                // to showResult, which turns it into the text shown.
                BlindModel.getInstance().drink(player,true,1);
                showResult(1);
            }else if(v.getId() == R.id.iv_half){
                BlindModel.getInstance().drink(player,true,2);
                showResult(2);

            }else if(v.getId() == R.id.iv_one){
                BlindModel.getInstance().drink(player,true,3);
                showResult(3);
            }else if(v.getId() == R.id.iv_three){
                BlindModel.getInstance().drink(player,true,4);
                showResult(4);
            }
        }
    }

    /**
     * Reports the decision to drink with amount 0 before an amount is picked, then swaps the
     * yes/no panel for the amount panel.
     */
    private void showDrinkCupView(){
        BlindPlayer player = BlindModel.getInstance().getChoosePlayer();
        BlindModel.getInstance().drink(player,true,0);

        layoutDrink.setVisibility(View.GONE);
        layoutCup.setVisibility(View.VISIBLE);
    }

    private BlindPlayer senderChoosePlayer;
    /**
     * Finds the chosen player's slot by uid and, for everyone but the blind user, gives it the
     * sender border animation. Only the first match is used.
     */
    public void selectPlayer(){

        for (ImageView iv : ivBgs) {
            iv.setImageBitmap(null);
        }
        BlindPlayer player = BlindModel.getInstance().getChoosePlayer();
        BlindModel.getInstance().hideTip();
        for (int i = 0; i < rls.length; i++) {
            if (rls[i].getTag() != null && ((BlindPlayer)rls[i].getTag()).uid == player.uid){
                if (BlindModel.getInstance().getBlindRole() != 1){
                    ivBgs[i].setImageResource(R.mipmap.border_sender);
                    GameAnimUtils.playSenderBorderAnim(ivBgs[i]);
                }
                break;
            }
        }
    }

    /**
     * For everyone but the blind user, plays the blind border animation on the chosen player's
     * slot to show they have answered.
     */
    public void showDrinkRed(){
        BlindPlayer player = BlindModel.getInstance().getChoosePlayer();
        if (BlindModel.getInstance().getBlindRole() != 1){
            for (int i = 0; i < rls.length; i++) {
                if (rls[i].getTag() != null && ((BlindPlayer)rls[i].getTag()).uid == player.uid){
                    GameAnimUtils.playBlindBorderAnim(ivBgs[i]);
                    break;
                }
            }
        }
    }
    /**
     * Moves the waiting icon to the blind slot. For the blind user it also shows the drink panel.
     */
    public void showDrink(){

        startWaiting(true,true);

        if (BlindModel.getInstance().getBlindRole() == 1){

            BlindModel.getInstance().hideTip();
            layoutDrink.setVisibility(View.VISIBLE);
            // When the model reports the last player, the refuse button is disabled and shown with
            // a different image, so only drinking is possible.
            if (BlindModel.getInstance().isLastPlayer()){
                ivNotDrink.setImageResource(R.mipmap.btn_no_drinking);
                ivNotDrink.setEnabled(false);
            }else {
                ivNotDrink.setImageResource(R.mipmap.btn_buhe);
                ivNotDrink.setEnabled(true);
            }
        }
    }

    private void hideDrinkView(){
        layoutDrink.setVisibility(View.GONE);
    }

    public void hideResesultView(){
        layoutResult.setVisibility(View.GONE);
    }
    /**
     * Shows the final outcome and ends the round by calling finishGame. type 1 to 4 selects the
     * amount text; any other value leaves the previous text in place.
     */
    public void showResult(int type){
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.BLIND_RESULT);

        // Replay is offered only when the model's role is not 2.
        if (BlindModel.getInstance().getRole() == 2){
            ivReplay.setVisibility(View.GONE);
        }else {
            ivReplay.setVisibility(View.VISIBLE);
            GameAnimUtils.playButtonAnim(ivReplay);
        }

        // Clears every slot's dimming and replays the blind border on the chosen player's slot,
        // matched by uid.
        for (int i = 0; i < rls.length; i++) {
            rls[i].setBackgroundColor(0);
            //判断是否被选中
            if (rls[i].getTag() != null && ((BlindPlayer)rls[i].getTag()).uid == BlindModel.getInstance().getChoosePlayer().uid){
                GameAnimUtils.playBlindBorderAnim(ivBgs[i]);
            }
        }

        startWaiting(true,false);
        BlindPlayer player = BlindModel.getInstance().getChoosePlayer();
        layoutCup.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
        layoutResultDialog.setVisibility(View.VISIBLE);
        tvResultName.setText(player.name + " 喝");
        switch (type) {
            case 1:
                tvResultCup.setText("一口");
                break;
            case 2:
                tvResultCup.setText("半杯");
                break;
            case 3:
                tvResultCup.setText("一杯");
                break;
            case 4:
                tvResultCup.setText("三杯");
                break;
            default:
                break;
        }

        BlindModel.getInstance().finishGame();
    }

    /**
     * Drops any pending tick and choose-user message so no handler call runs after the view stops
     * being used.
     */
    public void stopIfAnimation(){
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    /**
     * Rebuilds the screen for a viewer joining mid-round by calling the same stage methods in
     * order. Each check below uses at-least, so a later progress also replays every earlier stage;
     * progress 6, for example, runs all four blocks.
     */
    public void initByVisiter(){
        init();

        BlindMessage blind = BlindModel.getInstance().blind;
        List<BlindPlayer> players = blind.state.players;

        //清除标记
        for (int i = 0; i < 8; i++) {
            ivBgs[i].setImageBitmap(null);
        }

        if (blind.state.progress>=3){
            //选择角色
            selectRole();
            //显示角色标记
            updateRoteTag();

            // Event 5 means a player is already picked, so the picking stage is shown with that
            // player highlighted.
            if(blind.state.currentEvent == 5){
                //等待选人
                chooseUser();
                selectPlayer();

            }else if(blind.state.currentEvent == 4){
                boolean isAllNotChoose = true;
                for (BlindPlayer player : players) {
                    if (player.chosenState == 1){
                        isAllNotChoose = false;
                        break;
                    }
                }

                // Both branches open the picking stage; when some player already has chosenState
                // 1, the sender's waiting icon is set again afterward.
                if (isAllNotChoose){
                    chooseUser();
                }else {
                    chooseUser();

                    startWaiting(false,true);

                }

            }
        }

        // From progress 4 the picked player is known, so their highlight and the drink panel are
        // restored.
        if (blind.state.progress>=4){
            chooseUser();

            //提问者已经指定了被选中的人
            selectPlayer();

            //显示喝酒选项
            showDrink();
        }

        if (blind.state.progress>=5){
            //被选中的人已选择
            showDrinkRed();
        }

        // The stored wine amount is passed as the same 1 to 4 code the amount buttons use.
        if (blind.state.progress>=6){
            //显示结果
            showResult(blind.state.howMuchWine);
        }
    }
}
