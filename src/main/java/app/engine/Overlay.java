/*
 * Contract for anything that issues its own drawing calls on a GL10 context.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL10;

public interface Overlay
{
    void draw(GL10 gl);
}
