/*
 * Holds one screen-space quad that SceneRenderer draws: a 16.16 fixed-point vertex buffer plus
 * position, pivot, scale, rotation, color, texture and flags. The static density converts every
 * sprite from density-independent units to pixels and is set by SceneRenderer. Setters only store
 * values, and the scaled, rotated and blended flags decide whether the renderer uses them, so
 * setScale or setRotation shows no effect until the matching flag is set. SceneRenderer sets
 * active in addSprite and removeSprite.
 */
package app.engine;

import app.engine.scene.AnimationTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class Sprite implements AnimationTarget {

	public static float density = 1.0f;
	public static float inverseDensity = 1.0f;
	
	/**
	 * Four corners of three GL_FIXED values each, ordered bottom-left, bottom-right, top-right,
	 * top-left to match the renderer's shared index and texture buffers.
	 */
	public IntBuffer vertices;
	/**
	 * Pivot in sprite units; spriteAt subtracts it from the position to find the quad's corner.
	 */
	public float originX;
	public float originY;
	private float posX;
	private float posY;
	private float posZ;
	private int width;
	private int height;

	private boolean visible;
	private TextureRef texture;
	private Color color;
	private Vec3 axis;
	private float scaleX;
	private float scaleY;
	private float rotation;

	private boolean rotated;
	private boolean scaled;
	private boolean blended;
	private boolean active;

	private int layer;
	private Updatable clickListener;

	/**
	 * Does nothing when no listener has been set.
	 */
	public void performClick() {

		if (clickListener != null)
			clickListener.onClick();
	}

	/**
	 * Keeps fractions and sets z to 0, whereas setPosition truncates: 10.7 becomes 10.0 there.
	 */
	public void setPosition2d(float x, float y) {

		posX = x;
		posY = y;
		posZ = 0;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		posX = (int) x;
		posY = (int) y;
		posZ = (int) z;
	}

	@Override
	public void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
	}

	@Override
	public void setRotation(float angle, float x, float y, float z) {
		rotation = angle;
		axis.x = x;
		axis.y = y;
		axis.z = z;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {

		color.red = r;
		color.green = g;
		color.blue = b;
		color.alpha = a;
	}

	/**
	 * 48 bytes hold twelve ints; a shift by 16 turns whole pixels into 16.16 fixed point, so width
	 * 64 becomes 64.0. The pivot starts at the bottom-left corner.
	 */
	public Sprite(int width, int height, TextureRef texture) {
		
		 this.texture = texture;
		 visible = true;
		 ByteBuffer byteBuffer =
		 ByteBuffer.allocateDirect(4 * 3 * 4);
		 byteBuffer.order(ByteOrder.nativeOrder());
		 this.vertices = byteBuffer.asIntBuffer();
		       
		 this.vertices.put(0); // bottom left
		 this.vertices.put(0);
		 this.vertices.put(0);
		 
		 this.vertices.put(width<<16); // bottom right
		 this.vertices.put(0);
		 this.vertices.put(0);
		 
		 this.vertices.put(width<<16); // top right
		 this.vertices.put(height<<16);
		 this.vertices.put(0);
		 
		 this.vertices.put(0); // top left
		 this.vertices.put(height<<16);
		 this.vertices.put(0);
		 
		 this.vertices.position(0);

		this.width = width;
		this.height = height;
		
		/*To set origin, use setPivot*/
		
		axis = new Vec3();   // use default axis
		rotated = false;
		scaled = false;
		blended = false;
		color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		axis.set(0, 0, 1);
		scaleX = scaleY = 1.0f;
		rotation = 0.0f;
		layer = -1;
		// Becomes true only when the sprite is added to a SceneRenderer.
		active = false;
	}

	public void setLayer(int layer) {

		this.layer = layer;
	}

	public void setActive(boolean active) {

		this.active = active;
	}

	public int getHeight() {

		return height;
	}

	public void setRotated(boolean rotated) {

		this.rotated = rotated;
	}

	public void setScaled(boolean scaled) {

		this.scaled = scaled;
	}

	public void setVisible(boolean visible) {

		this.visible = visible;
	}

	/**
	 * Moves the quad so the pivot sits at the local origin: for a 64×32 sprite with pivot (32,
	 * 16), x runs from -32 to 32 and y from -16 to 16, so rotation turns it about its center.
	 */
	public void setPivot(int x, int y) {

		originX = x;
		originY = y;

		this.vertices.put(0, (-x)<<16); // bottom left
		this.vertices.put(1, (-y)<<16);
		this.vertices.put(2,0);
		this.vertices.put(3, (width-x)<<16); // bottom right
		this.vertices.put(4, (-y)<<16);
		this.vertices.put(5,0);
		this.vertices.put(6, (width-x)<<16); // top right
		this.vertices.put(7, (height-y)<<16);
		this.vertices.put(8,0);
		this.vertices.put(9, (-x)<<16); // top left
		this.vertices.put(10, (height-y)<<16);
		this.vertices.put(11,0);
		
		this.vertices.position(0);
	}

	public void setClickListener(Updatable listener) {

		this.clickListener = listener;
	}

	public void setBlended(boolean blended) {
		this.blended = blended;
	}

	public float getX() {

		return posX;
	}

	public float getY() {

		return posY;
	}

	public float getZ() {

		return posZ;
	}

	public boolean isRotated() {

		return rotated;
	}

	public float getRotation() {

		return rotation;
	}

	public Vec3 getAxis() {

		return axis;
	}

	public float getScaleX() {

		return scaleX;
	}

	public float getScaleY() {

		return scaleY;
	}

	public boolean isBlended() {

		return blended;
	}

	public boolean isScaled() {

		return scaled;
	}

	public boolean isVisible() {

		return visible;
	}

	public int getLayer() {

		return layer;
	}

	public TextureRef getTexture() {

		return texture;
	}

	public int getWidth() {
		return width;
	}

	public boolean isActive() {
		return active;
	}

	public Color getColor() {
		return this.color;
	}
}
