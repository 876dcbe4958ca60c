/*
 * Row click handler for PlayerListAdapter that moves the single check mark to the clicked row
 * after unchecking every row that currently has a bound view.
 */
package com.tortatec.game;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

class MenuItemClickListener implements View.OnClickListener {
	final PlayerListAdapter adapter;
	
	MenuItemClickListener(	PlayerListAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		// Row views carry their list position as id, set in getView; ids above maxSelectable are
		// ignored, so locked rows cannot be chosen.
		int index = v.getId();
		if(index > adapter.maxSelectable)return;
		adapter.selectedIndex = index;
		for(ListItem i : (ArrayList<ListItem>) adapter.items){
			if(i.view==null)continue;
			ImageView imgCheck = (ImageView) i.view.findViewById(R.id.imgChecked);
			//clear all previous checks
			imgCheck.setVisibility(ImageView.INVISIBLE);
			i.checked = false;
		}
		((ListItem) adapter.items.get(adapter.selectedIndex)).checked = true;
		//now set visibility for current selected item
		ImageView imgCheck = (ImageView) v.findViewById(R.id.imgChecked);
		imgCheck.setVisibility(ImageView.VISIBLE);
		imgCheck.setImageResource(R.drawable.check_checked);
	}

}
