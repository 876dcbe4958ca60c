/*
 * Static helpers: filing a keyframe into a set as a position key, and reading an integer XML
 * attribute.
 */
package app.util;

import org.w3c.dom.NamedNodeMap;

import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

public class KeyframeUtils {

	/**
	 * Adds key as a position key and returns a fresh key with n values for the caller to fill.
	 */
	public static Keyframe addKeyframe(KeyframeSet set, Keyframe key, int n) {
		set.addPosition(key);
		return new Keyframe(n);
	}

	/**
	 * An absent attribute makes getNamedItem return null, which throws NullPointerException here.
	 */
	public static int getIntAttribute(NamedNodeMap attrs, String name) {
		return Integer.parseInt(attrs.getNamedItem(name).getNodeValue());
	}
}
