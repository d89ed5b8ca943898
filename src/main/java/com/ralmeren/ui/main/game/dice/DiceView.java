/*
 * Shows up to eight dice, plays a rolling animation and sound, picks random faces, and after two
 * seconds shows them on the main thread and reports the state change to DiceModel. setMaxCout must
 * run first, since it sets how many dice startShark rolls and generateResult fills. getResult
 * gives the last faces rolled.
 */
package com.ralmeren.ui.main.game.dice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmeren.R;
import com.ralmeren.utils.ConvertUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DiceView extends FrameLayout {

    public View contentView;
    GifImageView[] ivDices;
    private Random rd = new Random();
    /**
     * Indexed by face minus 1, so face 1 is at index 0.
     */
    private int[] diceRes = new int[]{
            R.drawable.icon_dice_1,
            R.drawable.icon_dice_2,
            R.drawable.icon_dice_3,
            R.drawable.icon_dice_4,
            R.drawable.icon_dice_5,
            R.drawable.icon_dice_6,
    };
    private int count;
    private int [] result;

    public DiceView(Context context) {
        super(context);
        initView(context);
    }

    public DiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        contentView = View.inflate(context, R.layout.item_game_dice, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        ivDices = new GifImageView[8];
        ivDices[0] = contentView.findViewById(R.id.iv_dice_1);
        ivDices[1] = contentView.findViewById(R.id.iv_dice_2);
        ivDices[2] = contentView.findViewById(R.id.iv_dice_3);
        ivDices[3] = contentView.findViewById(R.id.iv_dice_4);
        ivDices[4] = contentView.findViewById(R.id.iv_dice_5);
        ivDices[5] = contentView.findViewById(R.id.iv_dice_6);
        ivDices[6] = contentView.findViewById(R.id.iv_dice_7);
        ivDices[7] = contentView.findViewById(R.id.iv_dice_8);
    }

    /**
     * Shows the last faces from generateResult, so startShark must have run first.
     */
    public void setResult(){
        for (int i = 0; i < result.length; i++) {
            ivDices[i].setImageResource(diceRes[result[i]-1]);
        }
    }

    public void setResult(int[] result){
        for (int i = 0; i < result.length; i++) {
            ivDices[i].setImageResource(diceRes[result[i]-1]);
        }
    }

    /**
     * count must be 1 to 8: the first count dice are shown and the rest hidden, and 0 would divide
     * by zero below. For example with leftMargin 0 and count 4 the reserved space is 4*5+80+20 =
     * 120dp; if the screen is 1080px and that is 360px, each die gets 720 / 4 = 180px, capped at
     * maxSize dp.
     */
    public void setMaxCout(int count,int leftMargin,int maxSize) {
        this.count = count;
        for (int i = 0; i < count; i++) {
            ivDices[i].setVisibility(VISIBLE);
        }
        for (int i = count; i < ivDices.length; i++) {
            ivDices[i].setVisibility(GONE);
        }

        int width = ScreenUtils.getScreenWidth(getContext()) - leftMargin - ConvertUtils.dip2px(getContext(),count*5+80+20);
        int itemWidth = width / count;
        if (itemWidth > ConvertUtils.dip2px(getContext(), maxSize)) {
            itemWidth = ConvertUtils.dip2px(getContext(),maxSize);
        }
        getLayoutParams().height = itemWidth;


    }

    /**
     * Set while a roll is in progress so repeat taps are ignored; the handler clears it.
     */
    public boolean isShark;

    public void startShark(){
        if (isShark){
            return;
        }
        // The rolling state is broadcast before the animation starts.
        DiceModel.getInstance().shark(true);
        isShark = true;
        for (int i = 0; i < count; i++) {
            ivDices[i].setImageResource(R.mipmap.shaizi);
            // The cast needs the rolling image to load as a GifDrawable; a loop count of 0 makes
            // it repeat until the faces replace it.
            GifDrawable gifFromResource = (GifDrawable)ivDices[i].getDrawable();
            gifFromResource.setLoopCount(0);
            gifFromResource.start();
        }
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.DICE_RUN);
        // Message 0 reveals the faces two seconds later; the faces are generated right away, well
        // before the reveal reads them.
        handler.sendEmptyMessageDelayed(0,2000);
        generateResult();
    }

    /**
     * Draws count faces, each from 1 to 6.
     */
    private void generateResult(){
        result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = rd.nextInt(6) + 1;
        }
    }

    public int [] getResult(){
        return result;
    }

    /**
     * Runs on the main looper so the image changes happen on the UI thread; it shows the faces,
     * reports shark(false) and ends the roll.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setResult();
            DiceModel.getInstance().shark(false);
            isShark = false;
        }
    };

    /**
     * Cancels a pending reveal, so no faces are shown and no shark(false) is sent for that roll.
     */
    public void stopIfAnimation(){
        handler.removeMessages(0);
    }
}
