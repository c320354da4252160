/*
 * Declares what a ViewPager page indicator must provide: binding to a pager, optionally at a
 * starting page, moving the current page, and refreshing when the data changes.
 */
package com.mc.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener  {
	
    /**
     * 绑定ViewPager
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager并指定初始位置
     */
    void setViewPager(ViewPager view, int initialPosition);
    
    /**
     * 设置当前页
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * 设置OnPageChangeListener
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 数据源变化时刷新
     */
    void notifyDataSetChanged();

}
