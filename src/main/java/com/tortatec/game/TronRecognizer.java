/*
 * Runs one arena of the game. onCreate reads the saved preferences, builds the GL view, sounds and
 * controls, then starts RecognizerLevelRunnable on a new thread with the parsed level and shows a
 * loading image. setupLevel is meant to run off the UI thread: it builds the game state, arena,
 * vehicles, one computer player per vehicle, the result overlay and a keyframed fly-over for the
 * intro camera. A touch after the intro calls beginPlayback and startGameLoop, which starts a
 * thread running run: fixed-step updates, joystick or sensor steering, and hit tests for shots.
 * Scene changes from either thread and from the GameState callbacks happen while holding the
 * renderer's lock.
 */
package com.tortatec.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.engine.Camera;
import app.engine.Line3;
import app.engine.FloatMesh;
import app.engine.NodeGroup;
import app.engine.ParticleSystem;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.TextTicker;
import app.engine.Vec3;
import app.engine.VectorPair;
import app.engine.scene.AnimationListener;
import app.engine.scene.Animator;
import app.engine.scene.KeyframeSet;
import app.engine.scene.Keyframe;
import app.util.KeyframeUtils;

import java.io.File;
import java.util.Random;

public class TronRecognizer extends Activity implements Runnable, 
		View.OnTouchListener, TouchListener, AngleListener, AnimationListener {
	GameState gameState;
	private Thread gameThread;
	/**
	 * Written by the UI thread in startGameLoop and stopGameLoop and read by the game thread's
	 * loop condition, hence volatile.
	 */
	private volatile boolean running;
	Handler handler;
    private Camera introCamera;
    private TronRenderer camera;
    SceneRenderer renderer;
    Vehicle[] vehicles;
    MenuOverlay winText;
    private ComputerPlayer[] computerPlayers;
    private int playerIndex;
    private boolean vibrationsEnabled, engineSfxEnabled, sfxEnabled,
    	rampBandEnabled, fogEnabled;
    boolean useScreenJoystick;
    private RelativeOrientation sensorController;
    private DragTouchHandler touchController;
    private float steering;
    private SoundPlayer soundManager;
    TextTicker messageOverlay;
    private OrientationSensor inputSensors;
    private Vibrator vibrator;
    TronGLSurfaceView glView;
    private LevelFactory levelFactory;
    /**
     * Index into GameConstants.levelResources, used both to load the level and to decide on
     * unlocking the next one.
     */
    int startLevel = 0;
    ImageView loadingImage;
    RelativeLayout layout;
    /**
     * fixedPointScale is the level's scaleFactor in 16.16 fixed point; for example, a scaleFactor
     * of 0.5 gives 32768.
     */
    private int fixedPointScale, vehicleCount;
    private boolean paused = false;
    private int vehicleType = 1;
    Animator activeAnimation;
    Sprite pauseButton, sight, joystickWidget, joystickOuter;
    /**
     * hitCount counts shot hits in this session; onStop adds it to the stored total and resets it.
     */
    private int hitCount, reachedLevel, vehiclesLeft;
    private String playerName;
    Dialog pauseDialog;

    private MenuActionListener winListener = new RecognizerCallback(this);

    // Shows the loading screen and loads the selected level again in the background.
    static void reloadLevel(TronRecognizer recognizer) {
        recognizer.showLoadingScreen();
        BoardConfig level = new BoardConfig();
        level.loadFromResource(recognizer, GameConstants.levelResources[
             recognizer.startLevel]);
        (new Thread(new LevelSetupRunnable(recognizer, level))).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(
        		getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE);
        
        // The saved vehicle style is left out of the computer vehicles' styles in setupLevel.
        vehicleType = prefs.getInt(
        		getString(R.string.PLAYER_VEHICLE_PREFS), 0);
        
        startLevel = prefs.getInt(
        		getString(R.string.SELECTED_START_LEVEL_PREFS), 0);
        
        playerName = prefs.getString(getString(R.string.PLAYER_NAME_PREFS),
        	"TRON");
        
        rampBandEnabled = prefs.getBoolean(
                getString(R.string.RAMP_BAND_PREFS), true);
        
        sfxEnabled = prefs.getBoolean(getString(R.string.SFX_PREFS), true);
        
        engineSfxEnabled = prefs.getBoolean(
        		getString(R.string.ENGINE_SFX_PREFS), true);
        
        vibrationsEnabled = prefs.getBoolean(
        		getString(R.string.VIBRATIONS_PREFS), true);
        
        fogEnabled = prefs.getBoolean(getString(R.string.FOG_PREFS), true);
        
        reachedLevel = prefs.getInt(getString(R.string.REACHED_LEVEL_PREFS),
        	0);
        
        useScreenJoystick = prefs.getBoolean(
        		getString(R.string.SCREEN_JOYSTICK_PREFS), false);

        handler = new Handler();
        renderer = new SceneRenderer(this);
        renderer.setFogEnabled(fogEnabled);
        glView = new TronGLSurfaceView(this);
        glView.setRenderer(renderer);

        glView.setOnTouchListener(this);
        loadingImage = new ImageView(this);
        loadingImage.setImageBitmap(null);
        getWindow().addFlags(
        	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        levelFactory = new LevelFactory(renderer.getTextures());
        inputSensors = new OrientationSensor(this);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Sound ids used later: 4 is the looped engine in run, 1 is the turn sound, 2 is played in
        // onVehicleCrashed and 3 is the shot in onTouch.
        soundManager = new SoundPlayer(3, this, 5);
        
        // With sound effects off nothing is loaded, and the engine loop needs both switches on.
        if (sfxEnabled) {
        	if (engineSfxEnabled)
                soundManager.loadSound(4, R.raw.recognizer_sfx);
       	
            soundManager.loadSound(1, R.raw.turn_sfx);
            soundManager.loadSound(2, R.raw.death_sfx);
            soundManager.loadSound(3, R.raw.laser_sfx);
        }

        // Lives handed to each new GameState.
        vehiclesLeft = 4;
        hitCount = 0;
        
        BoardConfig level = new BoardConfig();
        level.loadFromResource(this, GameConstants.levelResources[
             startLevel]);
        // Menu backdrop is a Camera
        introCamera = (Camera)renderer.getCamera();
        // Bare camera renderer
        camera = new TronRenderer();    
        paused = false;

        // setup the GUI
        layout = new RelativeLayout(this);
        layout.addView(glView);
        setContentView(layout);

        sensorController = new RelativeOrientation(inputSensors);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        touchController = new DragTouchHandler(60.0f, 40.0f, 75.0f, 75.0f, 
        	metrics.heightPixels);
        
        // Initialize the activation state of the touch controller.
        touchController.setEnabled(useScreenJoystick);

       // This fallback comes after setEnabled, so the touch controller stays disabled here and is
       // only enabled when startGameLoop sees useScreenJoystick.
       if (!useScreenJoystick && !sensorController.isSupported())
         useScreenJoystick = true;

    	// Start essential resource loaders.
        (new Thread(new RecognizerLevelRunnable(this, level))).start();
           
    	// Show the loading screen.
    	showLoadingScreen();
    }

    /*
     * Used to initialize the virtual world. 
     * It can run asynchronously without perturbing the UI thread.
     */
    public void setupLevel(BoardConfig level) {
    	// Just sleep for a bit.
    	SystemClock.sleep(5000);
    	
        // Listener callbacks such as onVehicleCrashed and onTurn come from this GameState.
        gameState = new GameState(level, vehiclesLeft);
        gameState.addListener(this);
        // Example: a scaleFactor of 1.5 gives 98304.
        fixedPointScale = (int)(level.scaleFactor * (1 << 16));
        
        // This is a static field, so the value set here holds for every Vehicle; the board
        // distance is shifted into 16.16 fixed point.
        Vehicle.FIXED_ONE = level.boardLevelDistance << 16;
        vehicleCount = level.playerTypes.length;
        // The reset is queued on the GL thread instead of running here.
        glView.queueEvent(new RecognizerResetRunnable(this));

        Thread.yield();
        SystemClock.sleep(500);
        // Layers are added only while holding the lock; the game loop and the callbacks take the
        // same lock.
        renderer.getLock().lock();
        
        long seed = SystemClock.uptimeMillis();
        // The theme is 0 or 1, picked from a seed taken from uptime.
        int theme = new Random(seed).nextInt(2);
        
        // Create the arena layer.
        renderer.addLayer(levelFactory.buildLevel(
        	level.logicalWidth, level.logicalHeight, level.holes, 
        	fixedPointScale, level.boardLevelDistance << 16, rampBandEnabled,
        	theme));
        // The half-extents of the board in world units, inset by 2. Example: logicalWidth 100 and
        // scaleFactor 0.5 give 0.5 * 100 * 0.5 - 2 = 23.
        float haxisX =  
        	0.5f * level.logicalWidth * level.scaleFactor - 2.0f;
        
        float haxisZ =  
        	0.5f * level.logicalHeight * level.scaleFactor - 2.0f;
        
        float haxisY = 2.0f * level.boardLevelDistance;
        Line3 viewPlane = new Line3(new Vec3(0.0f, 1.0f, 0.0f),
                new Vec3(0.0f, -haxisY, 0.0f));
        FloatMesh shotMesh = 
        	levelFactory.buildShot();
        
        renderer.addLayer(shotMesh);
        camera.setShotMesh(shotMesh);
        
        camera.setHitPlane(viewPlane);
        // The camera is kept inside the box from (-haxisX, 1, -haxisZ) to (haxisX, haxisY,
        // haxisZ).
        camera.setBounds(-haxisX, 1.0f, -haxisZ, haxisX, haxisY, haxisZ);
        
        // Allocation, initialization.
        vehicles = new Vehicle[vehicleCount];
        computerPlayers = new ComputerPlayer[level.countActivePlayers() + 1];
        
        // skinIt runs one step ahead of playerIt once it meets vehicleType, so that style is never
        // used. With vehicleType 1 and five vehicles, the styles are 0, 2, 3, 4, 0.
        for (int playerIt = 0, skinIt = 0, computerIt = 0; 
        		playerIt < vehicleCount; playerIt++, skinIt++) {
        	// A single check is enough, because after the increment skinIt % 5 cannot equal
        	// vehicleType again in this pass.
        	if (skinIt % 5 == vehicleType)
        		skinIt++;
        	
    		int displayStyle = skinIt % 5;

    		NodeGroup trailGroup = 
    			levelFactory.buildTrail(displayStyle, renderer);
    		vehicles[playerIt] = new Vehicle(playerIt, 
        		gameState.getPlayer(playerIt), trailGroup, fixedPointScale, 2,
        		levelFactory, renderer, displayStyle);
    	
    		vehicles[playerIt].setRenderable(levelFactory
    			.buildParticles(vehicles[playerIt].getColour()));
    		
    		vehicles[playerIt].setModel(
        		levelFactory.loadCycle(
        		displayStyle, renderer, this));
    		
    		vehicles[playerIt].redraw();
    		// Set the player index.
    		if (level.playerTypes[playerIt] == 0)
    			playerIndex = playerIt;
    		
    		// A ComputerPlayer is created for every vehicle, including the player's, with
    		// computerIt counting alongside playerIt.
    		computerPlayers[computerIt] = new ComputerPlayer(
    			gameState.getPlayer(playerIt), gameState);
    		
    		computerIt++;	
    	}
        // Exits are optional; without them only the arena, the shot and the vehicles make up the
        // scene.
        if (level.exits != null) {
        	TouchZone[] exits = level.exits;
        	
        	for (int it = 0; it < exits.length; it++)
        		renderer.addLayer(levelFactory.loadExit(
           		exits[it], level.scaleFactor, level.boardLevelDistance, this, renderer));
        }
       
        renderer.getLock().unlock();
   
        inputSensors.setThresholds(-0.3f, 0.3f);
        inputSensors.setResetRange(-0.2f, 0.2f);
        
        DisplayMetrics screenTraits = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(screenTraits);
        // Screen sizes are converted to density-independent pixels. Example: 480x800 pixels at
        // density 2 give halfXPix 240, which becomes 120, and deltaYPix is 800 / 2 - 30 = 370.
        float halfXPix = screenTraits.widthPixels / 2.0f;
        // Pixels to density-independent pixels.
        float pixToDpi = 1.0f / screenTraits.density;
        float deltaYPix = pixToDpi * screenTraits.heightPixels - 30.0f;
        
        Typeface codeFont = Typeface.createFromAsset(getAssets(),
                "fonts" + File.separator + "babind.ttf");
        
        Paint flashFont = new Paint();
        flashFont.setColor(0xe0feffab);
        flashFont.setTypeface(codeFont);
        flashFont.setTextSize(30.0f);
        winText = new MenuOverlay(
        		renderer, 30.0f, 45.0f, deltaYPix, (int)(halfXPix * pixToDpi));
        // Item 1, the winner label, and item 2, the lives left, start hidden; item 3, next level,
        // stays visible. Touches reach the overlay through winText.handleTouch in onTouch.
        winText.addItem(String.format(getString(R.string.playerWin), 
        	gameState.getPlayer(playerIndex).getLabel()), 
        		1, flashFont);
        
        winText.setItemVisible(1, false);
        winText.addItem(String.format(getString(R.string.vehiclesLeft), 
        	gameState.getPlayer(playerIndex).getLives()), 
        		2, flashFont);
        
        winText.setItemVisible(2, false);
        winText.addItem(getString(R.string.nextLevel), 
        	3, flashFont);
        
        winText.setListener(winListener);

        // View changes must run on the UI thread, so the swap is posted to the handler created in
        // onCreate.
        handler.post(new ViewSwapTask(this, level));
        
        Thread.yield();
        // The fly-over starts high at (0, 400, 0), then at height 53 visits the board corners at
        // 2000, 4000, 6000 and 8000 ms, and ends beside the player at 11000 ms.
        Animator animator = new Animator();
        KeyframeSet track = new KeyframeSet();
    	activeAnimation = animator;
        
    	Keyframe person = new Keyframe(3);
        person.interpolation = 0;
        person.values = new float[] { 0.0f, 400.0f, 0.0f };
        person.time = 0;
        track.addPosition(person);
        
        // Build camera track along edges of the volume.
        int translationInterval = 2000;
        
        Point entry = gameState.getMinCorner(),
        	last = gameState.getMaxCorner();
        
        // flatCoeff turns the 16.16 corner coordinates into world units. Example: fixedPointScale
        // 32768 gives 0.5, so a corner x of 40 becomes 20.
        float flatCoeff = fixedPointScale / 65536.0f;
        person = new Keyframe(3);
        person.interpolation = 1;
        person.values = new float[] { 
        	flatCoeff * last.x, 53.00f, flatCoeff * last.y 
        };
        person.time = translationInterval;
        // KeyframeUtils.addKeyframe returns the Keyframe that the following lines fill in, until
        // the one at 450 is added with addPosition.
        person = KeyframeUtils.addKeyframe(track, person, 3);
        person.interpolation = 1;
        person.values = new float[] { 
        	flatCoeff * last.x, 53.00f, flatCoeff * entry.y 
        };
        person.time = 2 * translationInterval;
        person = KeyframeUtils.addKeyframe(track, person, 3);
        person.interpolation = 1;
        person.values = new float[] { 
        	flatCoeff * entry.x, 53.00f, flatCoeff * entry.y 
        };
        person.time = 6000;
        person = KeyframeUtils.addKeyframe(track, person, 3);
        person.interpolation = 3;
        person.values = new float[] { 
        	flatCoeff * entry.x, 53.00f, flatCoeff * last.y 
        };
        person.time = 4 * translationInterval;
        track.addPosition(person);
        
        // target = player position.
        Vec3 destination = vehicles[playerIndex].getOffset();
        person = new Keyframe(3);
        person.interpolation = 2;
        person.values = new float[] { 
        	destination.x + 2.0f, 53.00f, destination.z + 2.0f 
        };
        // 2000 * 11 / 2 = 11000 ms; the integer multiplication comes first, so no rounding is
        // lost.
        person.time = translationInterval * 11 / 2;
        track.addPosition(person);
        
        // Because this activity is the listener, onAnimationEnd runs when the fly-over track
        // finishes.
        animator.setTarget(introCamera);
        animator.setTrack(track);
        animator.setListener(this);
        // The effect and the camera switch are applied together under the lock so the renderer
        // never sees only one of them.
        renderer.getLock().lock();
        renderer.addEffect(animator);
        renderer.setCamera(introCamera);
        renderer.getLock().unlock();
    }

    /**
     * Widths and heights are converted to dp before queuing; for example, 1080x1920 at density 3
     * gives 360, 180 and 320.
     */
    final void updateViewport() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float screenWidthDP = 
        	1.0f / metrics.density * metrics.widthPixels;
        final float halfScreenWidth = 
        	1.0f / metrics.density * (metrics.widthPixels / 2.0f);
        final float halfScreenHeight = 
        	1.0f / metrics.density * (metrics.heightPixels / 2.0f);
        
        glView.queueEvent(new ControlsSetupTask(this, screenWidthDP,
        	halfScreenWidth, halfScreenHeight));
    }

    @Override
    public void run() 
    {
    	// frameDelay is the 25 ms step length, and maxDelta caps a frame's elapsed time at 400 ms.
    	int i, frameDelay = 25;
    	float maxDelta = frameDelay * 16.0f;
        int dwnTime = (int)SystemClock.uptimeMillis();

        // Sensor steering waits for the sensor, posts calibration to the UI thread, waits 3 s,
        // then resets the reference orientation so that steering starts from the held pose.
        if (!useScreenJoystick) {
            while (!inputSensors.isReady())
                SystemClock.sleep(100);

            handler.post(new CalibrateTask(this));
            SystemClock.sleep(3000);
            sensorController.reset();
        }

        // make sure the engine sound's playing
        soundManager.playLooped(4, -1, 1);
        soundManager.setVolume(4, 0.90f);
        camera.reset();

        /*
         * The main game loop
         */
        while (running) 
        {
        	int upTime = (int)SystemClock.uptimeMillis();
       
           	// This spins with yield until at least 25 ms have passed since the last processed
           	// frame.
           	if (upTime - dwnTime < frameDelay) {
           		Thread.yield();
           		continue;
            }

        	int deltaTime = 
        		(upTime - dwnTime <= maxDelta)? upTime - dwnTime : (int)maxDelta;

        	// The elapsed time is clamped, then rounded up to the next whole step plus one.
        	// Example: 37 ms gives 1, so 50 ms; 25 ms gives 50 ms; 1000 ms is clamped to 400,
        	// giving 16 and then 425 ms.
        	deltaTime /= frameDelay;
        	deltaTime = (deltaTime + 1) * frameDelay;
        	
        	// update all computer players
        	for (i = 0; i < computerPlayers.length; i++)
        		computerPlayers[i].advance(deltaTime);

        	// now tell the game state object to move
        	gameState.update(deltaTime);

        	renderer.getLock().lock();
        	touchController.dispatchDrag();

        	// Resynchronize hitbox position with GL offset.
        	for (Vehicle vehicle : vehicles)
        		vehicle.syncOffset();

        	// Translate the orientation error into a turn roll.
        	
        	if (useScreenJoystick) {
        		// Pitch corresponds to backward or forward.
        		camera.setYawSpeed(-touchController.getNormalizedDeltaX() / 2.0f);
        		camera.setPitchSpeed(touchController.getNormalizedDeltaY() / 2.0f);
        		// Steering eases toward its target by deltaTime / 200 of the gap. Example: from 0
        		// toward -1 with 50 ms it moves to -0.25.
        		steering += ((-touchController.getNormalizedDeltaX() / 2.0f) - 
               		steering) / 200.0f * deltaTime;

        		if (steering > 1.0f)
        			steering = 1.0f;

        		if (steering < -1.0f)
        			steering = -1.0f;

        	} else {
        		float[] angles = sensorController.getAngles();
        		camera.setYawSpeed(angles[0]);
        		camera.setPitchSpeed(angles[2]);
        		steering += (-inputSensors.getOrientation()[1] - 
               		steering) / 200.0f * deltaTime;
        		
        		if (steering > 1.0f)
        			steering = 1.0f;

        		if (steering < -1.0f)
        			steering = -1.0f;
        	}

        	// 57.295 converts radians to degrees, so full steering of ±1 rolls the camera about
        	// ±57.3 degrees.
        	camera.setRoll(57.295f * steering);
        	camera.update(deltaTime);
        	
        	// Hit test while a shot animates. The shot runs from ray.start to ray.end, and
        	// projection is the fraction along it. A hit needs 0 < projection < 1 and a
        	// perpendicular distance under 4. For example, a ray from (0,0,0) to (10,0,0) and a
        	// vehicle at (5,3,0) give 0.5 and 3, which is a hit.
        	if (camera.isAnimating()) {
        		VectorPair ray = camera.getHitRay();
        		float distance = 0.0f, projection = 0.0f;

        		for (Vehicle vehicle : vehicles)
        		{
        			Vec3 position = vehicle.getOffset();
        			float dirX = ray.end.x - ray.start.x;
        			float dirY = ray.end.y - ray.start.y;
        			float dirZ = ray.end.z - ray.start.z;
        			float length = (float)Math.sqrt(
        				dirZ * dirZ + (dirY * dirY + dirX * dirX));

        			if (length != 0.0f)
        			{
        				// Project the vehicle onto the shot ray and measure its distance to it.
        				projection = ((position.z - ray.start.z) * dirZ + 
        					((position.y - ray.start.y) * dirY + 
        					(position.x - ray.start.x) * dirX)) / (length * length);
        				float distX = dirX * projection + ray.start.x - position.x;
        				float distY = dirY * projection + ray.start.y - position.y;
        				float distZ = dirZ * projection + ray.start.z - position.z;
        				distance = (float)Math.sqrt(
        					distZ * distZ + (distY * distY + distX * distX));
        			}

        			// A vehicle counts only while its model is enabled. When length is 0,
        			// projection keeps its earlier value and distance is 0 from the reset below.
        			if (projection > 0.0f && projection < 1.0f && 
        					distance < 4.0f && vehicle.getModel().isEnabled()) 
        			{
        				// Shot collided.
        				this.onVehicleCrashed(
        					vehicle.getIndex());

        				if (vibrationsEnabled)
        					this.vibrator.vibrate(
        						GameConstants.vibrationPattern, -1);

        				hitCount++;
               				
        				// Only the tenth hit of a session, played on the furthest level reached,
        				// raises the stored level by one.
        				if ((hitCount == 10) && 
               				(reachedLevel == startLevel) && 
               				(startLevel < GameConstants.levelResources.length)) 
        				{
        					SharedPreferences.Editor edit = getSharedPreferences(
        						getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE).edit();
                			edit.putInt(getString(R.string.REACHED_LEVEL_PREFS), (reachedLevel + 1));
                			edit.commit();
                			// The toast must be shown from the UI thread, so it is posted to the
                			// handler instead of shown from the game thread.
                			handler.post(new NextLevelToastRunnable(this));
        				}
        			}

        			distance = 0.0f;
        		}
        	}

        	renderer.getLock().unlock();
        	// The clock only advances after a processed frame, so skipped spins add up into the
        	// next step.
        	dwnTime = upTime;
        }
    }

    private void showLevelIntro(String notificationMessage) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        messageOverlay = new TextTicker(this, metrics, renderer);
        
        messageOverlay.addPage();
        messageOverlay.setTextColor(0xe0feffab);
        messageOverlay.addText(
        		String.format(getString(R.string.arena), startLevel + 1),
        		0, 28, false);
        
        // Exit mode 2 shows the find-the-exit line; any other mode shows the two last-program-wins
        // lines.
        if (gameState.getExitMode() == 2)
        	messageOverlay.addText(
        			getString(R.string.findTheExit), 0, 26, false);
        else {

        	messageOverlay.addText(
        			getString(R.string.lastRemainingProgram), 0, 26, false);
   
        	messageOverlay.addText(
        			getString(R.string.wins), 0, 26, false);
        }

        messageOverlay.addText(notificationMessage, 0, 20, false);
        messageOverlay.addText(
        	getString(R.string.touchToStart), 0, 20, false);
        // The ticker runs for 6000 ms; RecognizerStateListener receives its events.
        messageOverlay.setDuration(6000);
        messageOverlay.buildAnimations(true);
        messageOverlay.setListener(new RecognizerStateListener(this));
        messageOverlay.start();
    }

    // Lets helper classes show the level intro.
    static void presentLevelIntro(TronRecognizer recognizer, String notificationMessage) {
        recognizer.showLevelIntro(notificationMessage);
    }

    private boolean pickEntityAt(MotionEvent event) {
    	// Sprites are hit-tested with y measured from the bottom of the view. Example: in an
    	// 800-pixel view a touch at y 100 becomes 700.
    	float touchX = event.getX(),
    		touchY = glView.getHeight() - event.getY();

    	renderer.getLock().lock();
    	Sprite pick = renderer.spriteAt(touchX, touchY);

    	// The lock is released on both branches before returning.
    	if (pick != null) {
    		pick.performClick();
    		renderer.getLock().unlock();
    		return true;
    	} else {
    		renderer.getLock().unlock();
    		return false;
    	}
    }
    
    final void showToast(int resourceId) {
    	Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    final void showLoadingScreen() {
        // Each call adds a fresh full-screen image above the GL view and hides the view.
        loadingImage = new ImageView(this);
        layout.addView(loadingImage, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        loadingImage.setImageResource(R.drawable.loading);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glView.setVisibility(View.INVISIBLE);
    }

    public boolean onTouch(View view, MotionEvent event) 
    {
    	// The touch controller sees every event first, so it can claim a pointer before the firing
    	// check below.
    	touchController.onTouchEvent(event);
    	
    	try
    	{
    		switch (event.getActionMasked()) 
    		{
    			case MotionEvent.ACTION_POINTER_DOWN:
    			case MotionEvent.ACTION_DOWN:

    				// While the result overlay shows, touches go only to it.
    				if (winText.isShown()) {
    					winText.handleTouch(event.getX(), 
    						glView.getHeight() - event.getY());
        				return true;
    				}
    				
    				// Start playing when the game loop is idle.
    				if (!running && !paused) {
    					beginPlayback();
    					this.startGameLoop();
    					return true;
    				}

    				// In states 1 and 2 no shot is fired. A new shot needs the previous animation
    				// to be over and the touch to be on a pointer other than the joystick's.
    				if ((gameState.getState() != 1) && 
    						(gameState.getState() != 2)) {
    					if (!camera.isAnimating() && (touchController.getActivePointerId() !=
            				event.getPointerId(event.getActionIndex()))) 
    					{
    						// Fire a shot unless the touch belongs to the joystick.
    						camera.startAnimation();
    						soundManager.playOnce(3, 0);
    					}

    					// The touch is consumed if it hit a sprite or the game is not actively
    					// running.
    					return pickEntityAt(event) || paused || !running;
    				}
    				break;
    			
    			default:
    				return false;
    		}
    	} catch (NullPointerException e) {
    		
    	}

    	return false;
    }

	@Override
	public void onAngleChanged(float angle) {
	}
	
	@Override
	public void onVehicleCrashed(final int id) {
        renderer.getLock().lock();
        ParticleSystem explosion;
        
        // play death sound
        soundManager.playOnce(2, 0);
        
        // The vehicle's own particle system is reused as the explosion, placed at the wreck and
        // added both as a layer and as an effect.
        explosion = vehicles[id].getRenderable();
        vehicles[id].disable();
        vehicles[id].getCycle().kill();
        Vec3 position = vehicles[id].getOffset();
        explosion.setPosition(position.x, position.y, position.z);
        explosion.reset();
        renderer.addLayer(explosion);
        renderer.addEffect(explosion);
        
        // ResetBodyTask is posted to run after the explosion's maximum particle life, taken as a
        // delay in milliseconds.
        gameState.setState(0);
        handler.postDelayed(new ResetBodyTask(this, id), 
        		vehicles[id].getRenderable().getMaxLife());
        renderer.getLock().unlock();
	}
	
	@Override
	public void onHoleEntered(final int id, Barrier hole) {
		renderer.getLock().lock();
		vehicles[id].update(hole);
		renderer.getLock().unlock();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		// The update is posted to the UI thread's handler rather than run in the animator's
		// callback.
		handler.post(new LockedUpdateTask(this));
	}

	@Override
	public void onExitReached(int id) {
		
	}

	@Override
	public void onTurn(int id, Barrier hole) {
		renderer.getLock().lock();
		vehicles[id].update(hole);
		renderer.getLock().unlock();
	}

	@Override
	public void onLevelChanged(int id) {
		renderer.getLock().lock();
		vehicles[id].update(null);
		renderer.getLock().unlock();
	}
	

	/**
	 * Pausing stops the loop and shows dialog 0, which onCreateDialog builds; resuming restarts
	 * the loop, because startGameLoop returns at once while paused is set.
	 */
	public void togglePause() {
		paused = !paused;

		if (paused) {
			stopGameLoop();
			showDialog(0);
		} else {
			startGameLoop();
		}
	}


	public void stopSound() {
        // free all sound resources
        soundManager.release();
	}
	
    /**
     * The loop does not start while paused, while already running or in state 2. It takes its
     * controls from useScreenJoystick: the joystick knob sprite or the orientation sensor.
     */
    public void startGameLoop() {
    	if (paused)
    		return;

    	if (!running && (gameState.getState() != 2)) {
            if (useScreenJoystick) {
            	touchController.setKnob(joystickWidget);
            	touchController.setEnabled(true);
            	
            } else
            	inputSensors.start();
            
        	running = true;
        	gameThread = new Thread(this);
        	gameThread.start();
        }
    }
    
    public void stopGameLoop() {
        if (!running)
        	return;

        // Clearing running ends the game thread's loop after its current frame.
        running = false;
        
        if (!useScreenJoystick)
        	inputSensors.stop();
        
        touchController.setEnabled(false);
        soundManager.stopAll();

        try {
            // A thread cannot wait for itself, so the join is skipped when this is called from the
            // game thread; otherwise it waits at most 1 s.
            if (Thread.currentThread() != gameThread)
                gameThread.join(1000); // max wait

        } catch (InterruptedException ex) {
        }
    }

    // Ends the intro and camera fly-over and shows the player's view.
    private boolean beginPlayback() {
    	// The fly-over effect is removed before the player camera takes over, so the animator no
    	// longer moves a camera that is not in use.
    	messageOverlay.stop();
    	
        renderer.getLock().lock();
        renderer.removeEffect(activeAnimation);

        vehicles[playerIndex].getOffset();
        
        renderer.setCamera(camera);
    	sight.setVisible(true);
        
    	renderer.getLock().unlock();
    	return true;
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts" + File.separator + "babind.ttf");

		pauseDialog = new Dialog(this, R.style.CodeFont);
		pauseDialog.setContentView(R.layout.pausedialog);
		((TextView)pauseDialog.findViewById(R.id.titleTextView)).setTypeface(font);
		pauseDialog.setCancelable(true);

		((ImageView)pauseDialog.findViewById(R.id.btnPlay)).setOnClickListener(
			new PauseDialogClickListener(this));

		((ImageView)pauseDialog.findViewById(R.id.btnMenu)).setOnClickListener(
			new RecognizerDismissListener(this));

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		params.gravity = Gravity.CENTER_HORIZONTAL;
		return pauseDialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSound();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// D-pad left and right are consumed so they have no other effect during play.
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		
		case KeyEvent.KEYCODE_BACK:
			// Back toggles pause except before setupLevel has built the level, in state 2 or while
			// the result text shows. It is always consumed.
			if (winText != null && gameState.getState() != 2 && 
				!winText.isShown())
				
				togglePause();
			
			return true;
		}
		return false;		
	}
	
	@Override
	protected void onPause() {
		// The GL view is paused and the game thread stopped together, so the loop never runs while
		// the surface is paused.
		super.onPause();
		glView.onPause();
		stopGameLoop();
	}
	
	@Override
	protected void onRestart() {
		// Returning to a stopped game does not resume it; the activity closes instead.
		super.onRestart();
		// Clean up and close activity.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}
	
	// Called just before the app window becomes visible to the user.
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The loading image is shown before stopping, so the screen is covered while the activity
		// is in the background.
		showLoadingScreen();
		super.onStop();
        stopGameLoop();
        
		// Only record the score for a named player.
		if (!"".equals(playerName)) {
			PlayerStore store = new PlayerStore(
			    getString(R.string.SHARED_PREFS_NAME), this);
			// indexOfPlayer returns -1 for an unknown name, and getOrAddPlayer then creates that
			// player's slot.
			int slotIdx = store.indexOfPlayer(playerName);

			if (slotIdx == -1)
				slotIdx = store.getOrAddPlayer(playerName);

			// The session's hits are added once; a second onStop (after onRestart's finish) adds none.
			hitCount += store.getCounts(slotIdx);
	        store.setCounts(hitCount, slotIdx);
			store.save();
			hitCount = 0;
		}
	}
}
