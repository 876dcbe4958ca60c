/*
 * FloatMesh's copy returns a new node sharing its buffers rather than duplicating them.
 */
package app.engine;

/**
 * Scene-graph element. accept passes the node to the matching Renderer draw method.
 */
public interface Renderable
{
    Renderable copy();

    void accept(Renderer r);
}
