/*
 * Handles a tap on a directory row. ".." in row 0 moves up one level, and any other name is
 * appended to the path; the list is then reloaded and redrawn.
 */
package com.tortatec.game;

import android.view.View;

class FileItemClickListener implements View.OnClickListener {
	final FileListAdapter browser;

	FileItemClickListener(FileListAdapter fileDialogAdapter) {
		this.browser = fileDialogAdapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String selectedName = ((FileEntry) browser.entries.get(id)).name;
		if (id == 0 && selectedName.equals("..")) {
			// Example: "/data/levels" cuts at index 5 to "/data", while "/data" has its slash at
			// index 0 and becomes "/".
			int lastPartIndex = browser.path.lastIndexOf('/');
			browser.path = lastPartIndex == 0
					? "/"
					: browser.path.substring(0, lastPartIndex);
			browser.reload();
			browser.notifyDataSetChanged();
		} else {
			if (!browser.path.endsWith("/")) {
				browser.path += "/";
			}
			browser.path += selectedName;
			browser.reload();
			browser.notifyDataSetChanged();
		}
	}
}
