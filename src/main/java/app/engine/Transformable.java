/*
 * Interface for objects that take a position and a target and apply their transform to a GL10
 * context.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL10;

public interface Transformable
{
    void setPosition(float x, float y, float z);

    void applyTransform(GL10 gl);

    void setTarget(float x, float y, float z);
}
