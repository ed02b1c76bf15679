/*
 * Serves the activity's prebuilt page views from screencast.pages rather than inflating new ones.
 * Each page view is its own key object, so isViewFromObject is an identity check. instantiateItem
 * adds the stored view to the pager, and destroyItem removes it again.
 */
package com.ms.screencast;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the activity's four pages in the ViewPager.
 */
public class PageAdapter extends PagerAdapter {

	private final Screencast screencast;

	public PageAdapter(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public int getCount() {
		// The count follows screencast.pages, so the list must keep its size unless the adapter is
		// notified.
		return screencast.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The cast requires each entry of pages to be a View, and the same object is returned as
		// the page's key.
		View page = (View) screencast.pages.get(position);
		((ViewPager) container).addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
