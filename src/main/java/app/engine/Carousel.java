/*
 * Draws a row of scene nodes that scrolls along one axis inside its own viewport, with two fixed
 * triangle markers framing the center slot where the selected item comes to rest. It also turns
 * touch input into dragging, snapping and tap selection. onTouch writes state, offsets and drag
 * amounts, and draw reads them each frame to ease the row toward its target and render it through
 * a Renderer. startAnimation must run before anything appears, because draw returns early while
 * animating is false; finishAnimation flies the row out and clears that flag. Taps are reported
 * through SelectListener.
 */
package app.engine;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Carousel implements Overlay, View.OnTouchListener
{
    /**
     * Mode shared by draw and onTouch: 0 dragging, 1 settling toward the selected slot, 2 flying
     * out, 3 flying in; touches are refused in 2 and 3.
     */
    private int state;
    private boolean animating;
    /**
     * Distance in model units that the row covers over the current animation; a finished ease
     * lands at offset plus travel.
     */
    private float travel;
    private float spacing;
    private boolean vertical;
    /**
     * Length of each animation in milliseconds; elapsed counts the milliseconds of the current one
     * from zero.
     */
    private int duration;
    private int elapsed;
    private SelectListener listener;
    private int selectedIndex;
    /**
     * Lower-left corner of the carousel's own GL viewport; halfWidth and halfHeight give its size
     * halved.
     */
    private int originX;
    private int originY;
    private int halfWidth;
    private int halfHeight;
    /**
     * Viewport restored at the end of each draw so the rest of the scene keeps its own;
     * setViewport changes it.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Marker triangles drawn before the row translation, so they stay in place while the items
     * scroll.
     */
    private FloatMesh frontMesh;
    private FloatMesh backMesh;
    /**
     * Resting translation of the row along the scroll axis; after settling it is minus
     * selectedIndex times spacing, which puts that item at the viewport center.
     */
    private float offsetX;
    private float offsetY;
    private Renderer renderer;
    /**
     * Modelview scale; invScale converts touch pixels into model units for dragging.
     */
    private float scale;
    private float invScale;
    /**
     * Time and raw position of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private int lastTouchTime;
    private float downX;
    private float downY;
    /**
     * Drag since ACTION_DOWN in model units, shown on top of the offset while dragging and
     * committed on release.
     */
    private float dragX;
    private float dragY;
    /**
     * Clock reading at the previous draw call, giving the frame delta that advances elapsed.
     */
    private int lastFrameTime;

    /**
     * Raw list of TransformNode items in slot order.
     */
    private ArrayList items;

    public Carousel(int originX, int originY, int width, int height, float spacing, float scale)
    {
        this.originX = originX;
        this.originY = originY;
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
        this.spacing = spacing;

        items = new ArrayList();
        renderer = new Renderer();

        vertical = false;
        viewportX = originX;
        viewportY = originY;
        viewportWidth = width;
        viewportHeight = height;
        selectedIndex = 0;

        this.scale = scale;
        invScale = 1f / scale;
        state = 1;

        // The row starts shifted by half the view width in pixels; startAnimation replaces this
        // with a scale-corrected value.
        if (vertical == false)
            offsetX = width / 2f;
        else
            offsetY = height / 2f;

        duration = 500;
        animating = false;

        float[] vertArray;
        float[] backVertArray;
        // Each marker is one triangle, so both meshes share these indices.
        short[] indiceShortArray = {0, 1, 2};
        if (vertical == false)
        {
            // Flat triangle along the lower edge of the center slot: its corners sit at plus and
            // minus half a spacing, its tip 0.4 spacing below center, all at z -1. With spacing
            // 100 the vertices are (-50,-50), (0,-40) and (50,-50).
            vertArray = new float[9];
            vertArray[0] = -this.spacing * 0.5f;
            vertArray[1] = -this.spacing * 0.5f;
            vertArray[2] = -1f;

            vertArray[3] = 0f;
            vertArray[4] = -this.spacing * 0.5f * 0.8f;
            vertArray[5] = -1f;

            vertArray[6] = this.spacing * 0.5f;
            vertArray[7] = -this.spacing * 0.5f;
            vertArray[8] = -1f;

            // The back marker's vertices are the front marker's mirrored in y.
            backVertArray = new float[9];

            backVertArray[0] = -this.spacing * 0.5f;
            backVertArray[1] = this.spacing * 0.5f;
            backVertArray[2] = -1f;

            backVertArray[3] = 0f;
            backVertArray[4] = this.spacing * 0.5f * 0.8f;
            backVertArray[5] = -1f;

            backVertArray[6] = this.spacing * 0.5f;
            backVertArray[7] = this.spacing * 0.5f;
            backVertArray[8] = -1f;

        }
        else
        {
            // In the vertical layout the triangles sit on the left and right edges, with the tip
            // pulled in toward the center on x.
            vertArray = new float[9];

            vertArray[0] = -this.spacing * 0.5f;
            vertArray[1] = -this.spacing * 0.5f;
            vertArray[2] = -1f;

            vertArray[3] = -this.spacing * 0.5f * 0.8f;
            vertArray[4] = 0f;
            vertArray[5] = -1f;

            vertArray[6] = -this.spacing * 0.5f;
            vertArray[7] = this.spacing * 0.5f;
            vertArray[8] = -1f;

            backVertArray = new float[9];

            backVertArray[0] = this.spacing * 0.5f;
            backVertArray[1] = this.spacing * 0.5f;
            backVertArray[2] = -1f;

            backVertArray[3] = this.spacing * 0.5f * 0.8f;
            backVertArray[4] = 0f;
            backVertArray[5] = -1f;

            backVertArray[6] = this.spacing * 0.5f;
            backVertArray[7] = -this.spacing * 0.5f;
            backVertArray[8] = -1f;

        }

        frontMesh = new FloatMesh(vertArray, indiceShortArray, null, null, null);
        frontMesh.visible = true;
        // Property 7 is the float RGBA color the Renderer passes to glColor4f: the front marker is
        // opaque yellow and the back marker has alpha 0.
        frontMesh.putProperty(7, new float[]{
                1,
                1,
                0,
                1,
        });
        backMesh = new FloatMesh(backVertArray, indiceShortArray, null, null, null);
        backMesh.visible = true;
        backMesh.putProperty(7, new float[]{
                1,
                1,
                0,
                0,
        });
        elapsed = 0;
        travel = 0f;
    }

    /**
     * Starts an eased scroll from the current offset to the given slot with no range check; draw
     * eases it in states 1 and 3.
     */
    public void scrollTo(int index)
    {
        selectedIndex = index;
        if (vertical == false)
        {
            travel = -selectedIndex * spacing - offsetX;
        }
        else
        {
            travel = -selectedIndex * spacing - offsetY;
        }
        elapsed = 0;
    }

    public void setViewport(int x, int y, int w, int h)
    {
        viewportX = x;
        viewportY = y;
        viewportWidth = w;
        viewportHeight = h;
    }

    /**
     * Places the node at its slot, spacing times its list position along the scroll axis; draw
     * rewrites the same positions every frame.
     */
    public void addItem(TransformNode node)
    {
        if (vertical == false)
            node.setPosition(items.size() * spacing, 0f, 0f);
        else
            node.setPosition(0f, items.size() * spacing, 0f);

        items.add(node);
    }

    public void setListener(SelectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void draw(GL10 gl)
    {
        // The frame delta is taken before the animating check, so lastFrameTime stays current even
        // on frames that draw nothing.
        int currentTime = (int) SystemClock.elapsedRealtime();
        int elapsedTime = currentTime - lastFrameTime;
        lastFrameTime = currentTime;
        if (animating == false)
        {
            return;
        }
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();

        gl.glLoadIdentity();
        // The carousel draws in its own viewport with an orthographic projection centered on it,
        // and the caller's projection is pushed and restored below. Shifting doubles halfWidth, so
        // an odd width loses one pixel.
        gl.glViewport(originX, originY, halfWidth << 1, halfHeight << 1);
        gl.glOrthof(-halfWidth, halfWidth, -halfHeight, halfHeight, 1f, 1000f);
        // Only depth is cleared, so the carousel draws over the scene without being hidden by it.
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(scale, scale, scale);

        // Culling is off while the markers draw: their vertex orders wind in opposite directions,
        // so with culling on one of them could be dropped.
        gl.glDisable(GL10.GL_CULL_FACE);

        // setGL also resets the renderer's flush depth to zero.
        renderer.setGL(gl);
        frontMesh.accept(renderer);
        backMesh.accept(renderer);
        gl.glEnable(GL10.GL_CULL_FACE);


        // This translation applies to the items only; the markers above were drawn without it.
        switch (state)
        {
            case 3:          //flying in
            case 1:          //settling
                // Ease-out: position is offset + travel·(2t − t²) with t = elapsed/duration, fast
                // at first and stopping at offset + travel. With travel -100, duration 500 and 250
                // ms elapsed, t is 0.5 and the row has moved 75 units.
                if (elapsed + elapsedTime < duration)
                {
                    elapsed += elapsedTime;
                    if (vertical == false)
                        gl.glTranslatef(offsetX + (travel / duration) * elapsed * (2f - 1f / duration * elapsed), offsetY, -spacing);
                    else
                        gl.glTranslatef(offsetX, offsetY + (travel / duration) * elapsed * (2f - 1f / duration * elapsed), -spacing);
                } else
                {
                    // When time runs out the offset snaps to the selected slot, which equals
                    // offset plus travel when travel was computed from this offset, and a fly-in
                    // becomes settling.
                    if (state == 3)
                        state = 1;
                    if (vertical == false)
                        offsetX = -selectedIndex * spacing;
                    else
                        offsetY = -selectedIndex * spacing;

                    gl.glTranslatef(offsetX, offsetY, -spacing);
                }
                break;

            case 2:          //flying out
                // Ease-in: position is offset + travel·t², slow at first, reaching offset + travel
                // when elapsed equals duration.
                elapsed += elapsedTime;
                if (vertical == false)
                    gl.glTranslatef(offsetX + 1f / duration * elapsed * (travel / duration) * elapsed, 0f, -spacing);
                else
                    gl.glTranslatef(0f, offsetY + 1f / duration * elapsed * (travel / duration) * elapsed, -spacing);
                break;

            case 0:          //dragging
                // The live drag is drawn on top of the resting offset without changing it.
                if (vertical == false)
                    gl.glTranslatef(offsetX + dragX, 0f, -spacing);
                else
                    gl.glTranslatef(0f, offsetY + dragY, -spacing);
                break;
        }

        renderer.setGL(gl);
        // Positions are reset to slot order every frame, so setPosition calls made on the items
        // elsewhere are overwritten.
        int i = 0;
        for (TransformNode node : (ArrayList<TransformNode>) items)
        {
            if (vertical == false)
                node.setPosition(i * spacing, 0f, 0f);
            else
                node.setPosition(0f, i * spacing, 0f);

            i++;
            node.accept(renderer);
        }

        // Nodes deferred during this pass are dropped, because flush is not called here.
        renderer.clearQueue();

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        // Restores the viewport recorded by setViewport or the constructor.
        gl.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);

    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public boolean isAnimating()
    {
        return animating;
    }

    /**
     * Starts the fly-in: the row is placed at the right edge of the viewport in model units
     * (halfWidth divided by scale) and eases to the selected slot. Resetting lastFrameTime keeps
     * the first frame delta from including idle time. The call then blocks the calling thread for
     * one duration.
     */
    public void startAnimation()
    {
        lastFrameTime = (int) SystemClock.elapsedRealtime();
        if (vertical == false)
        {
            offsetX = 1f / scale * halfWidth;
            travel = -selectedIndex * spacing - offsetX;
        }
        else
        {
            offsetY = 1f / scale * halfHeight;
            travel = -selectedIndex * spacing - offsetY;
        }

        elapsed = 0;
        state = 3;
        animating = true;
        SystemClock.sleep(duration);
    }

    /**
     * Flies the row out to half a spacing past the right edge using the ease-in, then blocks for
     * one duration before clearing animating, after which draw renders nothing.
     */
    public void finishAnimation()
    {
        elapsed = 0;
        if (vertical == false)
            travel = 1f / scale * halfWidth - offsetX + spacing / 2f;
        else
            travel = 1f / scale * halfHeight - offsetY + spacing / 2f;
        state = 2;
        SystemClock.sleep(duration);
        animating = false;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Returning false during fly-in and fly-out leaves the event to other listeners.
        if ((state == 3) || (state == 2))
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP: //Select or settle


                // A tap is a release within 180 ms of the down event that moved at most 2 raw
                // pixels on each axis; it reports a selection instead of snapping.
                if ((((int) SystemClock.elapsedRealtime() - lastTouchTime) <= 180) && (Math.abs(downX - event.getRawX()) <= 2) && (Math.abs(downY - event.getRawY()) <= 2))
                {
                    state = 1;
                    if (listener != null)
                        listener.onSelected(this);
                    return true;
                }

                if (vertical == false)
                {
                    // The drag becomes part of the offset and the index rounds to the nearest
                    // slot. With spacing 100 and offsetX -230, -(int)(-280) / 100 gives 2, so
                    // travel is 30 and the row eases to -200.
                    offsetX += dragX;
                    selectedIndex = -(int) (offsetX - (spacing / 2d)) / ((int) (spacing));
                } else
                {
                    offsetY += dragY;
                    selectedIndex = -(int) (offsetY + (spacing / 2d)) / ((int) (spacing));
                }

                // The index is clamped to the item range; with no items the result is -1.
                if (selectedIndex < 0)
                    selectedIndex = 0;

                if (selectedIndex >= items.size())
                    selectedIndex = items.size() - 1;

                if (vertical == false)
                    travel = -selectedIndex * spacing - offsetX;
                else
                    travel = -selectedIndex * spacing - offsetY;

                elapsed = 0;
                state = 1;
                break;
            // Cancel discards the drag, since the drag is committed only on release, and returns
            // the row to settling.
            case MotionEvent.ACTION_CANCEL:
                state = 1;
                break;
            case MotionEvent.ACTION_DOWN: //Go drag

                // A down event starts a drag and records where and when it began for the tap test.
                lastTouchTime = (int) SystemClock.elapsedRealtime();

                downX = event.getRawX();
                downY = event.getRawY();
                dragX = 0f;
                dragY = 0f;
                state = 0;
                break;
            case MotionEvent.ACTION_MOVE: // update drag
                // Raw screen distance times invScale gives model units, matching the modelview
                // scale used in draw.
                dragX = (event.getRawX() - downX) * invScale;
                dragY = (event.getRawY() - downY) * invScale;
                break;
        }
        return true;
    }


}
