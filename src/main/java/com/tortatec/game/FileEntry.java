/*
 * One file-list row: a name and whether it names a directory.
 */
package com.tortatec.game;

public class FileEntry {
	public boolean directory;
	public String name;

	public FileEntry(FileListAdapter fileListAdapter, String name, boolean directory) {
		this.name = name;
		this.directory = directory;
	}
}
