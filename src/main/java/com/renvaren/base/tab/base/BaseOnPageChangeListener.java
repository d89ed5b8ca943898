/*
 * On each page selection, calls UpdateView on the tab whose list index equals the selected page,
 * then asks for garbage collection. The tab list order must match the pager's page order.
 */
package com.renvaren.base.tab.base;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * @Title: BaseOnPageChangeListener
 */
public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {

    private List<BaseTab> baseTabs = null;

    public BaseOnPageChangeListener(List<BaseTab> baseTabs) {
        this.baseTabs = baseTabs;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every index is visited but only the one equal to position acts. A position outside the
        // list updates nothing.
        for (int i = 0, count = baseTabs.size(); i < count; i++) {
            if (i == position) {
                baseTabs.get(i).UpdateView();
            }
        }
        System.gc();
    }
}
