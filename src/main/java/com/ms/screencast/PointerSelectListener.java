package com.ms.screencast;

import android.view.View;
import android.widget.AdapterView;

/**
 * Chooses the touch pointer: writes the chosen image as a raw file for the
 * recorder; the first entry ("none") turns the pointer off.
 */
public class PointerSelectListener implements AdapterView.OnItemSelectedListener {

	private final Screencast screencast;
	private final ValueAdapter adapter;

	public PointerSelectListener(Screencast screencast, ValueAdapter adapter) {
		this.screencast = screencast;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			screencast.touchIndicator = "";
			screencast.pointerImage.setImageDrawable(null);
		} else {
			int resId = adapter.getValue(position);
			String path = screencast.getFilesDir().getAbsolutePath()
					+ "/pointer.raw";
			if (Screencast.saveRawResource(screencast, resId, path)) {
				screencast.touchIndicator = path;
			} else {
				screencast.touchIndicator = "";
			}
			screencast.pointerImage.setImageResource(resId);
		}
		screencast.pointerPos = position;
		screencast.saveState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// the selection stays as it was
	}
}
