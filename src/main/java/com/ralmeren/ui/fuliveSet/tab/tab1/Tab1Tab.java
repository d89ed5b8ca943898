/*
 * Lets the user tune eight values on a shared parameter entity with one seek bar. Each of the
 * eight image buttons calls changeTop with an index from 1 to 8. changeTop stores that index in
 * type, highlights the button and loads the matching stored value into the bar as a 0–100
 * progress. While the bar is dragged, onSeeking divides the progress by 100, writes it into the
 * field picked by type and saves the whole entity through the FuLiveParamUtils singleton. initView
 * must run before initData, since initData uses the bar and views that initView finds.
 */
package com.ralmeren.ui.fuliveSet.tab.tab1;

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
 * 美型
 */
public class Tab1Tab extends BaseTab<Tab1Presenter> implements Tab1View, View.OnClickListener {

    /**
     * Selector buttons; iv1 to iv8 map to indices 1 to 8 in onClick, changeTop and the seek
     * listener, so reordering them means changing all three together.
     */
    protected ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8;
    /**
     * Index of the parameter the seek bar currently edits, 1 to 8. It stays 0 until initData calls
     * changeTop(1), and any value outside 1 to 8 makes onSeeking write nothing but still save.
     */
    private int type;


    public Tab1Tab(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayout() {
        return R.layout.tab_fulive_set_tab_1;
    }

    @Override
    protected Tab1Presenter createPresenter() {
        return new Tab1Presenter();
    }

    /**
     * Single bar shared by all eight parameters; its range and progress are reset on every
     * selection.
     */
    protected IndicatorSeekBar indicatorSeekBar;

    /**
     * Extra views from the layout; initData only hides them, and INVISIBLE keeps their layout
     * space.
     */
    protected View view1,view2,view3,view4,view5,view6,view7,view8;

    /**
     * Looks up the buttons, the bar and the extra views in the inflated layout and routes every
     * button click to onClick.
     */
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

        iv5 = view.findViewById(R.id.iv_5);
        iv5.setOnClickListener(this);

        iv6 = view.findViewById(R.id.iv_6);
        iv6.setOnClickListener(this);

        iv7 = view.findViewById(R.id.iv_7);
        iv7.setOnClickListener(this);

        iv8 = view.findViewById(R.id.iv_8);
        iv8.setOnClickListener(this);

        indicatorSeekBar = view.findViewById(R.id.indicatorSeekBar);

        view1=view.findViewById(R.id.view_1);
        view2=view.findViewById(R.id.view_2);
        view3=view.findViewById(R.id.view_3);
        view4=view.findViewById(R.id.view_4);
        view5=view.findViewById(R.id.view_5);
        view6=view.findViewById(R.id.view_6);
        view7=view.findViewById(R.id.view_7);
        view8=view.findViewById(R.id.view_8);
    }

    @Override
    public void initData() {
        // The listener reads type at each callback, so it writes to whichever parameter was
        // selected last.
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // Fetched on every drag step rather than held in a field, so each edit applies to
                // the entity FuLiveParamUtils returns at that moment.
                FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();

                // Integer progress within the 0–100 range set by changeTop.
                int p = seekParams.progress;

                switch (type)
                {
                    //大眼
                    case 1:
                        // Progress maps to a 0–1 value; dragging to 60 stores 0.6.
                        fuLiveParamEntity.setEye_enlarging((float) p / (float) 100);
                        break;
                    case 2:
                        fuLiveParamEntity.setCheek_v((float) p / (float) 100);
                        break;
                    case 3:
                        fuLiveParamEntity.setCheek_narrow((float) p / (float) 100);
                        break;
                    //额头
                    case 4:
                        fuLiveParamEntity.setIntensity_forehead((float) p / (float) 100);
                        break;
                    //鼻子
                    case 5:
                        fuLiveParamEntity.setIntensity_nose((float) p / (float) 100);
                        break;
                    //嘴巴
                    case 6:
                        fuLiveParamEntity.setIntensity_mouth((float) p / (float) 100);
                        break;
                    case 7:
                        fuLiveParamEntity.setCheek_thinning((float) p / (float) 100);
                        break;
                    //小脸
                    case 8:
                        fuLiveParamEntity.setCheek_small((float) p / (float) 100);
                        break;
                    default:
                        break;
                }

                // Saves after each drag step, so the stored value follows the bar continuously,
                // not only on release.
                FuLiveParamUtils.getInstance().save(fuLiveParamEntity);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Selects the first parameter so the bar opens on its stored value. It runs after the
        // listener is set, so drags always have a valid type.
        changeTop(1);

        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        view5.setVisibility(View.INVISIBLE);
        view6.setVisibility(View.INVISIBLE);
        view7.setVisibility(View.INVISIBLE);
        view8.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps each button id to its parameter index; clicks from any other view change nothing.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.iv_1)
        {
            //大眼
            changeTop(1);
        }
        else if(view.getId()==R.id.iv_2)
        {
            changeTop(2);
        }
        else if(view.getId()==R.id.iv_3)
        {
            changeTop(3);
        }
        else if(view.getId()==R.id.iv_4)
        {
            //额头
            changeTop(4);
        }
        else if(view.getId()==R.id.iv_5)
        {
            //鼻子
            changeTop(5);
        }
        else if(view.getId()==R.id.iv_6)
        {
            //嘴巴
            changeTop(6);
        }
        else if(view.getId()==R.id.iv_7)
        {
            changeTop(7);
        }
        else if(view.getId()==R.id.iv_8)
        {
            //小脸
            changeTop(8);
        }
    }

    /**
     * Switches the parameter being edited: it records type, clears every button's background,
     * highlights the chosen one and loads the stored value into the bar. An index outside 1 to 8
     * still updates type, but it leaves every button unhighlighted and the bar unchanged.
     */
    private void changeTop(int type)
    {
        this.type=type;

        iv1.setBackground(null);
        iv2.setBackground(null);
        iv3.setBackground(null);
        iv4.setBackground(null);
        iv5.setBackground(null);
        iv6.setBackground(null);
        iv7.setBackground(null);
        iv8.setBackground(null);

        // Read fresh so the bar reflects values already saved by earlier drags.
        FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();

        switch (type)
        {
            case 1:
                //大眼
                iv1.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float eye_enlarging=fuLiveParamEntity.getEye_enlarging();
                // The range is set before the progress so the progress lands on the 0–100 scale.
                // For example, a stored 0.35 becomes progress 35, the inverse of the division in
                // onSeeking.
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(eye_enlarging*100);
                break;

            case 2:
                iv2.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float cheek_v=fuLiveParamEntity.getCheek_v();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(cheek_v*100);
                break;

            case 3:
                iv3.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float cheek_narrow=fuLiveParamEntity.getCheek_narrow();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(cheek_narrow*100);
                break;

            case 4:
                //额头
                iv4.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float intensity_forehead=fuLiveParamEntity.getIntensity_forehead();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(intensity_forehead*100);
                break;

            case 5:
                //鼻子
                iv5.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float intensity_nose=fuLiveParamEntity.getIntensity_nose();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(intensity_nose*100);
                break;

            case 6:
                //嘴巴
                iv6.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float intensity_mouth=fuLiveParamEntity.getIntensity_mouth();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(intensity_mouth*100);
                break;

            case 7:
                iv7.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float cheek_thinning=fuLiveParamEntity.getCheek_thinning();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(cheek_thinning*100);
                break;

            case 8:
                //小脸
                iv8.setBackgroundResource(R.drawable.bg_bt_fulive_set_tab_item_select);
                float cheek_small=fuLiveParamEntity.getCheek_small();
                indicatorSeekBar.setMin(0);
                indicatorSeekBar.setMax(100);
                indicatorSeekBar.setProgress(cheek_small*100);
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
