package app.engine;

/**
 * Per-particle state for Renderer.drawInstanced. Numeric fields start at zero. axis and rotation
 * apply only with fadeEnabled, and scale only with spinEnabled.
 */
public class Instance
{
    public Vec3 position;
    public boolean hidden;
    public Vec3 offset;
    public Color color;
    public Vec3 axis;
    public Vec3 scale;
    public float size;
    public Color tint;
    public int count;
    public float angle;
    public int stride;
    public float rotation;
    public float alpha;

    public Instance()
    {
        position = new Vec3();
        hidden = false;
        offset = new Vec3();
        color = new Color();
        axis = new Vec3();
        scale = new Vec3();
        tint = new Color();
    }
}
