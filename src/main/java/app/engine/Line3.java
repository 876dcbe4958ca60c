package app.engine;

public class Line3
{
    public Vec3 normal;
    public Vec3 point;

    public Line3()
    {
        this.normal = new Vec3(0f, 0f, -1f);
        this.point = new Vec3(1f, 1f, 0f);
    }

    /**
     * The vectors are stored by reference, so later changes to them move the plane.
     */
    public Line3(Vec3 normal, Vec3 point)
    {
        this.normal = normal;
        this.point = point;
    }
}
