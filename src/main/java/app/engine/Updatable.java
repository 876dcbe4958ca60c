/*
 * Interface with a single onClick callback.
 */
package app.engine;

public interface Updatable
{
    void onClick();
}
