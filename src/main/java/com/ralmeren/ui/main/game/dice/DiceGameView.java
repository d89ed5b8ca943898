/*
 * Runs the dice game panel, switching between a dice-count picker, a waiting screen and the
 * in-game screen, and feeding the user's actions back to the `DiceModel` singleton. `renderView`
 * binds every view once, so it must run before any other method, because the view fields stay null
 * until then. After that, the game flow calls `init`, `start`, `notifyStart`, `notifySelcetCount`
 * or `initByVisiter` to choose which panels are visible. `updataResult` refreshes the mask, the
 * total and the player list from the model's shared state. Role 1 users get the shake and open
 * controls, the exit alert and the replay button.
 */
package com.ralmeren.ui.main.game.dice;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralmeren.R;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.anim.GameAnimUtils;
import com.ralmeren.ui.main.game.base.GameBaseView;
import com.ralmeren.ui.main.game.message.DicePlayer;
import com.ralmeren.utils.ConvertUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.log.YLog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DiceGameView extends GameBaseView implements View.OnClickListener {

    ImageView qrbStart, qrbCancel;

    LinearLayout layoutGameOp;
    View rlExitAlert;
    View rlGameStart;
    QMUIRoundButton qrbExitOk, qrbExitCancel, qrbTip;
    View qrlGameSelect;
    View qrlGameIn;
    RecyclerView rvMain;
    ImageView[] ivDices;
    DiceResultView drvResult;
    QMUIRoundLinearLayout rlMy;
    DiceView dvMy;
    DiceMaskView dvMask;
    ImageView ivOpen, ivIntro, ivShrink, ivExit, ivClose, ivRetry, ivReplay;
    QMUIRoundLinearLayout qrlResult;

    /**
     * Lists one row per player from `DiceModel.getUserList()` and is replaced wholesale on each
     * `updataResult`.
     */
    private DiceAdapter resultAdapter;

    /**
     * Set on the first `renderView` and never cleared here, so views and listeners are bound only
     * once.
     */
    private boolean isLoading = false;
    /**
     * Count of dice picked on the selector, starting at 5. A tap sets it to 1..8, and
     * `notifyStart` or `notifySelcetCount` overwrite it with the game's count.
     */
    private int diceCount = 5;

    public DiceGameView(Context context){
        super(context);
    }

    @Override
    public View loadView(Context context) {
        return View.inflate(context, R.layout.layout_game_dice_view,null);
    }

    @Override
    public void renderView(Bundle savedInstanceState) {
        // A repeated `renderView` returns here, so listeners are not attached twice and
        // `gameListener.start()` fires only once.
        if (isLoading){
            return;
        }
        isLoading = true;
        initView();
    }

    private void initView(){
        ivDices = new ImageView[8];
        ivDices[0] = contentView.findViewById(R.id.iv_dice_1);
        ivDices[1] = contentView.findViewById(R.id.iv_dice_2);
        ivDices[2] = contentView.findViewById(R.id.iv_dice_3);
        ivDices[3] = contentView.findViewById(R.id.iv_dice_4);
        ivDices[4] = contentView.findViewById(R.id.iv_dice_5);
        ivDices[5] = contentView.findViewById(R.id.iv_dice_6);
        ivDices[6] = contentView.findViewById(R.id.iv_dice_7);
        ivDices[7] = contentView.findViewById(R.id.iv_dice_8);

        // Each selector's tag holds the count it stands for, so the third image carries tag 3,
        // which `onClick` later parses.
        for (int i = 0; i < ivDices.length; i ++){
            ivDices[i].setTag(i + 1);
            ivDices[i].setOnClickListener(this);
        }

        dvMask = contentView.findViewById(R.id.dv_mask);

        qrbStart = contentView.findViewById(R.id.qrb_start);
        qrbCancel = contentView.findViewById(R.id.qrb_cancel);
        rlGameStart = contentView.findViewById(R.id.rl_game_start);
        qrlGameSelect = contentView.findViewById(R.id.qrl_game_select);
        qrlGameIn = contentView.findViewById(R.id.qrl_game_in);
        qrbStart.setOnClickListener(this);
        qrbCancel.setOnClickListener(this);

        rlExitAlert = contentView.findViewById(R.id.rl_exit_alert);
        qrbExitOk = rlExitAlert.findViewById(R.id.qrb_exit_ok);
        qrbExitCancel = rlExitAlert.findViewById(R.id.qrb_exit_cancel);

        layoutGameOp = qrlGameIn.findViewById(R.id.layout_game_op);
        qrbTip = contentView.findViewById(R.id.qrb_tip);
        rvMain = qrlGameIn.findViewById(R.id.rv_main);
        drvResult = qrlGameIn.findViewById(R.id.drv_result);
        rlMy = qrlGameIn.findViewById(R.id.rl_my);
        dvMy = qrlGameIn.findViewById(R.id.dv_my);

        ivOpen = qrlGameIn.findViewById(R.id.iv_open);
        ivRetry = qrlGameIn.findViewById(R.id.iv_retry);
        ivReplay = qrlGameIn.findViewById(R.id.iv_replay);

        ivOpen.setOnClickListener(this);
        ivRetry.setOnClickListener(this);
        ivReplay.setOnClickListener(this);

        ivIntro = contentView.findViewById(R.id.iv_intro);
        ivShrink = contentView.findViewById(R.id.iv_shrink);
        ivExit = contentView.findViewById(R.id.iv_exit);
        qrlResult = contentView.findViewById(R.id.qrl_result);
        ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener((v)-> qrlResult.setVisibility(GONE));
        ivIntro.setOnClickListener((v)-> {
            if (gameListener != null){
                gameListener.intro(2);
            }
        });
        ivShrink.setOnClickListener((v)-> {
            if (gameListener != null){
                gameListener.hide();
            }
        });
        ivExit.setOnClickListener((v)-> {
            // Only role 1 can open the exit alert, and taps from other roles are ignored.
            if (DiceModel.getInstance().getRole() != 1){
                return;
            }
            rlExitAlert.setVisibility(VISIBLE);
        });


        // Confirming calls the pending listener once and then clears it, so a second confirm
        // cannot call it again. It also ends the game with the user's name and a reason text.
        qrbExitOk.setOnClickListener((v) -> {
            if (exitGameListener != null){
                exitGameListener.ok();
                exitGameListener = null;
            }
            rlExitAlert.setVisibility(GONE);
            DiceModel.getInstance().endGame(true,UserInfoUtils.getUserInfo().getUserName() ,"关闭了游戏");
        });
        // Tapping the dimmed backdrop dismisses the alert just as cancel does.
        rlExitAlert.setOnClickListener((v) -> rlExitAlert.setVisibility(GONE));
        qrbExitCancel.setOnClickListener((v) -> rlExitAlert.setVisibility(GONE));

        if (gameListener != null){
            gameListener.start();
        }


        rvMain.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        resultAdapter = new DiceAdapter(R.layout.item_game_dice_user, new ArrayList<>());
        rvMain.setAdapter(resultAdapter);
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_dice_1 ||
                view.getId() == R.id.iv_dice_2 ||
                view.getId() == R.id.iv_dice_3 ||
                view.getId() == R.id.iv_dice_4 ||
                view.getId() == R.id.iv_dice_5 ||
                view.getId() == R.id.iv_dice_6 ||
                view.getId() == R.id.iv_dice_7 ||
                view.getId() == R.id.iv_dice_8
                ){
            // Picking a count lights the first `diceCount` images and dims the rest. For example,
            // tag 3 lights images 0 to 2 and dims images 3 to 7.
            diceCount = Integer.parseInt(view.getTag().toString());
            for (int i = 0; i < diceCount; i ++){
                ivDices[i].setImageResource(R.drawable.dice);
            }
            for (int i = diceCount; i < ivDices.length; i ++){
                ivDices[i].setImageResource(R.drawable.dice_no);
            }
        }else if (view.getId() == R.id.qrb_start){
            // Blocks a zero count from being sent, in which case an error toast is shown instead
            // of calling `selectCount`.
            if (this.diceCount == 0){
                YToastUtils.showError("请至少选择一个骰子");
                return;
            }
            DiceModel.getInstance().selectCount(diceCount);
            dvMask.updateView();
        }else if (view.getId() == R.id.iv_open){
            // Opening is ignored while the own dice are still shaking or have no result yet.
            // Otherwise it shows the result panel, sends the user's uid parsed as an int together
            // with the rolled values, and hides the controls so the same roll cannot be opened
            // twice.
            if (dvMy.isShark || dvMy.getResult() == null){
                return;
            }

            qrlResult.setVisibility(VISIBLE);
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.DICE_OPEN);
            DiceModel.getInstance().open(Integer.parseInt(UserInfoUtils.getUserInfo().getUid()),dvMy.getResult(),true);
            layoutGameOp.setVisibility(GONE);
        }else if (view.getId() == R.id.iv_retry){
            dvMy.startShark();
        }else if (view.getId() == R.id.iv_replay){
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.DICE_REPLAY);
            GameManager.getInstance().replayGame();
        }else if (view.getId() == R.id.qrb_cancel){
            DiceModel.getInstance().endGame(true,UserInfoUtils.getUserInfo().getUserName(),"取消了游戏");
        }
    }

    /**
     * Redraws the per-player status overlay from the current model state.
     */
    public void updataMask(){
        dvMask.updateView();;
    }

    /**
     * Refreshes the overlay, the total count and the player rows. When the model reports game over
     * and the local role is 1, it calls `finishGame` and then offers replay.
     */
    public void updataResult(){
        updataMask();
        drvResult.setResult(DiceModel.getInstance().getResultCount());
        resultAdapter.setNewData(DiceModel.getInstance().getUserList());
        resultAdapter.notifyDataSetChanged();
        if (DiceModel.getInstance().getRole() == 1 && DiceModel.getInstance().isGameOver()){
            DiceModel.getInstance().finishGame();
            replay();
        }
    }

    /**
     * A progress of 2 shows the waiting screen with a tip naming the creator, and 3 sends the
     * chosen count and enters the game. Any other value returns to the count picker.
     */
    public void start(int progress){
        if (progress == 2){
            qrlGameSelect.setVisibility(GONE);
            rlGameStart.setVisibility(VISIBLE);
            qrlGameIn.setVisibility(GONE);
            layoutGameOp.setVisibility(GONE);
            rlMy.setVisibility(GONE);
            List<DicePlayer> list = DiceModel.getInstance().getAllUserList();
            // The tip names the first player whose uid matches `gameCreater`, and if no player
            // matches, no tip is set.
            for (DicePlayer userInfo : list){
                if (userInfo.uid == DiceModel.getInstance().dice.state.gameCreater){
                    showTip(userInfo.name + "正在选择骰子数量");
                    break;
                }
            }
            updataMask();
            return;
        }else if (progress == 3){
            DiceModel.getInstance().selectCount(diceCount);
            notifyStart();
            return;
        }
        qrlGameSelect.setVisibility(VISIBLE);
        rlGameStart.setVisibility(GONE);
        qrlGameIn.setVisibility(GONE);
        rlMy.setVisibility(GONE);
        hideTip();
        updataMask();
    }

    /**
     * Enters the in-game screen and sets the exit icon variant by role. Only role 1 gets the shake
     * and open controls and its own dice view, while other roles see only the shared results.
     */
    public void notifyStart(){
        if (DiceModel.getInstance().getRole() == 2){
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close_p);
        }else{
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close);
        }
        qrlResult.setVisibility(GONE);
        rlGameStart.setVisibility(GONE);
        qrlGameSelect.setVisibility(GONE);
        hideTip();
        qrlGameIn.setVisibility(VISIBLE);
        GameAnimUtils.playButtonAnim(ivOpen);
        GameAnimUtils.playButtonAnim(ivRetry);
        ivReplay.setVisibility(GONE);
        if (DiceModel.getInstance().getRole() == 1){
            layoutGameOp.setVisibility(VISIBLE);
            // The own dice view is sized from the game's `numberOfDice`, not from the local
            // picker, before shaking starts.
            diceCount = DiceModel.getInstance().dice.state.numberOfDice;
            dvMy.setMaxCout(diceCount, 0,48);
            dvMy.startShark();
            rlMy.setVisibility(VISIBLE);
        }else{
            layoutGameOp.setVisibility(GONE);
        }
        updataResult();
    }

    /**
     * Enters the in-game screen with the local user's controls for a known count. The `count`
     * argument is what takes effect, because it replaces the value read from state just before.
     */
    public void notifySelcetCount(int count){
        rlGameStart.setVisibility(GONE);
        qrlGameSelect.setVisibility(GONE);
        layoutGameOp.setVisibility(VISIBLE);
        ivReplay.setVisibility(GONE);
        hideTip();
        qrlGameIn.setVisibility(VISIBLE);
        GameAnimUtils.playButtonAnim(ivOpen);
        GameAnimUtils.playButtonAnim(ivRetry);
        layoutGameOp.setVisibility(VISIBLE);
        diceCount = DiceModel.getInstance().dice.state.numberOfDice;
        qrlGameSelect.setVisibility(GONE);
        diceCount = count;
        dvMy.setMaxCout(count, 0,48);
        dvMy.startShark();
        rlMy.setVisibility(VISIBLE);
        updataResult();
    }

    /**
     * A progress of 0 shows the picker and starts the game with 0 dice, and 3 starts it with the
     * current `diceCount`. A progress of 1 plays the start sound and shows the waiting tip. Any
     * other value hides the tip and exits only when the model's progress is 5. Every path then
     * sets the exit icon by role and redraws the overlay.
     */
    public void init(int progress){
        rlExitAlert.setVisibility(GONE);
        qrlResult.setVisibility(GONE);
        if (progress == 0){
            qrlGameSelect.setVisibility(VISIBLE);
            rlGameStart.setVisibility(GONE);
            qrlGameIn.setVisibility(GONE);
            rlMy.setVisibility(GONE);
            DiceModel.getInstance().startGame(progress,0);
            hideTip();
        }else if (progress == 3){
            DiceModel.getInstance().startGame(progress,diceCount);
            hideTip();
        }else if (progress == 1){
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.GAME_START);
            qrlGameSelect.setVisibility(GONE);
            rlGameStart.setVisibility(VISIBLE);
            qrlGameIn.setVisibility(GONE);
            layoutGameOp.setVisibility(GONE);
            rlMy.setVisibility(GONE);
            List<DicePlayer> list = DiceModel.getInstance().getAllUserList();
            for (DicePlayer userInfo : list){
                if (userInfo.uid == DiceModel.getInstance().dice.state.gameCreater){
                    showTip(userInfo.name + "正在选择骰子数量");
                    break;
                }
            }
        }else{
            hideTip();
            if (DiceModel.getInstance().dice.state.progress == 5) {
                exit();
            }
        }

        if (DiceModel.getInstance().getRole() == 2){
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close_p);
        }else{
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close);
        }
        updataMask();
        return;
    }


    /**
     * The check for `GONE` makes the replay button appear and animate only once per round, and
     * only for role 1. The controls are hidden for every role.
     */
    public void replay(){
        if (DiceModel.getInstance().getRole() == 1 && ivReplay.getVisibility() == GONE){
            ivReplay.setVisibility(VISIBLE);
            GameAnimUtils.playButtonAnim(ivReplay);
        }
        layoutGameOp.setVisibility(GONE);
    }

    /**
     * Binds one player row with avatar, name and, once that player's `rollingState` is 3 with a
     * non-empty result, their dice values.
     */
    class DiceAdapter extends BaseQuickAdapter<DicePlayer, BaseViewHolder> {

        public DiceAdapter(int layoutResId, List<DicePlayer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DicePlayer item) {
            if (item == null){
                return;
            }
            TextView tvName = helper.getView(R.id.tv_name);
            ImageView ivFace = helper.getView(R.id.iv_face);
            DiceView dvUser = helper.getView(R.id.dv_user);
            UserInfoUtils.loadHead(ivFace,item.avatar);
            tvName.setText(item.name);
            if (item.rollingResult == null || item.rollingResult.length <= 0 || item.rollingState != 3){
                dvUser.setVisibility(GONE);
            }else{
                dvUser.setVisibility(VISIBLE);
                // The dice view is sized to the number of values rolled, using a 40dp offset
                // converted to pixels and a size argument of 40.
                dvUser.setMaxCout(item.rollingResult.length, ConvertUtils.dip2px(getContext(),40),40);
                dvUser.setResult(item.rollingResult);
            }
        }
    }

    public void showResult(){
        YLog.d("=====showResult");
        qrlResult.setVisibility(VISIBLE);
    }

    public void stopIfAnimation(){
        dvMy.stopIfAnimation();
    }

    /**
     * When `reason` contains the given phrase it is shown alone, and otherwise it is prefixed with
     * the player's nick. The panel exits only when `isShowAlert` is true.
     */
    public void notifyExit(String nick,String reason, boolean isShowAlert){
        hideTip();
        if (reason.contains("使用新版")){
            YToastUtils.showError(reason);
        }else{
            YToastUtils.showError(nick + reason);
        }
        if (isShowAlert){
            exit();
        }
    }

    /**
     * The listener is stored for every role, but the confirmation alert only appears for role 1,
     * so for other roles `ok()` is not reached through this alert.
     */
    @Override
    public void exitConfirm(ExitGameListener listener){
        this.exitGameListener = listener;
        if (DiceModel.getInstance().getRole() == 1){
            rlExitAlert.setVisibility(VISIBLE);
        }
    }


    /**
     * Shows the in-game screen without the local user's controls. The waiting panel appears only
     * at progress 1, and results load only from progress 2 on.
     */
    public void initByVisiter(){
        qrlGameSelect.setVisibility(GONE);
        qrlGameIn.setVisibility(VISIBLE);
        rlMy.setVisibility(GONE);
        layoutGameOp.setVisibility(GONE);
        if (DiceModel.getInstance().dice.state.progress == 1){
            rlGameStart.setVisibility(VISIBLE);
        }else{
            rlGameStart.setVisibility(GONE);
        }
        updataMask();
        if (DiceModel.getInstance().dice.state.progress >= 2){
            updataResult();
            // One role-1 player whose `rollingState` is 3 is enough to show the result panel,
            // because the loop stops at the first match.
            boolean isEveryOk = false;
            List<DicePlayer> list = DiceModel.getInstance().getAllUserList();
            for (DicePlayer userInfo : list){
                if (userInfo.role == 1 && userInfo.rollingState == 3){
                    isEveryOk = true;
                    break;
                }
            }
            if (isEveryOk){
                qrlResult.setVisibility(VISIBLE);
            }else{
                qrlResult.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the tip bubble with the given text, which stays until `hideTip` is called.
     */
    public void showTip(String content){
        qrbTip.setVisibility(VISIBLE);
        qrbTip.setText(content);
    }


    public void hideTip(){
        qrbTip.setVisibility(GONE);
    }
}
