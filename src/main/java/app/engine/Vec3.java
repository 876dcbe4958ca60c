/*
 * Mutable three-component float vector. dot returns the scalar product, subtract returns a new
 * vector a − b, and set overwrites this vector in place.
 */
package app.engine;

public class Vec3
{
    public float x, y, z;

    public Vec3()
    {
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
    }

    public Vec3(float x, float y, float z)
    {

        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static float dot(Vec3 a, Vec3 b)
    {
        return (a.x * b.x + a.y * b.y + a.z * b.z);
    }

    public static Vec3 subtract(Vec3 a, Vec3 b)
    {
        return new Vec3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
