package com.ms.screencast;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tabs in step with the pager; the gallery page reloads its files.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final Screencast screencast;

	public PageChangeListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onPageSelected(int position) {
		screencast.tabHost.setCurrentTab(position);
		screencast.activeTab = position;
		if (position == 1) {
			ThumbnailLoader.start(screencast);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// nothing to do while scrolling
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing to do while scrolling
	}
}
