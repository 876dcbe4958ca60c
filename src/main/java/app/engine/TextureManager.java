/*
 * Tracks GL textures from two sources so they can be re-created later. Raw resources are keyed by
 * resource id, and bitmaps are keyed by their TextureRef with a retained ARGB_8888 copy. Uploads
 * scale bitmaps to power-of-two sizes and set linear filtering. reloadAll generates fresh names
 * for every tracked entry and writes them into the existing TextureRef objects. releaseAll deletes
 * all names and forgets every entry. Eight of the ten public methods are synchronized on the
 * manager.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {

	/**
	 * Maps resource id to TextureRef; these entries get a GL name only in reloadAll.
	 */
	private Map resourceTextures;
	/**
	 * Maps TextureRef to its retained bitmap so the texture can be uploaded again. TextureRef does
	 * not override equals, so keys compare by identity.
	 */
	private Map bitmapTextures;

	public TextureManager() {
		this.resourceTextures = new HashMap();
		bitmapTextures = new HashMap();
	}

	private void uploadTexture(Bitmap bitmap, TextureRef tref) {
		// Bind texture to texturename
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, tref.id);

		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

		// setting up texture filters
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
	}

	/**
	 * Smallest power of two that is at least num: 100 gives 128, 64 stays 64, and 0 or 1 give 1.
	 */
	private int nextPowerOfTwo(int num) {
		int i = 1;
		while (i < num) {
			i <<= 1; // double i
		}
		return i;
	}

	/**
	 * The same id always returns the same object; a new entry keeps id 0 until reloadAll generates
	 * a name.
	 */
	public synchronized TextureRef getResourceTexture(int id) {
		if (resourceTextures.containsKey(id)) {
			return (TextureRef) resourceTextures.get(id);
		} else {
			TextureRef newTxRef = new TextureRef(0, id);
			resourceTextures.put(id, newTxRef);
			return newTxRef;
		}
	}

	public synchronized TextureRef addBitmap(Bitmap bitmap) {
		// Each call adds a new entry, even for a bitmap already added.
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		TextureRef tr = new TextureRef(0, copy);

		bitmapTextures.put(tr, copy);
		return tr;
	}

	public synchronized Sprite loadResourceTexture(int resourceId, Context ctx) {
		// fetch bitmap
		InputStream is = ctx.getResources().openRawResource(resourceId);
		Bitmap textureBitmap = null;
		try {
			textureBitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e("TRON_TEXTURE", e.getMessage());
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// cant do nothing anyways
			}
		}
		// If decoding fails, no texture is made and null is returned.
		if (textureBitmap == null)
			return null;
		// The decoded image is tracked as a bitmap texture, not under resourceId.
		return uploadBitmapTexture(textureBitmap);
	}

	public synchronized void clear() {
		resourceTextures.clear();
		bitmapTextures.clear();
	}
	
	/**
	 * Entries are matched by id, so every ref sharing that id is removed, e.g. several still at 0.
	 * The resource map is searched only when no bitmap entry matched, and any exception is
	 * swallowed.
	 */
	public synchronized void deleteTexture(TextureRef tref) {
		try {
			Iterator i = bitmapTextures.entrySet().iterator();
			boolean found = false;

			while(i.hasNext()) { 
				Map.Entry me = (Map.Entry)i.next();
				TextureRef candidate = (TextureRef)me.getKey();
				if (candidate.id == tref.id) {

					i.remove();
					found = true;
				}
			}
			if (!found) {
				i = resourceTextures.entrySet().iterator();
				while(i.hasNext()) { 
					Map.Entry me = (Map.Entry)i.next();
					TextureRef candidate = (TextureRef)me.getValue();
					if (candidate.id == tref.id) {
						i.remove();
					}
				}
				
				
			}
			GLES10.glDeleteTextures(1, new int[] {

			tref.id }, 0);
		} catch (Exception e) {
		}
	}
	/**
	 * Holders of the existing TextureRef objects see the new ids, because the names are written
	 * into those objects.
	 */
	public synchronized void reloadAll(GL10 gl, Context ctx) {
		int[] textures = new int[1];

		Iterator i = resourceTextures.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();

			int resourceId = (Integer) pair.getKey();
			TextureRef tref = (TextureRef) pair.getValue();

			// fetch bitmap
			InputStream is = ctx.getResources().openRawResource(resourceId);
			Bitmap textureBitmap = null;
			try {
				textureBitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				Log.e("TRON_TEXTURE", e.getMessage());
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					// cant do nothing anyways
				}
			}

			GLES10.glGenTextures(1, textures, 0);

			tref.id = textures[0];

			// A resource that does not decode keeps its fresh name with nothing uploaded.
			if (textureBitmap != null) {
				uploadTexture(textureBitmap, tref);
				// Resource bitmaps can be decoded again, so they are recycled; the stored bitmap
				// copies below are kept for the next reload.
				textureBitmap.recycle();
			}

		}

		i = bitmapTextures.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();
			TextureRef tref = (TextureRef) pair.getKey();
			Bitmap bitmap = (Bitmap) pair.getValue();

			if (bitmap != null) {
				GLES10.glGenTextures(1, textures, 0);
				tref.id = textures[0];
				uploadTexture(bitmap, tref);
			}
		}
	}

	public TextureRef findTexture(int textureId) {
		return (TextureRef) resourceTextures.get(textureId);
	}

	/**
	 * Registers the bitmap without uploading it, so the ref's id stays 0 until reloadAll. The
	 * sprite keeps the original size, e.g. 100x60 over a 128x64 texture.
	 */
	public Sprite createScaledTexture(Bitmap bitmap) {
		int nw = nextPowerOfTwo(bitmap.getWidth());
		int nh = nextPowerOfTwo(bitmap.getHeight());

		Bitmap processedBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);

		TextureRef tr = addBitmap(processedBitmap);
		return new Sprite(bitmap.getWidth(), bitmap.getHeight(), tr);
	}

	public synchronized void releaseAll() {
		Iterator i = resourceTextures.entrySet().iterator();
		Iterator i2 = bitmapTextures.entrySet().iterator();

		int[] texturesToRemove = new int[resourceTextures.size()];
		int j = 0;

		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();
			TextureRef tr = (TextureRef) pair.getValue();
			texturesToRemove[j] = tr.id;
			j++;
		}
		// glDeleteTextures ignores name 0, which covers entries never given a name.
		GLES10.glDeleteTextures(texturesToRemove.length, texturesToRemove, 0);
		texturesToRemove = new int[bitmapTextures.size()];
		j = 0;

		while (i2.hasNext()) {
			Map.Entry pair = (Map.Entry) i2.next();
			TextureRef tr = (TextureRef) pair.getKey();
			texturesToRemove[j] = tr.id;
			j++;
		}
		GLES10.glDeleteTextures(texturesToRemove.length, texturesToRemove, 0);

		// The TextureRef objects keep their old ids after the maps are cleared.
		clear();

	}

	public synchronized Sprite uploadBitmapTexture(Bitmap bitmap) {
		int[] textures = new int[1];

		int nw = nextPowerOfTwo(bitmap.getWidth());
		int nh = nextPowerOfTwo(bitmap.getHeight());

		Bitmap processedBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh,
				true);

		TextureRef tr = addBitmap(processedBitmap);
		GLES10.glGenTextures(1, textures, 0);
		tr.id = textures[0];

		// Uploads the stored ARGB_8888 copy of the scaled bitmap.
		uploadTexture(tr.bitmap, tr);

		return new Sprite(bitmap.getWidth(), bitmap.getHeight(), tr);
	}
  
}
