package app.engine;

public class Plane
{
    public Vec3 start;
    public Vec3 end;

    public Plane()
    {
        this.start = new Vec3(0f, 0f, -1f);
        this.end = new Vec3(1f, 1f, 0f);
    }

    /**
     * The vectors are stored by reference, so later changes to them move the plane.
     */
    public Plane(Vec3 start, Vec3 end)
    {
        this.start = start;
        this.end = end;
    }
}
