package app.engine;

public interface Updatable
{
    void update();
}
