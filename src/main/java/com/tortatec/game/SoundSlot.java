/*
 * Per-slot sound and stream ids, where -1 means not yet loaded or played.
 */
package com.tortatec.game;

class SoundSlot {

	public SoundSlot() {
		soundId = -1;
		streamId = -1;
	}

	public int soundId;
	public int streamId;
}
