/*
 * A fixed row of six dice faces, each with a count label, used to show how many of each face the
 * opened players rolled. The row height is set once from the screen width, and setResult writes
 * the counts into the labels.
 */
package com.ralmeren.ui.main.game.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.utils.ConvertUtils;
import com.luck.picture.lib.tools.ScreenUtils;

public class DiceResultView extends FrameLayout {

    public View contentView;
    TextView[] tvDices;
    ImageView[] ivDices;

    public DiceResultView(Context context) {
        super(context);
        initView(context);
    }

    public DiceResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiceResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        contentView = View.inflate(context, R.layout.item_game_dice_result, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        ivDices = new ImageView[6];
        ivDices[0] = contentView.findViewById(R.id.iv_dice_1);
        ivDices[1] = contentView.findViewById(R.id.iv_dice_2);
        ivDices[2] = contentView.findViewById(R.id.iv_dice_3);
        ivDices[3] = contentView.findViewById(R.id.iv_dice_4);
        ivDices[4] = contentView.findViewById(R.id.iv_dice_5);
        ivDices[5] = contentView.findViewById(R.id.iv_dice_6);

        tvDices = new TextView[6];
        tvDices[0] = contentView.findViewById(R.id.tv_dice_1);
        tvDices[1] = contentView.findViewById(R.id.tv_dice_2);
        tvDices[2] = contentView.findViewById(R.id.tv_dice_3);
        tvDices[3] = contentView.findViewById(R.id.tv_dice_4);
        tvDices[4] = contentView.findViewById(R.id.tv_dice_5);
        tvDices[5] = contentView.findViewById(R.id.tv_dice_6);

        // Row height is one twelfth of the screen width less 60dp; for example a 1080px screen
        // where 60dp is 180px gives 900 / 12 = 75px.
        int width = ScreenUtils.getScreenWidth(getContext()) - ConvertUtils.dip2px(getContext(), 60);
        int itemWidth = width / 12;
        contentView.getLayoutParams().height = itemWidth;


    }

    /**
     * Entry i is shown as "x" plus its count beside face i + 1; the array must have at most six
     * entries, as getResultCount returns.
     */
    public void setResult(int[] resultCount){
        for (int i = 0; i < resultCount.length; i++) {
            tvDices[i].setText("x"+resultCount[i]);
        }
    }
}
