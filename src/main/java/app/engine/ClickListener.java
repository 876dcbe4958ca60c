package app.engine;

public interface ClickListener
{
    void onClick();
}
