/*
 * Row model for PlayerListAdapter: title, subtitle, checked flag and the view the row was last
 * bound to.
 */
package com.tortatec.game;

import android.view.View;

class ListItem {
	public ListItem(PlayerListAdapter adapter,String titleParam) {
		title = titleParam;
		subtitle = "";
	}

	public View view;
	public String title;
	public String subtitle;
	public boolean checked;
}
