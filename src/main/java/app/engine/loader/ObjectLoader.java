/*
 * Turns a raw resource into a NodeGroup in two passes. The read pass fills file-wide position, uv
 * and normal pools and, for each part, a list of distinct corners plus triangle indices into that
 * list. The build pass flattens each part's corners into parallel float lists for one FloatMesh.
 * setResource must come before load, which opens whatever rawId holds, and parts live only for one
 * load call.
 */
package app.engine.loader;

import android.content.Context;

import app.engine.FloatMesh;
import app.engine.NodeGroup;
import app.engine.TextureManager;
import app.engine.TextureRef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a model from res/raw in a plain-text Wavefront-OBJ subset. v, vt and vn form global
 * 1-based pools; o or g starts a part, which becomes one FloatMesh child named after it; usemtl names
 * the part's raw texture resource; f takes v, v/vt, v//vn or v/vt/vn corners and is split into a
 * triangle fan. Every other line is ignored. No GL calls are made: textures are only registered.
 */
public class ObjectLoader
{
    private Context ctx;
    private String packageName;
    /**
     * Zero until setResource runs; load with 0 fails in openRawResource.
     */
    private int rawId;

    public ObjectLoader(Context ctx, String packageName)
    {
        this.ctx = ctx;
        this.packageName = packageName;
    }

    public void setResource(int rawId)
    {
        this.rawId = rawId;
    }

    /**
     * Each distinct corner string of a part becomes one vertex. Texture coordinates (u, 1 - v) are
     * kept only when every corner has vt and usemtl resolves to a raw resource; normals only when
     * withNormals is set and every corner has vn. Parts without faces are skipped.
     */
    public NodeGroup load(TextureManager tm, boolean withNormals)
    {
        ArrayList<float[]> positions = new ArrayList<float[]>();
        ArrayList<float[]> uvs = new ArrayList<float[]>();
        ArrayList<float[]> normals = new ArrayList<float[]>();
        ArrayList<Part> parts = new ArrayList<Part>();
        // A nameless default part takes faces that come before any o or g line; if there are none
        // it stays empty and is skipped.
        Part part = new Part("");
        parts.add(part);

        InputStream is = ctx.getResources().openRawResource(rawId);
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                String[] tokens = line.split("\\s+");
                String keyword = tokens[0];
                if (keyword.equals("v"))
                {
                    // Only the first three numbers are read, so a trailing w is ignored; fewer
                    // throws ArrayIndexOutOfBoundsException, which load does not catch.
                    positions.add(parseFloats(tokens, 3));
                }
                else if (keyword.equals("vt"))
                {
                    uvs.add(parseFloats(tokens, 2));
                }
                else if (keyword.equals("vn"))
                {
                    normals.add(parseFloats(tokens, 3));
                }
                else if (keyword.equals("o") || keyword.equals("g"))
                {
                    // A repeated o or g name starts another part instead of continuing the earlier
                    // one.
                    part = new Part(line.substring(keyword.length()).trim());
                    parts.add(part);
                }
                else if (keyword.equals("usemtl"))
                {
                    // A later usemtl in the same part replaces this one, so each part gets one
                    // texture.
                    part.material = line.substring(keyword.length()).trim();
                }
                else if (keyword.equals("f"))
                {
                    int[] face = new int[tokens.length - 1];
                    for (int i = 0; i < face.length; i++)
                    {
                        face[i] = part.addCorner(tokens[i + 1]);
                    }
                    // Fan split: a quad a b c d gives triangles (a, b, c) and (a, c, d), so n
                    // corners give n - 2 triangles; a face with fewer than 3 corners adds none but
                    // still registers its corners.
                    for (int i = 2; i < face.length; i++)
                    {
                        part.indices.add((short) face[0]);
                        part.indices.add((short) face[i - 1]);
                        part.indices.add((short) face[i]);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Read errors become unchecked; the finally block still closes the stream.
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                // nothing left to do
            }
        }

        NodeGroup group = new NodeGroup();
        for (Part p : parts)
        {
            if (p.indices.isEmpty())
                continue;

            TextureRef texture = null;
            // One corner without vt anywhere in the part clears allUvs and drops the texture for
            // the whole part.
            if (p.allUvs && p.material != null)
            {
                String name = p.material;
                // getIdentifier takes the bare resource name, so brick.png is looked up as brick.
                int dot = name.lastIndexOf('.');
                if (dot >= 0)
                    name = name.substring(0, dot);
                int id = ctx.getResources().getIdentifier(name, "raw", packageName);
                // getIdentifier returns 0 for an unknown name, and the part then loads untextured.
                if (id != 0)
                    texture = tm.getResourceTexture(id);
            }

            ArrayList<Float> vertexList = new ArrayList<Float>();
            ArrayList<Float> normalList = (withNormals && p.allNormals) ? new ArrayList<Float>() : null;
            ArrayList<Float> texCoordList = (texture != null) ? new ArrayList<Float>() : null;
            for (int[] corner : p.corners)
            {
                // corner[0] is already zero-based and every v line of the file is pooled by now;
                // an index past them throws IndexOutOfBoundsException.
                float[] v = positions.get(corner[0]);
                vertexList.add(v[0]);
                vertexList.add(v[1]);
                vertexList.add(v[2]);
                if (normalList != null)
                {
                    float[] n = normals.get(corner[2]);
                    normalList.add(n[0]);
                    normalList.add(n[1]);
                    normalList.add(n[2]);
                }
                if (texCoordList != null)
                {
                    float[] t = uvs.get(corner[1]);
                    texCoordList.add(t[0]);
                    // Flips v, so vt 0.25 0.75 gives (0.25, 0.25).
                    texCoordList.add(1 - t[1]);
                }
            }

            // The lists are parallel: entry k of each comes from corner k, the vertex number that
            // p.indices use.
            FloatMesh mesh = new FloatMesh(vertexList, p.indices, normalList, texCoordList, texture);
            mesh.setName(p.name);
            group.addChild(mesh);
        }
        return group;
    }

    private static float[] parseFloats(String[] tokens, int count)
    {
        float[] values = new float[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = Float.parseFloat(tokens[i + 1]);
        }
        return values;
    }

    private static class Part
    {
        String name;
        String material;
        boolean allUvs = true;
        boolean allNormals = true;
        // zero-based v, vt, vn pool indices per vertex, -1 where the corner has none
        ArrayList<int[]> corners = new ArrayList<int[]>();
        /**
         * Keyed on the raw corner text, so 1/2 and 1/2/ become two vertices although they split to
         * the same numbers.
         */
        HashMap<String, Integer> cornerIndex = new HashMap<String, Integer>();
        ArrayList<Short> indices = new ArrayList<Short>();

        Part(String name)
        {
            this.name = name;
        }

        int addCorner(String corner)
        {
            Integer index = cornerIndex.get(corner);
            if (index != null)
                return index;

            String[] ids = corner.split("/");
            // OBJ counts from 1, so corner 3/1/2 becomes {2, 0, 1}.
            int[] entry = new int[] { Integer.parseInt(ids[0]) - 1, -1, -1 };
            // A corner like 5//7 splits into 5, an empty field and 7, so the empty middle marks a
            // missing vt.
            if (ids.length > 1 && ids[1].length() > 0)
                entry[1] = Integer.parseInt(ids[1]) - 1;
            else
                allUvs = false;
            if (ids.length > 2 && ids[2].length() > 0)
                entry[2] = Integer.parseInt(ids[2]) - 1;
            else
                allNormals = false;

            corners.add(entry);
            cornerIndex.put(corner, corners.size() - 1);
            return corners.size() - 1;
        }
    }
}
