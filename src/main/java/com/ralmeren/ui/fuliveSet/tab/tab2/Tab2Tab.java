/*
 * Lets the user tune four values on the shared parameter entity with one seek bar, in the same way
 * as Tab1Tab. Each of four buttons calls changeTop with an index from 1 to 4. changeTop stores it
 * in type, highlights the button and loads the stored value into the bar. onSeeking divides the
 * progress by 100, writes it to the field picked by type and saves the entity. Index 1 uses a
 * 0–600 bar, so its value spans 0 to 6.0, while the others span 0 to 1.
 */
package com.ralmeren.ui.fuliveSet.tab.tab2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.ralmeren.R;
import com.ralmeren.utils.video.FuLiveParamEntity;
import com.ralmeren.utils.video.FuLiveParamUtils;
import com.renvaren.base.tab.base.BaseTab;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * TAB
 * 磨皮美白
 */
public class Tab2Tab extends BaseTab<Tab2Presenter> implements Tab2View, View.OnClickListener {

    /**
     * Buttons iv1 to iv4 map to indices 1 to 4 in onClick, changeTop and the seek listener, which
     * must stay in step.
     */
    protected ImageView iv1,iv2,iv3,iv4;
    /**
     * Parameter index edited by the bar, 1 to 4. It stays 0 until initData calls changeTop(1).
     */
    private int type;


    public Tab2Tab(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayout() {
        return R.layout.tab_fulive_set_tab_2;
    }

    @Override
    protected Tab2Presenter createPresenter() {
        return new Tab2Presenter();
    }

    protected IndicatorSeekBar indicatorSeekBar;

    /**
     * Extra layout views that initData only hides.
     */
    protected View view1,view2,view3,view4;


    @Override
    public void initView(View view) {
        iv1 = view.findViewById(R.id.iv_1);
        iv1.setOnClickListener(this);

        iv2 = view.findViewById(R.id.iv_2);
        iv2.setOnClickListener(this);

        iv3 = view.findViewById(R.id.iv_3);
        iv3.setOnClickListener(this);

        iv4 = view.findViewById(R.id.iv_4);
        iv4.setOnClickListener(this);


        indicatorSeekBar = view.findViewById(R.id.indicatorSeekBar);

        view1=view.findViewById(R.id.view_1);
        view2=view.findViewById(R.id.view_2);
        view3=view.findViewById(R.id.view_3);
        view4=view.findViewById(R.id.view_4);

    }

    @Override
    public void initData() {
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();

                // Progress runs 0–600 for index 1 and 0–100 otherwise, as set by changeTop.
                int p = seekParams.progress;

                switch (type)
                {
                    //磨皮
                    case 1:
                        // With the 0–600 range, dragging to 300 stores 3.0.
                        fuLiveParamEntity.setBlur_level((float) p / (float) 100);
                        break;
                    //美白
                    case 2:
                        fuLiveParamEntity.setColor_level((float) p / (float) 100);
                        break;
                    //红润
                    case 3:
                        fuLiveParamEntity.setRed_level((float) p / (float) 100);
                        break;
                    case 4:
                        fuLiveParamEntity.setNonskin_blur_scale((float) p / (float) 100);
                        break;
                    default:
                        break;
                }

                // Saved on every drag step whatever type is, even when the switch wrote nothing.
                FuLiveParamUtils.getInstance().save(fuLiveParamEntity);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Runs after the listener is registered, so the bar starts on index 1 with its stored
        // value.
        changeTop(1);

        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.iv_1)
        {
            //磨皮
            changeTop(1);
        }
        else if(view.getId()==R.id.iv_2)
        {
            //美白
            changeTop(2);
        }
        else if(view.getId()==R.id.iv_3)
        {
            //红润
            changeTop(3);
        }
        else if(view.getId()==R.id.iv_4)
        {
            changeTop(4);
        }
    }

    /**
     * Records type, clears all four highlights, highlights the chosen button and loads its stored
     * value times 100 into the bar. An index outside 1 to 4 clears all highlights and leaves the
     * bar as it was.
     */
    private void changeTop(int type)
    {
        this.type=type;

        iv1.setBackground(null);
        iv2.setBackground(null);
        iv3.setBackground(null);
        iv4.setBackground(null);

        FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();

        switch (type)
        {
            case 1:
                //磨皮
                iv1.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float blur_level=fuLiveParamEntity.getBlur_level();
                indicatorSeekBar.setMin(0);
                // Unlike the other indices, max is 600, so a stored 4.2 shows as progress 420.
                // Every case sets its own max because the previous selection may have left 600 or
                // 100 in place.
                indicatorSeekBar.setMax(600);
                indicatorSeekBar.setProgress(blur_level*100);
                break;

            case 2:
                //美白
                iv2.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float color_level=fuLiveParamEntity.getColor_level();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(color_level*100);
                break;

            case 3:
                //红润
                iv3.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float red_level=fuLiveParamEntity.getRed_level();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(red_level*100);
                break;

            case 4:
                iv4.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float nonskin_blur_scale=fuLiveParamEntity.getNonskin_blur_scale();
                // Resetting max to 100 undoes the 600 left by index 1; a stored 0.5 shows as 50.
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(nonskin_blur_scale*100);
                break;
        }

    }




    /**
     * Does nothing; the bar is refreshed only through changeTop.
     */
    @Override
    public void UpdateView() {

    }
}
