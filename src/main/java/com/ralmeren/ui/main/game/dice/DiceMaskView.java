/*
 * Shows a status overlay with one slot per player, read from `DiceModel`, arranged in up to four
 * rows of two. Every constructor calls `initView`, which inflates the layout and caches the eight
 * slots and their icons. `updateView` rebuilds all visibility from scratch on each call. Tapping
 * any status icon asks the model to show the result.
 */
package com.ralmeren.ui.main.game.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.ui.main.game.message.DicePlayer;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DiceMaskView extends FrameLayout implements View.OnClickListener {

    public View contentView;
    /**
     * Four row containers and eight player slots; the index in each array matches the same index
     * in the id arrays below, and slot i shows player i.
     */
    LinearLayout[] lls = new LinearLayout[4];
    RelativeLayout[] rls = new RelativeLayout[8];
    GifImageView[] ivWaitTags = new GifImageView[8];
    TextView[] tvMsgs = new TextView[8];

    private int[] llRes = {R.id.ll_items_1,R.id.ll_items_2,R.id.ll_items_3,R.id.ll_items_4,};
    private int[] rlRes = {R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,
            R.id.rl_5,R.id.rl_6,R.id.rl_7, R.id.rl_8};
    private int[] ivWaitTagRes = {R.id.iv_wait_1,R.id.iv_wait_2,R.id.iv_wait_3,R.id.iv_wait_4,
            R.id.iv_wait_5,R.id.iv_wait_6,R.id.iv_wait_7,R.id.iv_wait_8};
    private int[] tvMsgRes = {R.id.tv_msg_1,R.id.tv_msg_2,R.id.tv_msg_3,R.id.tv_msg_4,
            R.id.tv_msg_5,R.id.tv_msg_6,R.id.tv_msg_7,R.id.tv_msg_8};


    public DiceMaskView(Context context) {
        super(context);
        initView(context);
    }

    public DiceMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiceMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Attaches the inflated layout to fill this frame and looks up views by the id arrays, so the
     * arrays must stay the same length as the loops' bounds of 4 and 8.
     */
    public void initView(Context context) {
        contentView = View.inflate(context, R.layout.layout_game_dice_mask_view,null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView,layoutParams);
        for (int i = 0; i < 4; i ++){
            lls[i] = contentView.findViewById(llRes[i]);
        }

        for (int i = 0; i < 8; i ++){
            rls[i] = contentView.findViewById(rlRes[i]);
            ivWaitTags[i] = contentView.findViewById(ivWaitTagRes[i]);
            tvMsgs[i] = contentView.findViewById(tvMsgRes[i]);
            ivWaitTags[i].setOnClickListener(this);
        }
    }

    public void updateView(){
        List<DicePlayer> list = DiceModel.getInstance().getAllUserList();
        int total = list.size();
        // Everything is hidden first, so slots left over from a previously longer player list do
        // not stay on screen.
        lls[0].setVisibility(VISIBLE);
        lls[1].setVisibility(GONE);
        lls[2].setVisibility(GONE);
        lls[3].setVisibility(GONE);

        for (int i = 0; i < 8; i ++){
            rls[i].setVisibility(GONE);
            tvMsgs[i].setVisibility(GONE);
            ivWaitTags[i].setVisibility(GONE);
        }
        // Two players share the first row, stacked vertically. A status icon appears only once
        // state exists and progress is not 1, and role is not checked in this branch.
        if (total == 2){
            rls[0].setVisibility(VISIBLE);
            rls[1].setVisibility(VISIBLE);
            lls[0].setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < 2; i ++){
                DicePlayer userInfo = list.get(i);
                if (DiceModel.getInstance().dice.state != null && DiceModel.getInstance().dice.state.progress != 1){
                    ivWaitTags[i].setVisibility(VISIBLE);
                    // A `rollingState` of 1 shows the unknown icon, 2 a looping shaking GIF, and 3
                    // a finished die, while any other value hides the icon.
                    if (userInfo.rollingState == 1){
                        ivWaitTags[i].setImageResource(R.drawable.icon_dice_unknown);
                    }else if (userInfo.rollingState == 2){
                        ivWaitTags[i].setImageResource(R.mipmap.shaizi);
                        GifDrawable gifDrawable = (GifDrawable) ivWaitTags[i].getDrawable();
                        // A loop count of 0 makes the GIF repeat without end. The cast works
                        // because `GifImageView` decodes the GIF resource into a `GifDrawable`.
                        gifDrawable.setLoopCount(0);
                        gifDrawable.start();
                    }else if (userInfo.rollingState == 3){
                        ivWaitTags[i].setImageResource(R.drawable.icon_dice_6);
                    }else{
                        ivWaitTags[i].setImageDrawable(null);
                        ivWaitTags[i].setVisibility(GONE);
                    }
                }else{
                    ivWaitTags[i].setVisibility(GONE);
                }
            }
        }else{
            // Other counts lay the rows out horizontally with two players per row. For example, 5
            // players fill rows 0, 1 and 2 (p = i / 2) and slots 0 to 4.
            lls[0].setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < total; i ++){
                int p = i / 2;
                if (p < 4){
                    lls[p].setVisibility(VISIBLE);
                }
                rls[i].setVisibility(VISIBLE);
                DicePlayer userInfo = list.get(i);
                // A role 2 player gets a text message in place of a dice status icon.
                if (userInfo.role == 2) {
                    tvMsgs[i].setVisibility(VISIBLE);
                    ivWaitTags[i].setVisibility(GONE);
                }else{
                    if (DiceModel.getInstance().dice.state != null && DiceModel.getInstance().dice.state.progress != 1){
                        if (userInfo.rollingState == 1){
                            ivWaitTags[i].setVisibility(VISIBLE);
                            ivWaitTags[i].setImageDrawable(null);
                            ivWaitTags[i].setImageResource(R.drawable.icon_dice_unknown);
                        }else if (userInfo.rollingState == 2){
                            ivWaitTags[i].setVisibility(VISIBLE);
                            ivWaitTags[i].setImageResource(R.mipmap.shaizi);
                            GifDrawable gifDrawable = (GifDrawable) ivWaitTags[i].getDrawable();
                            gifDrawable.setLoopCount(0);
                            gifDrawable.start();
                        }else if (userInfo.rollingState == 3){
                            ivWaitTags[i].setVisibility(VISIBLE);
                            ivWaitTags[i].setImageDrawable(null);
                            ivWaitTags[i].setImageResource(R.drawable.icon_dice_6);
                        }else{
                            ivWaitTags[i].setImageDrawable(null);
                            ivWaitTags[i].setVisibility(GONE);
                        }
                    }else{
                        ivWaitTags[i].setVisibility(GONE);
                    }
                    tvMsgs[i].setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on any player's icon has the same effect: the model is asked to show the result.
        DiceModel.getInstance().showResult();
    }
}
