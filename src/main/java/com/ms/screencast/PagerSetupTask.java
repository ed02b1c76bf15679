package com.ms.screencast;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

/**
 * Adds the tabs over the pager, links the tabs to the pager and selects the
 * saved tab. The pager shows the pages; a tab's own content is an empty view.
 */
public class PagerSetupTask implements Runnable, TabHost.TabContentFactory,
		TabHost.OnTabChangeListener {

	private static final String[] TAB_LABELS = { "main", "gallery", "test",
			"settings" };

	private final Screencast screencast;
	private final int numPages;
	private final ViewPager pager;

	public PagerSetupTask(Screencast screencast, int numPages, ViewPager pager) {
		this.screencast = screencast;
		this.numPages = numPages;
		this.pager = pager;
	}

	@Override
	public void run() {
		TabHost tabHost = screencast.tabHost;

		for (int i = 0; i < numPages; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(TAB_LABELS[i]);
			spec.setIndicator(TAB_LABELS[i]);
			spec.setContent(this);
			tabHost.addTab(spec);
		}

		tabHost.setOnTabChangedListener(this);

		tabHost.setCurrentTab(screencast.activeTab);
		pager.setCurrentItem(screencast.activeTab);
	}

	@Override
	public View createTabContent(String tag) {
		return new View(screencast);
	}

	@Override
	public void onTabChanged(String tabId) {
		pager.setCurrentItem(screencast.tabHost.getCurrentTab());
	}
}
