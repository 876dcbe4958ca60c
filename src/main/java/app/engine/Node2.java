package app.engine;

/**
 * Scene-graph element. accept passes the node to the matching Renderer draw method.
 */
public interface Node2
{
    Node2 copy();

    void accept(Renderer r);
}
