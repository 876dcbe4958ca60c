/*
 * Callback that receives the id of the chosen menu entry.
 */
package com.tortatec.game;

public interface MenuActionListener {
	public void onAction(int entryId);
}
