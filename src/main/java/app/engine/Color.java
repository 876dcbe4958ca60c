/*
 * Mutable RGBA color with float components; it defaults to opaque white, and alpha defaults to 1
 * when only RGB is given.
 */
package app.engine;

public class Color {
	public float red, green, blue, alpha;

	public Color() {
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
	}

	public Color(float r, float g, float b) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = 1.0f;
	}

	public Color(float r, float g, float b, float a) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;
	}

	public void set(float r, float g, float b, float a) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;

	}

}
