/*
 * Supplies level rows to an Android list. items holds ListItem rows in the order they were added,
 * getView inflates or reuses a row layout and fills it, and selectedIndex picks the one row drawn
 * with a check mark. Each bound row remembers its view, which lets MenuItemClickListener clear
 * check marks across rows.
 */
package com.tortatec.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for level rows. Rows past maxSelectable show grey, and MenuItemClickListener ignores
 * clicks on them.
 */
public class PlayerListAdapter extends BaseAdapter {
	private Context context;
	private Typeface typeface;
	int selectedIndex;
	int maxSelectable;
	/**
	 * Raw list of ListItem objects; readers cast each element.
	 */
	ArrayList items;

	public PlayerListAdapter(Context context) {

		this.context = context;
		items = new ArrayList();
		// The typeface is loaded once here and shared by every row title.
		typeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/babind.ttf");
	}

	public int getSelectedIndex() {

		return selectedIndex;
	}

	public void setMaxSelectable(int maxSelectableParam) {
		maxSelectable = maxSelectableParam;
	}

	public void addItem(String title, String string) {
		ListItem listItem = new ListItem(this, title);
		listItem.subtitle = string;
		items.add(listItem);
	}

	public void setSelectedIndex(int levelIndex) {
		selectedIndex = levelIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Only a freshly inflated row gets a click listener; a recycled convertView keeps the one
		// it was given when it was inflated.
		if (convertView == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(context);

			v = vi.inflate(R.layout.listitem, parent, false);
			// set click event for view
			v.setOnClickListener(new MenuItemClickListener(this));
		} else {
			v = convertView;
		}

		ListItem listItem = (ListItem) items.get(position);
		// The item keeps the view it was last drawn into; with recycling, more than one item can
		// point at the same view.
		listItem.view = v;
		// do the actual setting on each of the TextView's from the content
		// model object
		TextView tvSubTitle = (TextView) v.findViewById(R.id.itemSmallText);
		tvSubTitle.setText(listItem.subtitle);
		TextView tvTitle = (TextView) v.findViewById(R.id.itemText);
		tvTitle.setTypeface(typeface);
		tvTitle.setTextSize(25f);
		tvTitle.setText(listItem.title);
		// The position becomes the view id, which MenuItemClickListener reads as the row index.
		v.setId(position);
		tvTitle.setTextColor(position <= maxSelectable ? Color.WHITE
				: 0xFF999999);
		ImageView imgCheck = (ImageView) v.findViewById(R.id.imgChecked);
		if (position == selectedIndex) {
			imgCheck.setImageResource(R.drawable.check_checked);
			imgCheck.setVisibility(View.VISIBLE);
		} else {
			imgCheck.setVisibility(View.INVISIBLE);
		}
		return v;
	}

}
