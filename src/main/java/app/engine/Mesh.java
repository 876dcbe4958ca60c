package app.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Mesh extends TransformNode {

	@Override
	public Renderable copy() {
		Mesh mesh = new Mesh();
		// Buffers and texture are shared, not duplicated; transform state is not carried over.
		mesh.texture  = this.texture;
		mesh.colors  = this.colors;
		mesh.vertices  = this.vertices;
		mesh.normals  = this.normals;
		mesh.indices  = this.indices;
		mesh.usesIndices  = this.usesIndices;
		mesh.dirty2  = this.dirty2;
		mesh.setName(this.getName());
		return mesh;
	}

	private IntBuffer normals;
	private IntBuffer colors;
	private IntBuffer vertices;
	private ShortBuffer indices;
	private TextureRef texture;
	private boolean usesIndices;
	private boolean dirty2;

	protected Mesh() {
	}

	public Mesh(int[] vertices, short[] indices, int[] colors, TextureRef tex) {
		this.texture = tex;

		// 4 bytes per int, e.g. 12 color values take 48 bytes; every buffer uses native order for
		// GL.
		ByteBuffer cb = ByteBuffer.allocateDirect(colors.length * 4);
		cb.order(ByteOrder.nativeOrder());
		this.colors = cb.asIntBuffer();
		this.colors.put(colors);
		// Rewind after filling so readers start at element 0.
		this.colors.position(0);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.vertices = vbb.asIntBuffer();
		this.vertices.put(vertices);
		this.vertices.position(0);
		// 2 bytes per short index.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		this.indices = ibb.asShortBuffer();
		this.indices.put(indices);
		this.indices.position(0);
		this.usesIndices = true;
		this.dirty2 = false;
	}

	@Override
	public void accept(Renderer r) {
		r.drawTextured(this);
		
	}

	public ShortBuffer getIndices() {
		return indices;
	}

	/**
	 * Neither constructor sets normals, so this returns null.
	 */
	public IntBuffer getNormals() {
		return normals;
	}

	public IntBuffer getColors() {
		return colors;
	}

	public TextureRef getTexture() {
		return texture;
	}

	public IntBuffer getVertices() {
		return vertices;
	}

	public boolean isDirty2() {
		return dirty2;
	}

	public boolean usesIndices() {
		return usesIndices;
	}

}
