/*
 * Screen for the blind game that reacts to outside calls and to the shared BlindModel singleton,
 * and hands the board itself to a BlindView. renderView must run first: it finds the child views
 * and wires the clicks, and the other methods use those views. init, start and notifyStart switch
 * between a start panel with a tip and the board. A main-thread Handler reveals the board two
 * seconds later when posted by start with a type other than 1, or by notifyStart for the role-1
 * player. Closing goes through an in-view confirmation panel that only the role-1 player can open,
 * and it ends the game through BlindModel.
 */
package com.ralmeren.ui.main.game.bling;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmeren.R;
import com.ralmeren.ui.main.game.base.GameBaseView;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

/*
* 瞎子游戏View
* */
public class BlindGameView extends GameBaseView implements View.OnClickListener {
    View rlGameStart;
    BlindView blindView;
    QMUIRoundButton qrbTip;
    ImageView ivIntro, ivShrink, ivExit;
    RelativeLayout rlexitAlert;
    QMUIRoundButton qrbExitOk, qrbExitCancel;
    /**
     * Set on the first renderView and never reset, so view lookups and listeners are set up only
     * once per instance.
     */
    private  boolean isLoading =false;
    public BlindGameView(Context context) {
        super(context);

    }

    @Override
    public View loadView(Context context) {
        return View.inflate(context, R.layout.layout_game_bling_view, null);
    }

    @Override
    public void renderView(Bundle data) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        initView();
    }

    private void initView() {
        rlGameStart = contentView.findViewById(R.id.rl_game_start);
        blindView = contentView.findViewById(R.id.bv_main);
        qrbTip = contentView.findViewById(R.id.qrb_tip);
        ivIntro = contentView.findViewById(R.id.iv_intro);
        ivShrink = contentView.findViewById(R.id.iv_shrink);
        ivExit = contentView.findViewById(R.id.iv_exit);
        rlexitAlert = contentView.findViewById(R.id.rl_exit_alert);
        qrbExitOk = contentView.findViewById(R.id.qrb_exit_ok);
        qrbExitCancel = contentView.findViewById(R.id.qrb_exit_cancel);
        ivIntro.setOnClickListener(view -> {
            if (gameListener != null) {
                gameListener.intro(1);
            }
        });
        ivShrink.setOnClickListener(v -> {
            if (gameListener != null) {
                gameListener.hide();
            }
        });
        // 只有角色为1的玩家才可以关闭游戏
        ivExit.setOnClickListener(view -> {
            // Other roles get no response; their close icon is swapped in init and notifyStart.
            if (BlindModel.getInstance().getRole() != 1) {
                return;
            }
            // 退出提示
            rlexitAlert.setVisibility(View.VISIBLE);
        });
        qrbExitOk.setOnClickListener(view -> {
            // Cleared after firing so a stored exit callback runs at most once.
            if (exitGameListener != null) {
                exitGameListener.ok();
                exitGameListener = null;
            }
            rlexitAlert.setVisibility(GONE);
            // Drops pending reveal messages so the board does not reappear two seconds after the
            // game was closed.
            handler.removeMessages(0);
            handler.removeMessages(1);
            // true marks a close made by this user, whose name is passed along with the message
            // text.
            BlindModel.getInstance().endGame(true, UserInfoUtils.getUserInfo().getUserName(), "关闭了游戏");
        });
        rlexitAlert.setOnClickListener(view -> rlexitAlert.setVisibility(GONE));
        qrbExitCancel.setOnClickListener(view -> rlexitAlert.setVisibility(GONE));

        // Signalled only after every view and listener is in place.
        if (gameListener != null) {
            gameListener.start();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void exitConfirm(ExitGameListener exitGameListener) {
        // Unlike the base version, this also opens the confirmation panel for the role-1 player.
        // rlexitAlert is only assigned by renderView, so that must have run first.
        this.exitGameListener = exitGameListener;
        if (BlindModel.getInstance().getRole() == 1) {
            rlexitAlert.setVisibility(View.VISIBLE);
        }
    }

    public void init(int type, int userCount) {
        // 先预关闭弹窗
        rlexitAlert.setVisibility(GONE);
        // Type 1 goes straight to the board and passes the real user count. Other types show the
        // start panel and tip and pass 0 instead.
        if (type == 1) {
            rlGameStart.setVisibility(GONE);
            blindView.setVisibility(View.VISIBLE);
            BlindModel.getInstance().startGame(type, userCount);
        } else {
            rlGameStart.setVisibility(View.VISIBLE);
            showTip("自动指定瞎子和提问人");
            BlindModel.getInstance().startGame(type, 0);
        }
        // Players other than role 1 cannot close the game and get the _p variant of the close
        // icon.
        if(BlindModel.getInstance().getRole()!=1)
        {
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close_p);
        }
        else
        {
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close);
        }
    }

    // 开始游戏
    public void start(int type) {
        // Type 1 selects the role and shows the board at once. Otherwise the start sound plays,
        // and message 0 reveals the board and selects the role after 2000 ms.
        if (type == 1) {
            BlindModel.getInstance().selectRole();
            hideTip();
            rlGameStart.setVisibility(GONE);
            blindView.setVisibility(View.VISIBLE);
            blindView.init();
            blindView.playSelectRole();
            blindView.selectRole();
        } else {
            BlindModel.getInstance().selectRole();
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.GAME_START);
            handler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    // 访客进入时的初始化
    public void initByVisiter() {
        // Skips the start panel and delay and goes straight to the board in its visitor state.
        hideTip();
        rlGameStart.setVisibility(GONE);
        blindView.setVisibility(View.VISIBLE);
        blindView.initByVisiter();
    }

    public void notifyStart() {
        // Resets to the start panel. Only the role-1 player hears the start sound and posts
        // message 1, which reveals the board after 2000 ms without calling blindView.selectRole.
        rlexitAlert.setVisibility(GONE);
        rlGameStart.setVisibility(View.VISIBLE);
        showTip("自动指定瞎子和提问人");
        blindView.setVisibility(GONE);
        if(BlindModel.getInstance().getRole()!=1)
        {
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close_p);
        }
        else
        {
            ivExit.setImageResource(R.mipmap.icon_bottom_game_close);
            SoundPoolUtils.getInstance().playSound(SoundPoolUtils.GAME_START);
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }
    public void notifyRoleSelect() {
        blindView.selectRole();
    }

    public void showTip(String str) {
        qrbTip.setVisibility(View.VISIBLE);
        qrbTip.setText(str);
    }

    // 延时显示游戏界面；what为0时同时选择角色
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper so the delayed reveal touches views on the UI thread. The steps
        // match start with type 1, except that BlindModel's role selection is not repeated.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideTip();
            rlGameStart.setVisibility(GONE);
            blindView.setVisibility(View.VISIBLE);
            blindView.init();
            blindView.playSelectRole();
            if (msg.what == 0) {
                blindView.selectRole();
            }
        }
    };

    public void hideTip() {
        qrbTip.setVisibility(GONE);
    }

    public void selectPlayer() {
        blindView.selectPlayer();
    }

    public void chooseUser() {
        blindView.chooseUser();
    }

    // 显示喝的酒杯
    public void showDrink() {
        blindView.showDrink();
    }

    public void showDrinkRed() {
        blindView.showDrinkRed();
    }

    public void showResult(int questionState) {
        blindView.showResult(questionState);
    }

    public void notifyExit(String name, String action, boolean isClose) {
        // Any result view is hidden before the toast appears.
        blindView.hideResesultView();
        // 新版提示直接显示
        if(action.contains("使用新版"))
        {
            YToastUtils.showError(action);
        }
        else
        {
            // Other actions are joined straight after the name with no separator.
            YToastUtils.showError(name + action);
        }
        // isClose ends the local game with false and no name or message, unlike the close button,
        // which passes true with this user's name.
        if (isClose) {
            BlindModel.getInstance().endGame(false, null, null);
        }
    }

    public void updateUser() {
        blindView.updateView();
    }

    public void stopIfAnimation(){
        blindView.stopIfAnimation();
    }
}
