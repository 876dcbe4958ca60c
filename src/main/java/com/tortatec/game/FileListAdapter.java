/*
 * Backs a file-picker list with the contents of the directory in path. reload rebuilds entries
 * with ".." first (unless path is "/"), then sorted subdirectory names, then sorted files ending
 * in extension, or every file when extension is null. getView sets each row's view id to its
 * position, and the two click listeners read it back as an index into entries: directory rows
 * navigate, file rows report a selection through listener. path, selected, entries and listener
 * are package fields those listeners read and change.
 */
package com.tortatec.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileListAdapter extends BaseAdapter {
	String path;
	String selected;
	private String extension;
	FileSelectionCallback listener;
	private Context context;
	private LayoutInflater inflater;
	ArrayList entries = new ArrayList();

	public FileListAdapter(Context context, String path, String extension) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.path = path;
		this.extension = extension;
		reload();
	}

	final void reload() {
		File basePath = new File(path);
		File[] subDir = basePath.listFiles();

		entries.clear();

		if (path != "/") {
			entries.add(new FileEntry(this, "..", true));
		}

		// listFiles gives null when path is not a readable directory, so the list then keeps at
		// most the ".." entry.
		if (subDir == null) {
			return;
		}

		ArrayList subDirs = new ArrayList();
		ArrayList files = new ArrayList();

		for (File f : subDir) {
			String fName = f.getName();
			if (f.isDirectory()) {
				subDirs.add(fName);
			} else if (extension == null || fName.endsWith(extension)) {
				files.add(fName);
			}
		}

		// Names sort by String natural order, which is case-sensitive.
		Collections.sort(subDirs);
		Collections.sort(files);

		for (String f : (ArrayList<String>) subDirs) {
			entries.add(new FileEntry(this, f, true));
		}

		for (String f : (ArrayList<String>) files) {
			entries.add(new FileEntry(this, f, false));
		}
	}

	public String getPath() {
		return path;
	}

	public void setListener(FileSelectionCallback imageCallback) {
		this.listener = imageCallback;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int location) {
		return entries.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is replaced, not reused.
		convertView = inflater.inflate(R.layout.file_dialog_list_item, parent,
				false);
		// Click listeners use this id as the entries index, so it must match the entry order at
		// click time.
		convertView.setId(location);

		FileEntry item = (FileEntry) entries.get(location);

		TextView text = (TextView) convertView.findViewById(R.id.edItemText);
		text.setText(item.name);

		View.OnClickListener listener = null;
		ImageView image = (ImageView) convertView
				.findViewById(R.id.imgItemImage);
		if (item.directory) {
			image.setImageResource(R.drawable.ic_folder);
			listener = new FileItemClickListener(this);
		} else {
			image.setImageResource(R.drawable.ic_stw_file);
			listener = new FileDialogItemListener(this);
		}

		convertView.setOnClickListener(listener);

		return convertView;
	}
}
