/*
 * Marker type with no members; FileDialogItemListener casts it to MenuFileCallback to use it.
 */
package com.tortatec.game;

public interface FileSelectionCallback {
}
