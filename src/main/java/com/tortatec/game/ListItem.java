package com.tortatec.game;

import android.view.View;

/**
 * Row model for LevelListAdapter; view holds the row view last bound in getView.
 */
class ListItem {
	public ListItem(LevelListAdapter adapter,String titleParam) {
		title = titleParam;
		subtitle = "";
	}

	public View view;
	public String title;
	public String subtitle;
	public boolean checked;
}
