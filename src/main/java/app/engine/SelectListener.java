/*
 * Callback that Carousel calls when a tap selects an item.
 */
package app.engine;

public interface SelectListener
{
    void onSelected(Carousel carousel);
}
