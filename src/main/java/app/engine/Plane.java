package app.engine;

public class Plane
{
    public Vec3 normal;
    public Vec3 point;

    public Plane()
    {
        this.normal = new Vec3(0f, 0f, -1f);
        this.point = new Vec3(1f, 1f, 0f);
    }

    /**
     * The vectors are stored by reference, so later changes to them move the plane.
     */
    public Plane(Vec3 normal, Vec3 point)
    {
        this.normal = normal;
        this.point = point;
    }
}
