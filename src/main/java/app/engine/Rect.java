/*
 * Axis-aligned integer rectangle. The four-argument constructor sorts each pair so that min ≤ max:
 * (10, 5, 2, 8) gives x from 2 to 10 and y from 5 to 8.
 */
package app.engine;

public class Rect
{
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Rect()
    {

        this.minX = 0;
        this.minY = 0;
        this.maxX = 0;
        this.maxY = 0;
    }

    public Rect(int x1, int y1, int x2, int y2)
    {
        if (x2 > x1)
        {
            this.minX = x1;
            this.maxX = x2;
        } else
        {
            this.minX = x2;
            this.maxX = x1;
        }

        if (y2 > y1)
        {
            this.minY = y1;
            this.maxY = y2;
        } else
        {
            this.minY = y2;
            this.maxY = y1;
        }
    }
}
