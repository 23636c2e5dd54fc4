/*
 * Fills a ViewPager with two pages: position 0 is an AddsongCompositeFragment and position 1 is a
 * DescriptionsongCompositeFragment. Each call to refresh() installs a new
 * FragmentStatePagerAdapter, so the pager drops its previous fragments and builds fresh ones from
 * getItem.
 */
package pribevan.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import pribevan.component.container.AddsongCompositeFragment;
import pribevan.component.container.DescriptionsongCompositeFragment;

/**
 * 抽屉里的两页: 播放控制加歌曲列表(AddsongCompositeFragment)，播放控制加介绍(DescriptionsongCompositeFragment)。
 * 两页同时存在，左右滑动切换。
 */
public class Container extends ViewPager {

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		// 两页都保留，播放器回调会同时更新两页的播放控制
		setOffscreenPageLimit(1);
	}

	/**
	 * 为当前场景新建两页
	 */
	public void refresh(FragmentManager fm) {
		// A new adapter object is needed here, because reusing the old one would leave the
		// fragments built for the previous scene on screen.
		setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gets the description page, and getCount limits the
				// positions to 0 and 1.
				return position == 0 ? new AddsongCompositeFragment() : new DescriptionsongCompositeFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}
}
