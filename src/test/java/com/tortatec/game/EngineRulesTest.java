/*
 * Robolectric tests for the engine: NodeGroup copying and lookup by name, the order and modelview
 * depth of SceneRenderer's draws for deferred nodes, and TextureManager's bookkeeping on delete
 * and on undecodable resources. GL comes from TestSupport.fakeGl, wrapped in a recording proxy
 * where calls must be observed.
 */
package com.tortatec.game;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import app.engine.FloatMesh;
import app.engine.NodeGroup;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.TextureManager;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The engine's scene graph, renderer and texture manager. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds its own index buffer, which the draw test uses to tell meshes apart.
	 */
	private static FloatMesh triangle() {
		return new FloatMesh(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0}, new short[] {0, 1, 2}, null, null, null);
	}

	/** NodeGroup.copy: a copied group keeps its name, so the copy can be searched by it. */
	@Test
	public void copiedGroupKeepsItsName() {
		NodeGroup root = new NodeGroup();
		NodeGroup inner = new NodeGroup();
		inner.setName("inner");
		root.add(inner);
		assertNotNull(root.copy().findByName("inner"));
		assertEquals("inner", inner.copy().getName());
	}

	/**
	 * Renderer: a key-5 (deferred) node is drawn once, at flush, and a deferred transformed group
	 * leaves the modelview matrix to its siblings as it found it.
	 */
	@Test
	public void deferredNodesDrawOnceInPlace() {
		FloatMesh sibling = triangle(), deferred = triangle(), child = triangle();
		NodeGroup group = new NodeGroup();
		group.setVisible(true);
		// The child is expected at depth 1, one push inside this transformed group.
		group.setTransformEnabled(true);
		group.putProperty(5, null);
		group.add(child);
		deferred.setVisible(true);
		deferred.putProperty(5, null);
		NodeGroup root = new NodeGroup();
		root.add(group);
		root.add(sibling);
		root.add(deferred);

		// each draw as its mesh and the modelview stack depth it is drawn at
		List<String> draws = new ArrayList<>();
		int[] mode = {GL10.GL_MODELVIEW}, depth = {0};
		GL10 base = TestSupport.fakeGl();
		GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					String name = method.getName();
					// Tracking the mode keeps pushes and pops on other matrix stacks out of the
					// depth count.
					if (name.equals("glMatrixMode")) mode[0] = (Integer) args[0];
					boolean modelview = mode[0] == GL10.GL_MODELVIEW;
					if (name.equals("glPushMatrix") && modelview) depth[0]++;
					if (name.equals("glPopMatrix") && modelview && depth[0] > 0) depth[0]--;
					if (name.equals("glDrawElements")) {
						Buffer b = (Buffer) args[3];
						// args[3] of glDrawElements is the index buffer; comparing it by identity
						// with each mesh's getIndices names the mesh.
						String mesh = b == sibling.getIndices() ? "sibling" : b == deferred.getIndices() ? "deferred"
								: b == child.getIndices() ? "child" : "other";
						draws.add(mesh + "@" + depth[0]);
					}
					// Every call still reaches the fake GL, so the renderer gets its usual return
					// values.
					return method.invoke(base, args);
				});
		SceneRenderer renderer = new SceneRenderer(context);
		renderer.addLayer(root);
		renderer.onDrawFrame(gl);
		// Each node draws once: sibling in the normal pass, then at flush the deferred group's
		// child inside its push and the deferred mesh back at depth 0.
		assertEquals(List.of("sibling@0", "child@1", "deferred@0"), draws);
	}

	/**
	 * TextureManager: deleting a bitmap texture drops it from the bitmap map; a raw resource that
	 * is no image makes no texture and does not stop reloadAll.
	 */
	@Test
	public void texturesDeleteAndReload() {
		TextureManager textures = new TextureManager();
		Sprite sprite = textures.uploadBitmapTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Map<?, ?> bitmaps = TestSupport.field(textures, "bitmapTextures");
		assertEquals(1, bitmaps.size());
		textures.deleteTexture(sprite.getTexture());
		// The map is live, so the delete shows without reading the field again.
		assertTrue(bitmaps.isEmpty());

		// as on a device, data that is no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(textures.loadResourceTexture(R.raw.exit, context));
		textures.getResourceTexture(R.raw.exit);
		textures.getResourceTexture(R.raw.btn_up);
		// btn_up follows the undecodable exit texture; reaching the end without an exception is
		// the check.
		textures.reloadAll(null, context);
	}
}
