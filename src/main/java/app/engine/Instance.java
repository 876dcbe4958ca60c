package app.engine;

/**
 * Per-particle state for Renderer.drawInstanced. Numeric fields start at zero. axis and rotation
 * apply only with rotationEnabled, and scale only with scalingEnabled.
 */
public class Instance
{
    public Vec3 position;
    public boolean hidden;
    public Vec3 direction;
    public Color color;
    public Vec3 axis;
    public Vec3 scale;
    public float rotationSpeed;
    public Color colorStep;
    public int lifetime;
    public float scaleStep;
    public int age;
    public float rotation;
    public float speed;

    public Instance()
    {
        position = new Vec3();
        hidden = false;
        direction = new Vec3();
        color = new Color();
        axis = new Vec3();
        scale = new Vec3();
        colorStep = new Color();
    }
}
