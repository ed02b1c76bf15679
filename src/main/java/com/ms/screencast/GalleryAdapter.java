package com.ms.screencast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The recordings and screenshots of {@code Screencast.recordingDir}, sorted
 * by name, with their cached thumbnails and the current selection (by file name).
 * 
 * The list and the selection belong to the UI thread; the thumbnails are also
 * read and written by the thumbnail loader's thread.
 */
final class GalleryAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> files = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	GalleryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the file name without its extension.
	 */
	static String displayName(String filename) {
		int dot = filename.lastIndexOf('.');
		if (dot > 0) {
			return filename.substring(0, dot);
		}
		return filename;
	}

	/**
	 * Re-reads the folder; thumbnails and selections of files that are gone
	 * are dropped. Call on the UI thread.
	 */
	void refresh() {
		files.clear();
		File dir = Screencast.recordingDir;
		File[] list = (dir == null) ? null : dir.listFiles();
		if (list != null) {
			VideoFileFilter videos = new VideoFileFilter();
			ScreenshotFileFilter screenshots = new ScreenshotFileFilter();
			for (File f : list) {
				if (f.isFile()
						&& (videos.accept(dir, f.getName()) || screenshots
								.accept(dir, f.getName()))) {
					files.add(f.getName());
				}
			}
		}
		Collections.sort(files);

		selected.retainAll(files);
		synchronized (this) {
			Iterator<String> it = thumbnails.keySet().iterator();
			while (it.hasNext()) {
				if (!files.contains(it.next())) {
					it.remove();
				}
			}
		}
		notifyDataSetChanged();
	}

	synchronized boolean hasThumbnail(String name) {
		return thumbnails.containsKey(name);
	}

	synchronized void putThumbnail(String name, Bitmap thumbnail) {
		thumbnails.put(name, thumbnail);
	}

	private synchronized Bitmap getThumbnail(String name) {
		return thumbnails.get(name);
	}

	/**
	 * Returns a copy of the selected file names.
	 */
	ArrayList<String> getSelectedFiles() {
		return new ArrayList<String>(selected);
	}

	void clearSelection() {
		selected.clear();
	}

	boolean isSelected(int position) {
		return selected.contains(files.get(position));
	}

	void toggleSelection(int position) {
		String name = files.get(position);
		if (!selected.remove(name)) {
			selected.add(name);
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gallery_item, parent, false);
			holder = new FileViewHolder();
			holder.thumbnailView = (ImageView) convertView
					.findViewById(R.id.thumbnailView);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.fileNameView);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		String name = files.get(position);
		holder.fileName = name;
		holder.nameView.setText(displayName(name));

		Bitmap thumbnail = getThumbnail(name);
		if (thumbnail != null) {
			holder.thumbnailView.setImageBitmap(thumbnail);
		} else {
			holder.thumbnailView.setImageResource(R.drawable.thumbnail);
		}

		convertView.setBackgroundResource(isSelected(position) ? R.color.selected
				: 0);
		return convertView;
	}
}
