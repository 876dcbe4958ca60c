/*
 * Shows an end-of-game screen: a loaded 3D model turned by a looping keyframe animation, with
 * paged text run by a ticker on the same renderer. initScene builds the renderer and view, adds
 * the model as a layer, attaches the animator as an effect, fills and starts the ticker, places
 * the camera, and only then sets the content view. Both onCreate and onRestart call it, so each
 * return from a stop rebuilds the scene.
 */
package com.tortatec.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.engine.NodeGroup;
import app.engine.SceneRenderer;
import app.engine.TextTicker;
import app.engine.loader.ObjectLoader;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

public class EndGameActivity extends Activity {

    private TronGLSurfaceView glView = null;
    private SceneRenderer renderer;
    private NodeGroup model;
    private TextTicker creditsScroller;

    private void initScene() {

        renderer = new SceneRenderer(this);
        renderer.setLightingEnabled(true);
        glView = new TronGLSurfaceView(this);
        glView.setRenderer(renderer);

        // object loading
        ObjectLoader loader = new ObjectLoader(this, getPackageName());
        loader.setResource(R.raw.recognizer_obj);

        // The same loaded group becomes the renderer's layer and, below, the animator's target, so
        // one node is both drawn and moved.
        model = loader.load(renderer.getTextures(), true);

        renderer.addLayer(model);

        // animation keyframes
        KeyframeSet kfs = new KeyframeSet();
        // Five keyframes sit 4000 apart (0 to 16000). The first value rises 360 per step, from 0
        // to 1440. The second runs -0.5, 0, 0.5, 0, -0.5, and the other two stay 1 and 0. The last
        // frame therefore repeats the first one's last three values when the track loops.
        Keyframe kf = new Keyframe(4);
        kf.values[0] = 0.0f;
        kf.values[1] = -0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 0;
        kf.interpolation = 1;
        kfs.addRotation(kf);

        kf = new Keyframe(4);
        kf.values[0] = 360.0f;
        kf.values[1] = 0f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 4000;
        kf.interpolation = 1;
        kfs.addRotation(kf);

        kf = new Keyframe(4);
        kf.values[0] = 720.0f;
        kf.values[1] = 0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 8000;
        kf.interpolation = 1;
        kfs.addRotation(kf);

        kf = new Keyframe(4);
        kf.values[0] = 1080.0f;
        kf.values[1] = 0f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 12000;
        kf.interpolation = 1;
        kfs.addRotation(kf);

        kf = new Keyframe(4);
        kf.values[0] = 1440.0f;
        kf.values[1] = -0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 16000;
        kf.interpolation = 1;
        kfs.addRotation(kf);

        // Transform is enabled and a rotation pushed on the model before it is set as the
        // animator's target.
        Animator anim = new Animator();
        anim.setLooping(true);
        anim.setTrack(kfs);
        model.setTransformEnabled(true);
        model.pushRotation();
        anim.setTarget(model);
        renderer.addEffect(anim);

        SharedPreferences settings = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), MODE_PRIVATE);
        // The name comes from the app-private preferences file, or a fixed default if none was
        // saved, and fills the %s in the first page's second line.
        String playerName = settings.getString(getString(R.string.PLAYER_NAME_PREFS), "TRON");

        // setup the end game message ticker
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Each addText's second argument matches its page in order: 0 after the first addPage, up
        // to 3 after the fourth.
        creditsScroller = new TextTicker(this,metrics,renderer);
        creditsScroller.addPage();
        creditsScroller.addText("CONGRATULATIONS !!!", 0, 22, false);
        creditsScroller.addText(String.format("%s YOU HAVE REACHED ", playerName), 0, 16, false);
        creditsScroller.addText("FINAL LEVEL OF TRACE_ON", 0, 16, false);
        creditsScroller.addText("AS THE BEST LIGHT CYCLE DRIVER ", 0, 16, false);
        creditsScroller.addText("YOU MANAGED TO ESCAPE", 0, 16, false);
        creditsScroller.addText("FROM GAME ZONE", 0, 16, false);
        creditsScroller.addText("THANK YOU FOR PLAYING THIS GAME", 0,16,false);
        creditsScroller.addPage();
        creditsScroller.addText("CREDITS:", 1, 22, false);
        creditsScroller.addText("", 1, 16, false);
        creditsScroller.addText("PROGRAMMING", 1, 22, false);
        creditsScroller.addText("DESIGN", 1, 22, false);
        creditsScroller.addText("GRAPHICS", 1, 22, false);
        creditsScroller.addText("", 1, 22, false);
        creditsScroller.addText("", 1, 30, false);
        creditsScroller.addPage();
        creditsScroller.addText("SFX & MUSIC", 2, 25, false);
        creditsScroller.addText("all sounds are from:", 2, 16, false);
        creditsScroller.addText("www.freesound.org", 2, 25, false);
        creditsScroller.addPage();
        creditsScroller.addText("MUSIC", 3, 25, false);
        creditsScroller.addText("MusicAuthor", 3, 25, false);
        creditsScroller.addText("", 3, 25, false);
        creditsScroller.addText("", 3, 25, false);
        creditsScroller.addText("SoundUserA", 3, 24, false);
        creditsScroller.addText("SoundUserB", 3, 24, false);
        creditsScroller.addText("SoundUserC", 3, 24, false);
        creditsScroller.addText("SoundUserD", 3, 24, false);

        creditsScroller.setInterval(11000);
        // Rebuilding runs once, after every page and line is added and before start.
        creditsScroller.rebuildAll();
        creditsScroller.start();
        renderer.getCamera().setPosition(0.0f,1.0f,-34.0f);

        // The view becomes content last, after layers, effects, ticker and camera are set.
        setContentView(glView);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initScene();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart creates a new renderer, view, model and ticker rather than reusing the earlier
        // ones.
        initScene();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Both start and stop only defer to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }
}
