/*
 * Mutable two-component float vector; the no-argument constructor starts at zero.
 */
package app.engine;

public class Vec2
{
    public float x, y;

    public Vec2()
    {
        this.x = 0f;
        this.y = 0f;
    }

    public Vec2(float x, float y)
    {

        this.x = x;
        this.y = y;
    }

}
