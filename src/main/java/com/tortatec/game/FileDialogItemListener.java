/*
 * Handles a tap on a file row. The row's view id indexes entries to record the chosen name. If a
 * listener is set, it is cast to MenuFileCallback, so any other FileSelectionCallback type throws.
 * Dialog 4 is then closed and ShowFileRunnable is posted with the adapter's path joined to the
 * name by "/".
 */
package com.tortatec.game;

import android.view.View;

class FileDialogItemListener implements View.OnClickListener {
	final FileListAdapter browser;

	FileDialogItemListener(FileListAdapter fileDialogAdapter) {
		this.browser = fileDialogAdapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		browser.selected = ((FileEntry) browser.entries.get(id)).name;
		if (browser.listener != null) {
			FileSelectionCallback fileCallback = browser.listener;
			String selectedPath = browser.selected;

			MenuFileCallback menuFileCallback = (MenuFileCallback) fileCallback;
			menuFileCallback.activity.dismissDialog(4);

			String filePath = menuFileCallback.activity.fileAdapter.getPath()
					+ "/" + selectedPath;

			menuFileCallback.activity.dialogPrepared = 0;
			menuFileCallback.activity.handler
					.post(new ShowFileRunnable(menuFileCallback, filePath));
		}
	}
}
