package com.ms.screencast;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one gallery item, kept as its tag.
 */
final class FileViewHolder {
	ImageView thumbnailView;
	TextView nameView;
	String fileName;
}
