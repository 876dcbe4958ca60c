/*
 * Holds a textured mesh's vertices, texture coordinates and indices in direct native-order
 * buffers, together with a texture reference. When visited, it hands itself to the Renderer's
 * textured draw path.
 */
package app.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Mesh extends TransformNode {

	@Override
	public Renderable copy() {
		// Buffers and the texture reference are shared with the original, not duplicated; only the
		// name is carried over from the node state.
		Mesh mesh = new Mesh();
		mesh.texture  = this.texture;
		mesh.texCoords  = this.texCoords;
		mesh.vertices  = this.vertices;
		mesh.normals  = this.normals;
		mesh.indices  = this.indices;
		mesh.hasTexCoords  = this.hasTexCoords;
		mesh.hasNormals  = this.hasNormals;
		mesh.setName(this.getName());
		return mesh;
	}

	private IntBuffer normals;
	private IntBuffer texCoords;
	private IntBuffer vertices;
	private ShortBuffer indices;
	private TextureRef texture;
	private boolean hasTexCoords;
	private boolean hasNormals;

	protected Mesh() {
	}

	/**
	 * Normals are left null and hasNormals is false, so getNormals returns null for meshes built
	 * here.
	 */
	public Mesh(int[] vertices, short[] indices, int[] texCoords, TextureRef tex) {
		this.texture = tex;

		// 4 bytes per int, e.g. 12 texture coordinates take 48 bytes; every buffer uses native
		// order for GL.
		ByteBuffer cb = ByteBuffer.allocateDirect(texCoords.length * 4);
		cb.order(ByteOrder.nativeOrder());
		this.texCoords = cb.asIntBuffer();
		this.texCoords.put(texCoords);
		// Rewinding after put makes reads start at the first element rather than at the end.
		this.texCoords.position(0);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.vertices = vbb.asIntBuffer();
		this.vertices.put(vertices);
		this.vertices.position(0);
		// Indices are shorts of 2 bytes each, e.g. 6 indices take 12 bytes.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		this.indices = ibb.asShortBuffer();
		this.indices.put(indices);
		this.indices.position(0);
		this.hasTexCoords = true;
		this.hasNormals = false;
	}

	@Override
	public void accept(Renderer r) {
		r.drawTextured(this);
		
	}

	public ShortBuffer getIndices() {
		return indices;
	}

	public IntBuffer getNormals() {
		return normals;
	}

	public IntBuffer getTexCoords() {
		return texCoords;
	}

	public TextureRef getTexture() {
		return texture;
	}

	public IntBuffer getVertices() {
		return vertices;
	}

	public boolean hasNormals() {
		return hasNormals;
	}

	public boolean hasTexCoords() {
		return hasTexCoords;
	}

}
