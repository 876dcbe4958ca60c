/*
 * Wraps one SoundPool on the music stream with a fixed array of slots. loadSound stores a slot's
 * sound id, each play call stores the new stream id, and setVolume and stopAll act on those stream
 * ids.
 */
package com.tortatec.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

	private SoundPool soundPool;
	private Context context;
	private SoundSlot[] slots;

	public SoundPlayer(int maxStreams, Context context, int numSounds) {
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		this.context = context;
		slots = new SoundSlot[numSounds];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new SoundSlot();
		}
	}

	public void release() {
		soundPool.release();
	}

	public void setVolume(int soundIndex, float volume) {
		soundPool.setVolume(slots[soundIndex].streamId, volume, volume);
	}

	public void loadSound(int slot, int res) {
		slots[slot].soundId = soundPool.load(context, res, 0);
	}

	public void playLooped(int slot, int loop, int priority) {
		// Each play overwrites the slot's stream id, so only the newest stream of a slot can be
		// stopped or have its volume changed. A loop value of -1 repeats forever.
		slots[slot].streamId = soundPool.play(slots[slot].soundId, 1, 1,
				priority, loop, 1);
	}

	public void stopAll() {
		for (int i = 0; i < slots.length; i++) {
			soundPool.stop(slots[i].streamId);
		}
	}

	public void playOnce(int slot, int loop) {
		slots[slot].streamId = soundPool.play(slots[slot].soundId, 1, 1, 0,
				loop, 1);
	}

}
