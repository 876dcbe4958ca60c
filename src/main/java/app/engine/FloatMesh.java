/*
 * Packs mesh data into direct, native-order NIO buffers, each rewound to position 0 once filled.
 * The list and array constructors build the same buffers from different sources. Normals and
 * texture coordinates stay null unless given, and hasNormals and hasTexCoords record which ones
 * exist. accept hands the mesh to the Renderer, which reads the buffers through the getters, and
 * copy makes a second node over the very same buffers.
 */
package app.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Scene node holding direct buffers in native byte order: vertices and indices always, normals and
 * texture coordinates only when given. Renderer.drawMesh reads them.
 */
public class FloatMesh extends TransformNode
{
    /**
     * Set by a constructor only together with texture coordinates, or at any time through
     * setMaterial; otherwise null.
     */
    private TextureRef material;
    private FloatBuffer texCoords;
    /**
     * True exactly when texCoords holds a buffer, since each constructor sets both together and
     * copy carries both over.
     */
    private boolean hasTexCoords;
    private FloatBuffer vertices;
    private ShortBuffer indices;
    private FloatBuffer normals;
    private boolean hasNormals;

    @Override
    public Renderable copy()
    {
        // The copy shares the same buffer and material objects, so a position change on one buffer
        // is seen by both meshes.
        FloatMesh copy = new FloatMesh();
        copy.material = material;
        copy.texCoords = texCoords;
        copy.vertices = vertices;
        copy.normals = normals;
        copy.indices = indices;
        copy.hasTexCoords = hasTexCoords;
        copy.hasNormals = hasNormals;
        // Of the inherited node state only the name is carried over; everything else is as a
        // freshly constructed FloatMesh has it.
        copy.setName(getName());

        return copy;
    }

    /**
     * Leaves every buffer null and both flags false; copy fills all fields right after calling it.
     */
    protected FloatMesh()
    {

    }


    /**
     * Vertices, normals and texCoords must hold Float and indices must hold Short. A null element
     * fails when unboxed. Vertices and indices must not be null. The material is kept only when
     * texCoords is non-null.
     */
    public FloatMesh(ArrayList vertices, ArrayList indices, ArrayList normals, ArrayList texCoords, TextureRef material)
    {
        if (texCoords != null)
        {
            this.material = material;
            // Four bytes per float, so 6 coordinates take 24 bytes. The position is reset to 0
            // after filling so GL reads from the first element.
            ByteBuffer coordBuffer = ByteBuffer.allocateDirect(texCoords.size() * 4);
            coordBuffer.order(ByteOrder.nativeOrder());
            this.texCoords = coordBuffer.asFloatBuffer();
            for (float val : (ArrayList<Float>) texCoords)
            {
                this.texCoords.put(val);
            }
            ((Buffer) this.texCoords).position(0);
            this.hasTexCoords = true;
        }
        else
        {
            hasTexCoords = false;
        }
        // Same fill-and-rewind steps as for texture coordinates: a triangle's 9 floats take a
        // 36-byte buffer holding 9 elements.
        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.size() * 4);
        vertexBuffer.order(ByteOrder.nativeOrder());
        this.vertices = vertexBuffer.asFloatBuffer();
        for (float val : (ArrayList<Float>) vertices)
        {
            this.vertices.put(val);
        }
        ((Buffer) this.vertices).position(0);

        // Two bytes per short index. The draw count is this buffer's capacity, so the size should
        // be a multiple of 3.
        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indices.size() * 2);
        indexBuffer.order(ByteOrder.nativeOrder());
        this.indices = indexBuffer.asShortBuffer();
        for (short val : (ArrayList<Short>) indices)
        {
            this.indices.put(val);
        }
        ((Buffer) this.indices).position(0);

        // Normals are optional independently of texture coordinates; ObjectLoader passes three
        // floats per vertex, matching the vertex buffer element for element.
        if (normals != null)
        {
            ByteBuffer normalBuffer = ByteBuffer.allocateDirect(normals.size() * 4);
            normalBuffer.order(ByteOrder.nativeOrder());
            this.normals = normalBuffer.asFloatBuffer();
            for (float val : (ArrayList<Float>) normals)
            {
                this.normals.put(val);
            }
            ((Buffer) this.normals).position(0);
            hasNormals = true;
        }
        else
        {
            hasNormals = false;
        }
    }

    /**
     * Same layout as the list constructor, built from arrays. vertArray and indiceShortArray must
     * not be null.
     */
    public FloatMesh(float[] vertArray, short[] indiceShortArray, float[] normalArray, float[] texArray, TextureRef material)
    {
        if (texArray != null)
        {
            this.material = material;
            ByteBuffer wtbb = ByteBuffer.allocateDirect(texArray.length * 4);
            wtbb.order(ByteOrder.nativeOrder());
            texCoords = wtbb.asFloatBuffer();
            // A bulk put leaves the position at the array's length, hence the rewind below, called
            // through Buffer because FloatBuffer overrides position(int) with a FloatBuffer return
            // only from Java 9.
            texCoords.put(texArray);
            ((Buffer) texCoords).position(0);
            hasTexCoords = true;
        }
        else
        {
            hasTexCoords = false;
        }

        if (normalArray != null)
        {
            ByteBuffer normalBuffer = ByteBuffer.allocateDirect(normalArray.length * 4);
            normalBuffer.order(ByteOrder.nativeOrder());
            normals = normalBuffer.asFloatBuffer();
            normals.put(normalArray);
            ((Buffer) normals).position(0);
            hasNormals = true;
        }
        else
        {
            hasNormals = false;
        }

        ByteBuffer vbb = ByteBuffer.allocateDirect(vertArray.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asFloatBuffer();
        vertices.put(vertArray);
        ((Buffer) vertices).position(0);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indiceShortArray.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indices = ibb.asShortBuffer();
        indices.put(indiceShortArray);
        ((Buffer) indices).position(0);

    }

    /**
     * Unlike the constructors, stores the material whether or not texture coordinates exist.
     */
    public void setMaterial(TextureRef material)
    {
        this.material = material;
    }

    @Override
    public void accept(Renderer r)
    {
        r.drawMesh(this);
    }

    /**
     * Returns the stored buffer itself, shared with copies; a relative get advances its position
     * for every later reader.
     */
    public ShortBuffer getIndices()
    {
        return indices;
    }

    public FloatBuffer getNormals()
    {
        return normals;
    }

    public FloatBuffer getTexCoords()
    {
        return texCoords;
    }

    public TextureRef getMaterial()
    {
        return material;
    }

    public FloatBuffer getVertices()
    {
        return vertices;
    }

    /**
     * False whenever no normals were passed, and getNormals then returns null.
     */
    public boolean hasNormals()
    {
        return hasNormals;
    }

    public boolean hasTexCoords()
    {
        return hasTexCoords;
    }

}
