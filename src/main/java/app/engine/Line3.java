package app.engine;

public class Line3
{
    public Vec3 start;
    public Vec3 end;

    public Line3()
    {
        this.start = new Vec3(0f, 0f, -1f);
        this.end = new Vec3(1f, 1f, 0f);
    }

    /**
     * The vectors are stored by reference, so later changes to them move the line.
     */
    public Line3(Vec3 start, Vec3 end)
    {
        this.start = start;
        this.end = end;
    }
}
