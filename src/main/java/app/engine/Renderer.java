/*
 * Draws a scene graph through OpenGL ES 1.x by visitor calls. Each node's accept calls one of the
 * draw methods, which applies the node's property map and matrix with queueState, issues the draw,
 * and undoes state with applyStates. While flushDepth is zero, nodes with property 5 go into a
 * queue instead, and they are drawn later when flush visits them with flushDepth raised. setGL
 * must be called before drawing; it also resets flushDepth, so each pass starts deferring again.
 */
package app.engine;

import java.util.AbstractList;
import java.util.LinkedList;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class Renderer
{
    private GL10 gl;
    /**
     * Nodes deferred by property 5, in visit order; clearQueue empties it without drawing, and
     * flush leaves it unchanged.
     */
    private LinkedList queue;
    /**
     * Above zero while inside flush. Only setGL sets it back to zero, so after a flush, later
     * draws in the same pass are not deferred.
     */
    private int flushDepth;

    public Renderer()
    {
        queue = new LinkedList();
    }

    /**
     * Runs after a node is drawn and resets the listed states. Lighting is set to the opposite of
     * the stored flag. It pops the matrix that queueState pushed for transformed nodes, so the two
     * calls must stay paired.
     */
    public void applyStates(TransformNode node)
    {
        // property 5 defers the node until flush()
        if (node.visible && (!node.getProperties().containsKey(5) || flushDepth != 0))
        {
            // Only keys 2, 3, 6 and 8 are reset here; colors (1 and 7) and culling (9) stay as the
            // node set them for the nodes drawn after it.
            for (Map.Entry<Integer, Object> prop : ((Map<Integer, Object>) node.getProperties()).entrySet())
            {
                switch (prop.getKey())
                {
                    case 2: // blend function
                        gl.glDisable(GL10.GL_BLEND);
                        break;
                    case 3: // depth test
                        // The reset values are fixed rather than the state before the node, so
                        // depth test ends enabled even if it was off before.
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                        break;
                    case 6: // depth write
                        gl.glDepthMask(true);
                        break;
                    case 8: // lighting
                        if ((boolean) prop.getValue() == false)
                            gl.glEnable(GL10.GL_LIGHTING);
                        else
                            gl.glDisable(GL10.GL_LIGHTING);

                        break;
                }
            }
        }
        // The pop runs whether or not the node is visible, matching queueState, which also pushes
        // for invisible nodes.
        if (node.transformEnabled)
        {
            gl.glPopMatrix();
        }
    }

    public void queueState(TransformNode node)
    {
        // Invisible nodes skip both deferral and their properties but still get their matrix
        // applied, so a group's children draw under it.
        if (node.visible == true)
        {
            if ((node.getProperties().containsKey(5)) && (flushDepth == 0))
            {
                // A node is deferred only on its first visit; inside flush, flushDepth is nonzero,
                // so the same node falls through and is drawn.
                queue.add(node);
                // The node's matrix is pushed when flush draws it.
                return;
            } else
            {
                for (Map.Entry<Integer, Object> prop : ((Map<Integer, Object>) node.getProperties()).entrySet())
                {

                    switch (prop.getKey())
                    {
                        case 1: // fixed-point color
                            // Four ints in 16.16 fixed point, as glColor4x takes them.
                            int[] colorFixedArray = (int[]) prop.getValue();
                            gl.glColor4x(colorFixedArray[0], colorFixedArray[1], colorFixedArray[2], colorFixedArray[3]);
                            break;

                        case 2: // blend function
                            // Two ints giving the source and destination factors for glBlendFunc.
                            int[] blendFuncArray = (int[]) prop.getValue();
                            gl.glEnable(GL10.GL_BLEND);
                            gl.glBlendFunc(blendFuncArray[0], blendFuncArray[1]);
                            break;

                        case 3: // depth test
                            if ((boolean) prop.getValue())
                                gl.glEnable(GL10.GL_DEPTH_TEST);
                            else
                                gl.glDisable(GL10.GL_DEPTH_TEST);

                            break;

                        case 6: // depth write
                            if ((boolean) prop.getValue())
                                gl.glDepthMask(true);
                            else
                                gl.glDepthMask(false);

                            break;

                        case 7: // float color
                            float[] colorFloatArray = (float[]) prop.getValue();
                            gl.glColor4f(colorFloatArray[0], colorFloatArray[1], colorFloatArray[2], colorFloatArray[3]);
                            break;

                        case 8: // lighting
                            if ((boolean) prop.getValue())
                                gl.glEnable(GL10.GL_LIGHTING);
                            else
                                gl.glDisable(GL10.GL_LIGHTING);

                            break;

                        case 9: // face culling
                            if ((boolean) prop.getValue())
                                gl.glEnable(GL10.GL_CULL_FACE);
                            else
                                gl.glDisable(GL10.GL_CULL_FACE);

                            break;
                    }

                }
            }
        }
        // isRelative multiplies the node matrix onto its parent, and otherwise loads it as absolute
        // and discards the parent transform.
        if (node.transformEnabled == true)
        {
            // The matrix is recomputed only when the node reports it dirty.
            if(node.isDirty())
            {
                node.computeMatrix();
            }
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();
            if (node.isRelative())
            {
                gl.glMultMatrixf(node.getMatrix(), 0);
            } else
            {
                gl.glLoadMatrixf(node.getMatrix(), 0);
            }

        }
    }

    public void clearQueue()
    {
        queue.clear();
    }

    /**
     * Draws each visible particle as one triangle from the first three vertices of the node's
     * vertex buffer, each under its own pushed matrix.
     */
    public void drawInstanced(ParticleSystem node)
    {
        if (node.isEnabled() == false)
            return;

        queueState(node);
        // A deferred node is drawn by flush.
        if (node.visible && (node.getProperties().containsKey(5)) && (flushDepth == 0))
            return;

        Vec3 vec;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, node.vertexBuffer);
        for (Instance i : node.getParticles())
        {
            if (i.hidden == false)
            {
                gl.glPushMatrix();
                vec = i.position;
                // Translation, rotation and scaling are applied in that order, so each particle's
                // triangle is scaled and rotated about its own origin and then moved to its
                // position.
                gl.glTranslatef(vec.x, vec.y, vec.z);
                if (node.rotationEnabled)
                {
                    vec = i.axis;
                    gl.glRotatef(i.rotation, vec.x, vec.y, vec.z);
                }

                if (node.scalingEnabled)
                {
                    vec = i.scale;
                    gl.glScalef(vec.x, vec.y, vec.z);
                }

                // The particle's color replaces any node color set by queueState.
                Color color = i.color;
                gl.glColor4f(color.red, color.green, color.blue, color.alpha);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
                gl.glPopMatrix();
            }
        }
        applyStates(node);
    }

    public void drawTextured(Mesh node)
    {
        if (node.isEnabled() == false)
            return;

        queueState(node);
        // A deferred node is drawn by flush.
        if (node.visible && (node.getProperties().containsKey(5)) && (flushDepth == 0))
            return;

        // Texture coordinates and normals are bound only when present, and their client states are
        // turned off again after drawing; the vertex array stays enabled.
        if (node.hasTexCoords() == true)
        {

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // GL_FIXED buffers: the mesh supplies 16.16 fixed-point data, with two texture
            // coordinates per vertex.
            gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, node.getTexCoords());
            gl.glBindTexture(GL10.GL_TEXTURE_2D, node.getTexture().id);
        }

        if (node.hasNormals() == true)
        {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL10.GL_FIXED, 0, node.getNormals());
        }

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, node.getVertices());
        // The index count is the capacity of the index buffer, so that buffer must hold exactly
        // the indices to draw.
        gl.glDrawElements(GL10.GL_TRIANGLES, node.getIndices().capacity(), GL10.GL_UNSIGNED_SHORT, node.getIndices());

        if (node.hasTexCoords() == true)
        {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        if (node.hasNormals())
        {
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        }
        applyStates(node);
    }

    /**
     * Follows the same steps as drawTextured, but with float buffers and the texture id taken from
     * getMaterial.
     */
    public void drawMesh(FloatMesh node)
    {
        if (node.isEnabled() == false)
            return;

        queueState(node);
        // A deferred node is drawn by flush.
        if (node.visible && (node.getProperties().containsKey(5)) && (flushDepth == 0))
            return;

        if (node.hasTexCoords() == true)
        {

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, node.getTexCoords());
            gl.glBindTexture(GL10.GL_TEXTURE_2D, node.getMaterial().id);
        }

        if (node.hasNormals() == true)
        {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, node.getNormals());
        }

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, node.getVertices());
        gl.glDrawElements(GL10.GL_TRIANGLES, node.getIndices().capacity(), GL10.GL_UNSIGNED_SHORT, node.getIndices());

        if (node.hasTexCoords() == true)
        {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        if (node.hasNormals())
        {
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        }
        applyStates(node);
    }

    /**
     * When isEnabled is false, the node, its state and its children are all skipped.
     */
    public void drawGroup(NodeGroup node)
    {
        if (node.isEnabled() == false)
            return;

        queueState(node);
        if (node.visible && (node.getProperties().containsKey(5))
                && (flushDepth == 0))
        {
            return;
        }

        // Children are drawn inside this group's matrix and state, and a deferred group takes its
        // whole subtree into the flush.
        for (Renderable child : (AbstractList<Renderable>) node.getChildren())
        {
            child.accept(this);
        }
        applyStates(node);
    }

    void setGL(GL10 gl)
    {
        this.gl = gl;
        flushDepth = 0;

    }

    /**
     * Draws the queued nodes with flushDepth raised so they are no longer deferred; relative
     * matrices then multiply onto whatever modelview is current when flush runs.
     */
    public void flush()
    {
        flushDepth++;
        for (Renderable queued : (LinkedList<Renderable>) queue)
        {
            queued.accept(this);
        }
    }
}
