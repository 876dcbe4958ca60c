/*
 * Holds a raw ArrayList of items, created empty.
 */
package app.engine;

import java.util.ArrayList;

class ItemList
{
    public ArrayList items;

    public ItemList()
    {
        items = new ArrayList();
    }
}
