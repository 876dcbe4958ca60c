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
import app.engine.core.loader.ObjectLoader;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

public class EndGameActivity extends Activity {

    private TronGLView glView = null;
    private SceneRenderer renderer;
    private NodeGroup model;
    private TextTicker creditsScroller;

    private void initScene() {

        renderer = new SceneRenderer(this);
        renderer.setActive(true);
        glView = new TronGLView(this);
        glView.setRenderer(renderer);

        // object loading
        ObjectLoader loader = new ObjectLoader(this, getPackageName());
        loader.load(R.raw.recognizer_obj);

        model = loader.buildModel(renderer.getRootNode(), true);

        renderer.addNode(model);

        // animation keyframes
        KeyframeSet kfs = new KeyframeSet();
        Keyframe kf = new Keyframe(4);
        kf.values[0] = 0.0f;
        kf.values[1] = -0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 0;
        kf.interpolation = 1;
        kfs.addKeyframe(kf);

        kf = new Keyframe(4);
        kf.values[0] = 360.0f;
        kf.values[1] = 0f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 4000;
        kf.interpolation = 1;
        kfs.addKeyframe(kf);

        kf = new Keyframe(4);
        kf.values[0] = 720.0f;
        kf.values[1] = 0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 8000;
        kf.interpolation = 1;
        kfs.addKeyframe(kf);

        kf = new Keyframe(4);
        kf.values[0] = 1080.0f;
        kf.values[1] = 0f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 12000;
        kf.interpolation = 1;
        kfs.addKeyframe(kf);

        kf = new Keyframe(4);
        kf.values[0] = 1440.0f;
        kf.values[1] = -0.5f;
        kf.values[2] = 1.0f;
        kf.values[3] = 0f;
        kf.time = 16000;
        kf.interpolation = 1;
        kfs.addKeyframe(kf);

        Animator anim = new Animator();
        anim.setLooping(true);
        anim.setKeyframes(kfs);
        model.setAnimated(true);
        model.commit();
        anim.setTarget(model);
        renderer.addAnimator(anim);

        SharedPreferences settings = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), MODE_PRIVATE);
        String playerName = settings.getString(getString(R.string.PLAYER_NAME_PREFS), "TRON");

        // setup the end game message ticker
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        creditsScroller = new TextTicker(this,metrics,renderer);
        creditsScroller.newPage();
        creditsScroller.addLine("CONGRATULATIONS !!!", 0, 22, false);
        creditsScroller.addLine(String.format("%s YOU HAVE REACHED ", playerName), 0, 16, false);
        creditsScroller.addLine("FINAL LEVEL OF TRACE_ON", 0, 16, false);
        creditsScroller.addLine("AS THE BEST LIGHT CYCLE DRIVER ", 0, 16, false);
        creditsScroller.addLine("YOU MANAGED TO ESCAPE", 0, 16, false);
        creditsScroller.addLine("FROM GAME ZONE", 0, 16, false);
        creditsScroller.addLine("THANK YOU FOR PLAYING THIS GAME", 0,16,false);
        creditsScroller.newPage();
        creditsScroller.addLine("CREDITS:", 1, 22, false);
        creditsScroller.addLine("", 1, 16, false);
        creditsScroller.addLine("PROGRAMMING", 1, 22, false);
        creditsScroller.addLine("DESIGN", 1, 22, false);
        creditsScroller.addLine("GRAPHICS", 1, 22, false);
        creditsScroller.addLine("", 1, 22, false);
        creditsScroller.addLine("", 1, 30, false);
        creditsScroller.newPage();
        creditsScroller.addLine("SFX & MUSIC", 2, 25, false);
        creditsScroller.addLine("all sounds are from:", 2, 16, false);
        creditsScroller.addLine("www.freesound.org", 2, 25, false);
        creditsScroller.newPage();
        creditsScroller.addLine("MUSIC", 3, 25, false);
        creditsScroller.addLine("MusicAuthor", 3, 25, false);
        creditsScroller.addLine("", 3, 25, false);
        creditsScroller.addLine("", 3, 25, false);
        creditsScroller.addLine("SoundUserA", 3, 24, false);
        creditsScroller.addLine("SoundUserB", 3, 24, false);
        creditsScroller.addLine("SoundUserC", 3, 24, false);
        creditsScroller.addLine("SoundUserD", 3, 24, false);

        creditsScroller.setPageDelay(11000);
        creditsScroller.build();
        creditsScroller.start();
        renderer.getBackdrop().setPosition(0.0f,1.0f,-34.0f);

        setContentView(glView);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initScene();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initScene();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
