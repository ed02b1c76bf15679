/*
 * Opens the app's store listing for a user's rating, then records in the preferences and in
 * screencast.voted that a rating was given.
 */
package com.ms.screencast;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

/**
 * A rating opens the store page; the rating bar is then hidden for good.
 */
public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	private final Screencast screencast;
	private final View root;

	public RatingChangeListener(Screencast screencast, View root) {
		this.screencast = screencast;
		this.root = root;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Changes made in code, such as restoring the bar's value, arrive with fromUser false and
		// must not open the store.
		if (!fromUser) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + screencast.getPackageName()));
		// Without a store app no activity takes the intent; the error is logged and the rating
		// still counts as done below.
		try {
			screencast.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			screencast.logMessage(e.getMessage());
		}

		// commit writes the preference synchronously, before the row is hidden.
		screencast.prefsEditor.putBoolean("RATED", true).commit();
		screencast.voted = true;
		root.findViewById(R.id.relativeLayout4).setVisibility(View.GONE);
	}
}
