/*
 * Mutable handle holding a GL texture name and an optional bitmap; TextureManager rewrites the
 * name in place.
 */
package app.engine;

import android.graphics.Bitmap;

public class TextureRef {
	public int id = 0;
	public Bitmap bitmap = null;

	public TextureRef() {
	}

	public TextureRef(int id, int resId) {
		this.id = id;
	}

	public TextureRef(int id, Bitmap bitmap) {
		this.id = id;
		this.bitmap = bitmap;
	}
}
