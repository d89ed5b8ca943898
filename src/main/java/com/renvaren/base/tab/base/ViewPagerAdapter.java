/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem adds the view at the
 * position to the container and returns that same view as the page key, so isViewFromObject is an
 * identity check. destroyItem removes it, and views are reused rather than recreated.
 */
package com.renvaren.base.tab.base;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pageviews;

    public ViewPagerAdapter(List<View> pageviews) {
        this.pageviews = pageviews;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each view must carry a tag, because the title is its toString.
        return pageviews.get(position).getTag().toString();
    }

    @Override
    public int getCount() {
        return pageviews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageviews.get(position));
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default keeps every page at its position, so notifyDataSetChanged does not rebuild
        // pages already shown.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageviews.get(position));
        return pageviews.get(position);
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

}
