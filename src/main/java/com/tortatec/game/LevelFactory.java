/*
 * Builds the scene pieces for a game level. buildLevel makes the floor with barrier holes, a
 * ceiling, two stacked frame rings and a mesh group for the barriers. Other methods build
 * per-player cycles, trail groups, trail walls, shots and particles, and a spinning exit. Every
 * texture comes from the TextureManager given to the constructor. The theme field is set by
 * buildLevel and read by buildFrame and buildWallMesh, so those helpers use the theme of the most
 * recent buildLevel call. loadCycle caches its loaded model in a field across calls.
 */
package com.tortatec.game;

import android.content.Context;

import app.engine.Color;
import app.engine.Mesh;
import app.engine.FloatMesh;
import app.engine.Renderable;
import app.engine.NodeGroup;
import app.engine.ParticleSystem;
import app.engine.Rect;
import app.engine.SceneRenderer;
import app.engine.TextureManager;
import app.engine.TextureRef;
import app.engine.TransformNode;
import app.engine.loader.ObjectLoader;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class LevelFactory implements GameListener {

	/**
	 * Indexed by player, like WHEEL_FRONT_RES, COLORS and WALL_RES. Each holds five entries, so
	 * player must be 0 to 4 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] CYCLE_RES = new int[] { R.raw.cycle1, R.raw.p2_cycle,
			R.raw.p3_cycle, R.raw.p4_cycle,
			R.raw.p5_cycle };

	public static final int[] WHEEL_FRONT_RES = new int[] { R.raw.wheel_fr,
			R.raw.p2_wheel_fr, R.raw.p3_wheel_fr,
			R.raw.p4_wheel_fr, R.raw.p5_wheel_fr};

	public static final Color[] COLORS = new Color[] { new Color(0f, 0f, 1f), new Color(1f, 0f,
			0f), new Color(1f, 0f, 1f),
			new Color(0f, 1f, 1f), new Color(1f, 1f, 0f) };

	/**
	 * Per-player trail wall textures, read by buildTrailWall and buildTrail.
	 */
	private final int[] WALL_RES = new int[] { R.raw.p1_wall, R.raw.p2_wall,
			R.raw.p3_wall, R.raw.p4_wall,
			R.raw.p5_wall };
	
	private TextureManager loader;
	/**
	 * Filled on the first loadCycle call and reused as the template for every later cycle.
	 */
	private NodeGroup cycleScene;
	/**
	 * Replaced on every loadExit call; nothing here reads it back.
	 */
	private NodeGroup exitScene;

	/**
	 * Row of themeRes to use. There are only two rows, so buildLevel must be given 0 or 1.
	 */
	private int theme = 0;
	
	// board_wall, floor, hole_band, slider, slider_wall
	private final int[][] themeRes = { 
			{ R.raw.board_wall, R.raw.floor_blue, R.raw.hole_band_blue, R.raw.slider_blue, R.raw.slider_wall_blue },
			{ R.raw.board_wall2, R.raw.floor_green, R.raw.hole_band_green, R.raw.slider_green, R.raw.slider_wall_green } };
	
	/**
	 * Each barrier coordinate is in cells and is multiplied by cellSize, while barrier heights are
	 * multiples of barrierSize. As a side effect, every barrier with direction 0 to 3 gets its
	 * scale field written with the slope angle of its ramp.
	 */
	public NodeGroup buildLevel(int xdim, int ydim, Barrier[] barriers,
			int cellSize, int barrierSize, boolean showShadows, int theme) {
		NodeGroup levelScene = new NodeGroup();

		// Integer division halves the cell count before scaling. For example, xdim 5 and cellSize
		// 10 give 5/2 = 2 and so a range of -20 to 20.
		int xmin = (int) -(xdim / 2) * cellSize;
		int xmax = (int) (xdim / 2) * cellSize;
		int ymin = (int) -(ydim / 2) * cellSize;
		int ymax = (int) (ydim / 2) * cellSize;
		
		// This must happen before the buildFrame and buildWallMesh calls below, because they pick
		// their textures through this field.
		this.theme = theme;
		
		levelScene.setVisible(true);
		levelScene.putProperty(9, false);
		
		// Frame
		levelScene.add(buildFrame(xmin, ymin, xmax, ymax, barrierSize, 0));
		// With offset 0 the first ring spans heights 0 to barrierSize. With offset barrierSize the
		// second spans -barrierSize to 0, so the two rings stack into one wall twice as tall.
		levelScene.add(buildFrame(xmin, ymin, xmax, ymax, barrierSize, barrierSize));

		// Wall
		TransformNode wall = buildWallMesh(xmin, ymin, xmax, ymax, 0, barriers, cellSize);
		wall.putProperty(1, new int[] { 65536, 65536, 65536, 57344 });
		wall.putProperty(2, new int[] { GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA });
		wall.putProperty(5, null);
		wall.putProperty(6, false);
		wall.putProperty(9, false);
		wall.setVisible(true);
		levelScene.add(wall);
		
		// Ceiling
		wall = buildWallMesh(xmin, ymin, xmax, ymax, -1 * barrierSize, null, cellSize);
		wall.putProperty(1, new int[] { 65536, 65536, 65536, 49152 });
		wall.putProperty(2, new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE });
		wall.putProperty(5, null);
		wall.putProperty(6, false);
		wall.putProperty(9, false);
		wall.setVisible(true);
		levelScene.add(wall);
					
		// quads draws four corners as two triangles. tris draws four triangles over the six
		// vertices of a ramp side piece. cube draws eight triangles, which are the four side faces
		// of an eight-vertex box with no caps.
		short quads[] = { 0, 1, 2, 0, 2, 3 };
		short tris[] = { 0, 2, 1, 4, 2, 3, 4, 1, 2, 4, 3, 5 };
		short cube[] = { 0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 0, 0, 7, 4 };
		
		// UVs are 16.16 fixed point, the same form as the << 16 and * 65536 conversions below, so
		// 262144 is 4.0. fullquaduv has six UV pairs for the side piece and fullcubeuv has eight
		// for the box.
		int[] fullquaduv = new int[] { 0, 0, 262144, 0, 262144, 262144, 0, 262144, 0, 0, 262144, 0 };
		int[] fullcubeuv = new int[] { 0, 0, 262144, 0, 0, 0, 262144, 0, 0, 262144, 262144, 262144, 0, 262144, 262144, 262144 };
		// These are four orientations of the same 2.0 by 1.0 UV rectangle. The ramp's direction
		// chooses one through quadType.
		int[][] quaduvs = new int[][] {	
				{ 0, 0, 131072, 0, 131072, 65536, 0, 65536, }, 
				{ 0, 65536, 131072, 65536, 131072, 0, 0, 0 },
				{ 0, 65536, 0, 0, 131072, 0, 131072, 65536 },
				{ 131072, 0, 131072, 65536, 0, 65536, 0, 0 }
				};
		
		NodeGroup barriersScene = new NodeGroup();
		
		// Sliders
		TextureRef slider = loader.getResourceTexture(themeRes[theme][3]);
		TextureRef wallSlider = loader.getResourceTexture(themeRes[theme][4]);
		barriersScene.putProperty(2,
				new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA });
		barriersScene.putProperty(6, false);
		barriersScene.putProperty(5, null);
		barriersScene.setVisible(true);

		// Kept across barriers whose direction selects no quad layout
		int quadType = 0;
		for (Barrier b : barriers) {
			Mesh barrierMesh = null;
			int[] vertices = null;
			int[] vertices1 = null;
			// Direction 4 is a flat block. Vertices 0 to 3 form the footprint ring at
			// -threshold*barrierSize and vertices 4 to 7 repeat it at -(threshold-1)*barrierSize.
			// For example, threshold 2 and barrierSize 10 give rings at -20 and -10.
			if (b.direction == 4) {
				vertices = new int[24];
				vertices[0] = b.minX * cellSize;
				vertices[1] = -b.threshold * barrierSize;
				vertices[2] = b.minY * cellSize;
				vertices[3] = b.maxX * cellSize;
				vertices[4] = vertices[1];
				vertices[5] = vertices[2];
				vertices[6] = vertices[3];
				vertices[7] = vertices[1];
				vertices[8] = b.maxY * cellSize;
				vertices[9] = vertices[0];
				vertices[10] = vertices[1];
				vertices[11] = vertices[8];
				vertices[12] = vertices[0];
				vertices[13] = -(b.threshold - 1) * barrierSize;
				vertices[14] = vertices[2];
				vertices[15] = vertices[3];
				vertices[16] = vertices[13];
				vertices[17] = vertices[2];
				vertices[18] = vertices[3];
				vertices[19] = -(b.threshold - 1) * barrierSize;
				vertices[20] = vertices[8];
				vertices[21] = vertices[0];
				vertices[22] = vertices[13];
				vertices[23] = vertices[8];
				barrierMesh = new Mesh(vertices, cube, fullcubeuv, wallSlider);
				barrierMesh.setVisible(true);
				barrierMesh.putProperty(1, new int[] { 65536, 65536, 65536, 20480 });
				barrierMesh.putProperty(2,
						new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA });
				barriersScene.addChild(barrierMesh);
			} else {
				vertices = new int[12];
				vertices[0] = b.minX * cellSize;
				vertices[2] = b.minY * cellSize;
				vertices[3] = b.maxX * cellSize;
				vertices[5] = vertices[2];
				vertices[6] = vertices[3];
				vertices[8] = b.maxY * cellSize;
				vertices[9] = vertices[0];
				vertices[11] = vertices[8];
				
				// Only vertices 2 and 3 of the side piece sit at the -(threshold-1) level. The
				// rest stay at -threshold, which gives triangles with one raised corner each.
				vertices1 = new int[18];
				vertices1[1] = -b.threshold * barrierSize;
				vertices1[4] = vertices1[1];
				vertices1[7] = -(b.threshold - 1) * barrierSize;
				vertices1[10] = vertices1[7];
				vertices1[13] = vertices1[1];
				vertices1[16] = vertices1[1];
				
				// ymax is reused here as this barrier's far footprint edge. The level bounds it
				// held were already used by buildFrame and buildWallMesh.
				ymax = vertices[8];
				
				// Directions 2 and 3 slope along the footprint's second axis, and 0 and 1 along
				// its first axis. Each pair puts the raised edge on opposite sides.
				switch (b.direction) {
				case 2:
					vertices[1] = -(b.threshold - 1) * barrierSize;
					vertices[4] = vertices[1];
					vertices[7] = -b.threshold * barrierSize;
					vertices[10] = vertices[7];
					
					// The slope angle in degrees is atan(rise / run). For example, barrierSize 10
					// over a run of 20 gives atan(0.5), about 26.57. A zero run divides to float
					// infinity, so the angle becomes 90.
					b.scale = (float) Math.toDegrees(Math.atan((float) barrierSize
							/ (float) (ymax - vertices[2])));
					
					vertices1[0] = b.maxX * cellSize;
					vertices1[2] = b.maxY * cellSize;
					vertices1[3] = vertices1[0];
					vertices1[5] = b.minY * cellSize;
					vertices1[6] = vertices1[0];
					vertices1[8] = vertices1[5];
					vertices1[9] = b.minX * cellSize;
					vertices1[11] = vertices1[5];
					vertices1[12] = vertices1[9];
					vertices1[14] = vertices1[5];
					vertices1[15] = vertices1[9];
					vertices1[17] = vertices1[2];
					
					quadType = 0;
					break;
				case 3:
					vertices[1] = -b.threshold * barrierSize;
					vertices[4] = vertices[1];
					vertices[7] = -(b.threshold - 1) * barrierSize;
					vertices[10] = vertices[7];
					
					b.scale = (float) Math.toDegrees(Math.atan((float) barrierSize
							/ (float) (ymax - vertices[2])));
					
					vertices1[0] = b.minX * cellSize;
					vertices1[2] = b.minY * cellSize;
					vertices1[3] = vertices1[0];
					vertices1[5] = b.maxY * cellSize;
					vertices1[6] = vertices1[0];
					vertices1[8] = vertices1[5];
					vertices1[9] = b.maxX * cellSize;
					vertices1[11] = vertices1[5];
					vertices1[12] = vertices1[9];
					vertices1[14] = vertices1[5];
					vertices1[15] = vertices1[9];
					vertices1[17] = vertices1[2];
					
					quadType = 1;
					break;
				case 1:
					vertices[1] = -b.threshold * barrierSize;
					vertices[4] = -(b.threshold - 1) * barrierSize;
					vertices[7] = vertices[4];
					vertices[10] = vertices[1];
					
					// Here the run is the footprint's x extent, not its second-axis extent.
					b.scale = (float) Math.toDegrees(Math.atan((float) barrierSize
							/ (float) (vertices[3] - vertices[0])));
					
					vertices1[0] = b.minX * cellSize;
					vertices1[2] = b.maxY * cellSize;
					vertices1[3] = b.maxX * cellSize;
					vertices1[5] = vertices1[2];
					vertices1[6] = vertices1[3];
					vertices1[8] = vertices1[2];
					vertices1[9] = vertices1[3];
					vertices1[11] = b.minY * cellSize;
					vertices1[12] = vertices1[3];
					vertices1[14] = vertices1[11];
					vertices1[15] = vertices1[0];
					vertices1[17] = vertices1[11];
					
					quadType = 2;
					break;
				case 0:
					vertices[1] = -(b.threshold - 1) * barrierSize;
					vertices[4] = -b.threshold * barrierSize;
					vertices[7] = vertices[4];
					vertices[10] = vertices[1];
					
					b.scale = (float) Math.toDegrees(Math.atan((float) barrierSize
							/ (float) (vertices[3] - vertices[0])));
					
					vertices1[0] = b.maxX * cellSize;
					vertices1[2] = b.minY * cellSize;
					vertices1[3] = b.minX * cellSize;
					vertices1[5] = vertices1[2];
					vertices1[6] = vertices1[3];
					vertices1[8] = vertices1[2];
					vertices1[9] = vertices1[3];
					vertices1[11] = b.maxY * cellSize;
					vertices1[12] = vertices1[3];
					vertices1[14] = vertices1[11];
					vertices1[15] = vertices1[0];
					vertices1[17] = vertices1[11];
					
					quadType = 3;
					break;
				}

				// If the direction matched no case, the quad's heights stay 0 and quadType keeps
				// its value from the previous barrier, or 0 for the first barrier.
				barrierMesh = new Mesh(vertices, quads, quaduvs[quadType], slider);
				barrierMesh.setVisible(true);
				barrierMesh.putProperty(1, new int[]{65536,65536,65536, 53248});
				barrierMesh.putProperty(2,
						new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA });
				
				Mesh barrierMesh1 = new Mesh(vertices1, tris, fullquaduv, wallSlider);
				barrierMesh1.setVisible(true);
				barrierMesh1.putProperty(1, new int[]{65536,65536,65536, 20480});
				barrierMesh1.putProperty(2,
						new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA });
				
				barriersScene.addChild(barrierMesh);
				barriersScene.addChild(barrierMesh1);
			}
			
			// Add shadows
			if(showShadows){
	 			// Choose which faces to create
				boolean add_face[] = new boolean[] { true, true, true, true };
				// Each ramp direction 0 to 3 drops one of the four side faces. A direction 4 block
				// keeps all four.
				int dir = b.direction;
				if(dir == 0)
					add_face[0] = false;
				else if(dir == 1)
					add_face[2] = false;
				else if(dir == 2)
					add_face[1] = false;
				else if(dir == 3)
					add_face[3] = false;
				int[] verts = new int[24];
				int[] texuv = new int[16];
				
				// ymin and ymax are reused again, now as the shadow band's lower and upper
				// heights. The band's height is a fixed constant that does not scale with
				// barrierSize.
				ymin = (b.threshold - 1) * barrierSize;
				ymax = ymin + 32768 * 3;
				
				TextureRef shadow = loader.getResourceTexture(themeRes[theme][2]);
				
				// Shift binds looser than division, so this reads as ((maxX - minX) / 10) << 16.
				// For example, a width of 25 gives 2, which becomes 131072 (2.0). sh uses minY -
				// maxY, so it is negative whenever maxY > minY.
				int sw = (b.maxX - b.minX) / 10 << 16;
				int sh = (b.minY - b.maxY) / 10 << 16;
				
				// u steps 0, sw, sw+sh, sh around the four corners, and v is 0 on the lower ring
				// and -1.0 on the upper one.
				texuv[0] = 0;
				texuv[1] = 0;
				texuv[2] = sw;
				texuv[3] = 0;
				texuv[4] = sw + sh;
				texuv[5] = 0;
				texuv[6] = sh;
				texuv[7] = 0;
				texuv[8] = 0;
				texuv[9] = -65536;
				texuv[10] = sw;
				texuv[11] = -65536;
				texuv[12] = sw + sh;
				texuv[13] = -65536;
				texuv[14] = sh;
				texuv[15] = -65536;
				
				// Corners 0 to 3 go around the footprint at ymin, and corners 4 to 7 repeat the
				// same order at ymax, so face quads pair i with i+4.
				verts[0] = b.minX * cellSize;
				verts[1] = ymin;
				verts[2] = b.minY * cellSize;
				verts[3] = b.maxX * cellSize;
				verts[4] = ymin;
				verts[5] = verts[2];
				verts[6] = b.maxX * cellSize;
				verts[7] = ymin;
				verts[8] = b.maxY * cellSize;
				verts[9] = verts[0];
				verts[10] = ymin;
				verts[11] = b.maxY * cellSize;
				verts[12] = verts[0];
				verts[13] = ymax;
				verts[14] = verts[2];
				verts[15] = verts[3];
				verts[16] = ymax;
				verts[17] = verts[2];
				verts[18] = verts[3];
				verts[19] = ymax;
				verts[20] = verts[8];
				verts[21] = verts[0];
				verts[22] = ymax;
				verts[23] = verts[8];
				
				int index;
				
				// The array holds three faces (18 indices) unless the direction is 4, matching the
				// one face that directions 0 to 3 drop.
				short[] stris = new short[b.direction == 4 ? 24 : 18];
				index = 0;
				if (add_face[0]) {
					stris[index++] = 0;
					stris[index++] = 4;
					stris[index++] = 3;
					stris[index++] = 3;
					stris[index++] = 4;
					stris[index++] = 7;
				}
				if (add_face[1]) {
					stris[index++] = 0;
					stris[index++] = 1;
					stris[index++] = 4;
					stris[index++] = 4;
					stris[index++] = 1;
					stris[index++] = 5;
				}
				if (add_face[2]) {
					stris[index++] = 1;
					stris[index++] = 2;
					stris[index++] = 5;
					stris[index++] = 5;
					stris[index++] = 2;
					stris[index++] = 6;
				}
				if (add_face[3]) {
					stris[index++] = 2;
					stris[index++] = 7;
					stris[index++] = 6;
					stris[index++] = 7;
					stris[index++] = 2;
					stris[index++] = 3;
				}
				
				Mesh shadowMesh = new Mesh(verts, stris, texuv, shadow);
				shadowMesh.setVisible(true);
				// The 0.8 alpha with GL_SRC_ALPHA, GL_ONE blending adds the shadow texture onto
				// what is already drawn rather than replacing it.
				shadowMesh.setColor(1.0f,1.0f,1.0f,0.8f);
				shadowMesh.putProperty(2, new int[] { GL10.GL_SRC_ALPHA,
						GL10.GL_ONE });
				barriersScene.addChild(shadowMesh);
			}
		}
		
		levelScene.addChild(barriersScene);
		
		return levelScene;
	}

	/**
	 * Particles start opaque white and end in the player's colour at zero alpha, so they fade out.
	 * player must index COLORS.
	 */
	public ParticleSystem buildParticles(int player) {
		ParticleSystem particles = new ParticleSystem(100, 0.8f);
		particles.setStartColor(1.0f, 1.0f, 1.0f, 1.0f);
		particles.setEndColor(COLORS[player].red, COLORS[player].green, COLORS[player].blue, 0.0f);
		particles.setLifeRange(1000, 3000);
		particles.minSpeed = 0.0005f;
		particles.maxSpeed = 0.005f;
		particles.setScaleRange(0.05f, 0.5f);
		particles.setTransformEnabled(true);
		particles.pushTranslation();
		particles.setVisible(true);
		particles.putProperty(9, false);
		particles.scalingEnabled = true;
		particles.setRotationSpeedRange(1.0f, 0.05f);
		particles.spawnParticles();
		return particles;
	}

	/**
	 * Every builder pulls its textures from this loader, so it must not be null.
	 */
	protected LevelFactory(TextureManager loader) {
		this.loader = loader;
	}

	/**
	 * Builds one Mesh covering bounds minus the barrier footprints. It uses one quad per rectangle
	 * that splitRect leaves, all at height y. Passing null barriers gives a single full quad.
	 */
	private NodeGroup buildWallMesh(int xmin, int ymin, int xmax, int ymax, int y,
			Barrier[] barriers, int cellSize) {
		Rect bounds = new Rect(xmin, ymin, xmax, ymax);
		LinkedList<Rect> pieces = new LinkedList<>();
		LinkedList<Rect> holes = new LinkedList<>();
		TextureRef floor = loader.getResourceTexture(themeRes[theme][1]);
		if (barriers != null) {
			for (Barrier b : barriers) {
				holes.add(new Rect(b.minX * cellSize, b.minY * cellSize, b.maxX * cellSize, b.maxY * cellSize));
			}
		}
		// Cut the barrier holes out of the surface
		splitRect(bounds, holes, pieces);
		// Each piece needs 12 vertex ints (4 corners × xyz), 6 indices and 8 UV ints.
		int[] vertices = new int[pieces.size() * 12];
		short[] indices = new short[pieces.size() * 6];
		int[] uvs = new int[pieces.size() * 8];
		// The texture repeats six times along each side
		float tileWidth = (xmax - xmin) / 6.0f;
		float tileHeight = (ymax - ymin) / 6.0f;
		int indexPos = 0;
		int quad = 0;
		int uvPos = 0;
		int vertexPos = 0;
		for (Rect r : pieces) {
			int left = r.minX;
			vertices[vertexPos] = left;
			vertices[vertexPos + 1] = y;
			int top = r.minY;
			vertices[vertexPos + 2] = top;
			int right = r.maxX;
			vertices[vertexPos + 3] = right;
			vertices[vertexPos + 4] = y;
			vertices[vertexPos + 5] = top;
			vertices[vertexPos + 6] = right;
			vertices[vertexPos + 7] = y;
			int bottom = r.maxY;
			vertices[vertexPos + 8] = bottom;
			vertices[vertexPos + 9] = left;
			vertices[vertexPos + 10] = y;
			vertices[vertexPos + 11] = bottom;
			vertexPos += 12;
			// Indices are shorts, so base + 3 only fits while there are at most 8192 pieces.
			int base = quad * 4;
			indices[indexPos] = (short) base;
			indices[indexPos + 1] = (short) (base + 1);
			short third = (short) (base + 2);
			indices[indexPos + 2] = third;
			indices[indexPos + 3] = (short) base;
			indices[indexPos + 4] = third;
			indices[indexPos + 5] = (short) (base + 3);
			indexPos += 6;
			// UVs come from absolute coordinates, not the piece's own corners, so the texture
			// lines up across the cuts. For example, xmin -20 and xmax 20 give tileWidth 6.67, and
			// left -20 maps to -3.0, which is -196608.
			uvs[uvPos] = (int) (left / tileWidth * 65536.0f);
			uvs[uvPos + 1] = (int) (top / tileHeight * 65536.0f);
			uvs[uvPos + 2] = (int) (right / tileWidth * 65536.0f);
			uvs[uvPos + 3] = (int) (top / tileHeight * 65536.0f);
			uvs[uvPos + 4] = (int) (right / tileWidth * 65536.0f);
			uvs[uvPos + 5] = (int) (bottom / tileHeight * 65536.0f);
			uvs[uvPos + 6] = (int) (left / tileWidth * 65536.0f);
			uvs[uvPos + 7] = (int) (bottom / tileHeight * 65536.0f);
			uvPos += 8;
			quad++;
		}
		NodeGroup group = new NodeGroup();
		group.addChild(new Mesh(vertices, indices, uvs, floor));
		return group;
	}

	/**
	 * Builds four upright quads along the edges of the rectangle, between heights -offset and
	 * -offset + height. Each side has its own four vertices so its UVs can restart at 0.
	 */
	private Renderable buildFrame(int xmin, int ymin, int xmax, int ymax, int height, int offset) {
		NodeGroup frame = new NodeGroup();
		frame.putProperty(1, new int[] { 65536, 65536, 65536, 32768 });
		frame.setVisible(true);
		int bottom = -offset;
		int top = bottom + height;
		int[] vertices = {
				xmin, bottom, ymax, xmax, bottom, ymax, xmax, top, ymax, xmin, top, ymax,
				xmax, bottom, ymax, xmax, bottom, ymin, xmax, top, ymin, xmax, top, ymax,
				xmin, bottom, ymin, xmax, bottom, ymin, xmax, top, ymin, xmin, top, ymin,
				xmin, bottom, ymax, xmin, bottom, ymin, xmin, top, ymin, xmin, top, ymax };
		short[] indices = { 0, 1, 2, 3, 0, 2, 4, 5, 6, 7, 4, 6, 8, 9, 10, 11, 8, 10, 12, 13, 14, 15, 12, 14 };
		// In 16.16 form, u runs 0 to -5.0 and v runs 0 to -1.0 on each side, whatever the side's
		// length.
		int[] uvs = { 0, 0, -327680, 0, -327680, -65536, 0, -65536, 0, 0, -327680, 0, -327680, -65536, 0, -65536, 0, 0,
				-327680, 0, -327680, -65536, 0, -65536, 0, 0, -327680, 0, -327680, -65536, 0, -65536 };
		TextureRef texture = loader.getResourceTexture(themeRes[theme][0]);
		Mesh mesh = new Mesh(vertices, indices, uvs, texture);
		frame.putProperty(1, new int[] { 65536, 65536, 65536, 32768 });
		frame.add(mesh);
		return frame;
	}

	// Splits the area around the first overlapping hole and recurses on the parts
	private void splitRect(Rect area, List<Rect> holes, List<Rect> result) {
		Rect hit = new Rect();
		LinkedList<Rect> parts = new LinkedList<>();
		boolean split = false;
		boolean cutRight = false;
		boolean cutLeft = false;
		boolean cutTop = false;
		boolean cutBottom = false;
		for (Rect hole : holes) {
			if (hole.minX > area.minX && hole.minX < area.maxX
					&& hole.maxY > area.minY && hole.minY < area.maxY) {
				parts.add(new Rect(area.minX, area.maxY, hole.minX, area.minY));
				area.minX = hole.minX;
				hit = hole;
				cutLeft = true;
				split = true;
			}
			if (hole.maxX > area.minX && hole.maxX < area.maxX
					&& hole.maxY > area.minY && hole.minY < area.maxY) {
				parts.add(new Rect(hole.maxX, area.maxY, area.maxX, area.minY));
				area.maxX = hole.maxX;
				hit = hole;
				cutRight = true;
				split = true;
			}
			if (hole.minY > area.minY && hole.minY < area.maxY
					&& hole.minX < area.maxX && hole.maxX > area.minX) {
				parts.add(new Rect(area.minX, area.minY, area.maxX, hole.minY));
				area.minY = hole.minY;
				hit = hole;
				cutTop = true;
				split = true;
			}
			// Unlike the other three cuts, this one does not shrink area, because the core left
			// over after it is not kept.
			if (hole.maxY > area.minY && hole.maxY < area.maxY
					&& hole.minX < area.maxX && hole.maxX > area.minX) {
				parts.add(new Rect(area.minX, hole.maxY, area.maxX, area.maxY));
				hit = hole;
				split = true;
				cutBottom = true;
			}
			// Only the first hole that cuts anything is handled in this pass. The strips are split
			// against the remaining holes by recursion.
			if (split) {
				break;
			}
		}
		if (!split) {
			// An area lying wholly inside a hole has no hole edge inside it either, and is no floor.
			for (Rect hole : holes) {
				if (hole.minX <= area.minX && hole.maxX >= area.maxX
						&& hole.minY <= area.minY && hole.maxY >= area.maxY) {
					return;
				}
			}
			// No hole edge falls inside area and no hole covers it, so area is kept as a piece of
			// the surface.
			result.add(area);
			return;
		}
		// A hole whose four edges all fell inside area is now fully carved out, so it is removed
		// from the shared list and later recursion no longer tests it.
		if (cutLeft && cutBottom && cutRight && cutTop) {
			holes.remove(hit);
		}
		for (Rect part : parts) {
			splitRect(part, holes, result);
		}
	}

	/**
	 * All four corners share the given x and z. Two sit at y and two at y + height, drawn as
	 * triangles 0,3,1 and 0,2,3 with a full 0 to 1.0 UV square.
	 */
	public Mesh buildTrailWall(int x, int z, int y, int height, int player) {
		int[] vertices = new int[12];
		vertices[0] = x;
		vertices[1] = y;
		vertices[2] = z;
		vertices[3] = x;
		int top = vertices[4] = height + y;
		vertices[5] = z;
		vertices[6] = x;
		vertices[7] = y;
		vertices[8] = z;
		vertices[9] = x;
		vertices[10] = top;
		vertices[11] = z;
		short[] indices = { 0, 3, 1, 0, 2, 3 };
		int[] uvs = { 0, 0, 0, 65536, 65536, 0, 65536, 65536 };
		return new Mesh(vertices, indices, uvs, loader.getResourceTexture(WALL_RES[player]));
	}

	/**
	 * Builds a float quad in the y = 0 plane, spanning x -1 to 1 and z 0 to -1. Its v coordinate
	 * runs 0 to 40 along z, and it starts positioned at the origin.
	 */
	public FloatMesh buildShot() {
		float[] vertices = { -1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, -1.0f };
		short[] indices = { 0, 1, 2, 0, 2, 3 };
		float[] uvs = { 0.0f, 40.0f, 1.0f, 40.0f, 1.0f, 0.0f, 0.0f, 0.0f };
		TextureRef texture = loader.getResourceTexture(R.raw.shoot);
		FloatMesh shot = new FloatMesh(vertices, indices, null, uvs, texture);
		shot.setTransformEnabled(true);
		shot.pushTranslation();
		shot.setPosition(0.0f, 0.0f, 0.0f);
		shot.setVisible(true);
		shot.putProperty(1, new int[] { 65536, 65536, 65536, 49152 });
		shot.putProperty(2, new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA });
		shot.putProperty(6, false);
		shot.putProperty(3, true);
		shot.putProperty(9, false);
		return shot;
	}

	/**
	 * Makes an empty group registered as a renderer layer and returns it for the caller to fill.
	 */
	public NodeGroup buildTrail(int player, SceneRenderer renderer) {
		NodeGroup trail = new NodeGroup();
		trail.putProperty(1, new int[] { 65536, 65536, 65536, 45056 });
		trail.setVisible(true);
		trail.putProperty(9, false);
		renderer.addLayer(trail);
		loader.getResourceTexture(WALL_RES[player]);
		return trail;
	}

	/**
	 * The model is loaded only when the cache is empty, so context is used only on the first call.
	 * The rear wheel texture is set on the cached template before copying. The player's body and
	 * front wheel textures are set only on the returned copy. The names looked up must exist in
	 * the model, or the cast or the setMaterial call fails.
	 */
	public NodeGroup loadCycle(int player, SceneRenderer renderer, Context context) {
		if (cycleScene == null) {
			String packageName = context.getPackageName();
			ObjectLoader objectLoader = new ObjectLoader(context, packageName);
			objectLoader.setResource(R.raw.p1_cycle);
			cycleScene = objectLoader.load(loader, false);
		}
		((FloatMesh) cycleScene.findByName("wheel_bk")).setMaterial(loader.getResourceTexture(R.raw.wheel_ba));
		NodeGroup cycle = cycleScene.copy();
		FloatMesh body = (FloatMesh) cycle.findByName("body");
		FloatMesh frontWheel = (FloatMesh) cycle.findByName("wheel_fr");
		body.setMaterial(loader.getResourceTexture(CYCLE_RES[player]));
		frontWheel.setMaterial(loader.getResourceTexture(WHEEL_FRONT_RES[player]));
		cycle.putProperty(1, new int[] { 65536, 65536, 65536, 65536 });
		cycle.setVisible(true);
		cycle.putProperty(9, true);
		cycle.setTransformEnabled(true);
		renderer.addLayer(cycle);
		return cycle;
	}

	public NodeGroup loadExit(TouchZone zone, float scale, int levelHeight, Context context,
			SceneRenderer renderer) {
		String packageName = context.getPackageName();
		ObjectLoader objectLoader = new ObjectLoader(context, packageName);
		objectLoader.setResource(R.raw.exit);
		exitScene = objectLoader.load(loader, false);
		NodeGroup exit = exitScene.copy();
		exit.putProperty(1, new int[] { 65536, 65536, 65536, 65536 });
		exit.putProperty(9, true);
		exit.setVisible(true);
		exit.setTransformEnabled(true);
		exit.pushTranslation();
		// x and z are scaled zone coordinates. The height is negated like the barrier heights,
		// from zone.level halved times levelHeight.
		exit.setPosition(zone.x * scale, -(zone.level / 2) * levelHeight, zone.y * scale);
		TransformNode rotor1 = (FloatMesh) exit.findByName("rotor1");
		rotor1.setTransformEnabled(true);
		// Each rotor gets its own rotation so the animators below can turn it independently of the
		// exit's translation.
		rotor1.pushRotation();
		TransformNode rotor2 = (FloatMesh) exit.findByName("rotor2");
		rotor2.setTransformEnabled(true);
		rotor2.pushRotation();

		// One full turn around the y axis per second
		KeyframeSet spin = new KeyframeSet();
		Keyframe first = new Keyframe(4);
		first.interpolation = 0;
		first.time = 0;
		// Each keyframe holds an angle followed by the axis (0, 1, 0).
		first.values = new float[] { 0.0f, 0.0f, 1.0f, 0.0f };
		spin.addRotation(first);
		Keyframe last = new Keyframe(4);
		last.interpolation = 1;
		last.time = 1000;
		last.values = new float[] { 360.0f, 0.0f, 1.0f, 0.0f };
		spin.addRotation(last);

		// Both animators share the single spin track and the name "exit", and they differ only in
		// which rotor they drive.
		Animator animator1 = new Animator();
		animator1.setLooping(true);
		animator1.setTrack(spin);
		animator1.setTarget(rotor1);
		animator1.setName("exit");
		renderer.addEffect(animator1);
		Animator animator2 = new Animator();
		animator2.setLooping(true);
		animator2.setTrack(spin);
		animator2.setName("exit");
		animator2.setTarget(rotor2);
		renderer.addEffect(animator2);
		return exit;
	}
}
