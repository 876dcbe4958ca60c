/*
 * Runs one arena game in a single activity: it reads settings and the chosen board, builds the
 * scene, plays a camera intro, and then runs the round loop on its own thread. onCreate loads a
 * BoardConfig and hands it to BoardLoadTask on a new thread. loadLevel builds the GameState,
 * vehicles, exits, menus and intro animation, and registers this activity as the GameState
 * listener, which is how the crash, turn, hole and exit callbacks arrive. A touch calls beginPlay
 * and then resumeGame, which starts run(). run() steps the computer players, the GameState and the
 * camera until running goes false or the state leaves 0. Scene changes made from any thread happen
 * while the renderer lock is held.
 */
package com.tortatec.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.engine.Camera;
import app.engine.NodeGroup;
import app.engine.ParticleSystem;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.TextTicker;
import app.engine.Transformable;
import app.engine.Vec3;
import app.engine.scene.AnimationListener;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;
import app.engine.scene.Tickable;

/**
 * Acts as the game loop (run), the touch and tilt input handler, and the receiver of game and
 * animation events.
 */
public class Tron extends Activity implements Runnable, View.OnTouchListener, 
TouchListener, AngleListener, AnimationListener 
{

	SceneRenderer renderer;
	TronGLSurfaceView surfaceView;
	private OrientationSensor sensors;
	private LevelFactory levelFactory;
	Dialog pauseDialog;
	RelativeLayout rootLayout;
	ImageView loadingImage;
	
	private Vibrator vibrator;
	private SoundPlayer soundPlayer;
	private Thread gameThread;
	/**
	 * Written by pauseGame and resumeGame and read by the run() loop on the game thread, so
	 * volatile is what lets the loop see a stop.
	 */
	private volatile boolean running;
	/**
	 * Set only by togglePause; while it is true, resumeGame does nothing and touches do not start
	 * play.
	 */
	private boolean paused = false;
	private Vehicle [] vehicles;
	private ComputerPlayer [] computerPlayers;
	/**
	 * Colour slot of the human vehicle; every vehicle takes its colour as a slot modulo 5, and
	 * computer vehicles step past this slot.
	 */
	private int playerVehicle = 1; //may be 0, 1, 2, 3 or 4
	int currentLevel = 0;
	private int vehiclesLeft;
	int playerIndex;
	private int vehicleCount;
	int cameraHeight;
	/**
	 * Index into speedValues that run() reads to choose the camera height above the player; it
	 * starts at 1, which is 4.4 units.
	 */
	AtomicInteger speedIndex;
	private String playerName;
	private boolean newGame,
	sfxEnabled,
	engineSfxEnabled,
	vibrationsEnabled,
	fogEnabled,
	useSensors;
	boolean loadFromFile;
	/**
	 * Board scale in 16.16 fixed point, for example scaleFactor 1.5 gives 98304.
	 */
	private int fixedScale;
	final float [] speedValues = { 2.4f, 4.4f, 8.0f, 16f,
			24.0f };
	final float [] scaleFactors = { 1f, 1f, 1.1f, 1.3f, 1.5f };

	String levelFilename;
	long levelStartTime;
	TextTicker levelMessage;
	TextTicker endMessage;
	Sprite pauseButton, upButton, downButton;
	Animator scene;
	GameState gameState;
	Handler handler;	
	
	MenuOverlay winMenu, loseMenu;
	
	private MenuActionListener winListener = new GameStateListener(this);
	private MenuActionListener loseListener = new TronEventHandler(this);
	
	/**
	 * Shows the loading image, reads the current level's board again from the file or from the
	 * resource list, and builds it on a new thread; if the board cannot be read, the activity
	 * finishes.
	 */
	static void reloadCurrentLevel( Tron tron )
	{
		tron.showLoadingScreen();
		SystemClock.elapsedRealtime();
		tron.levelStartTime = 0L;
		
		BoardConfig config = new BoardConfig();
		try
		{
			if( tron.loadFromFile )
			{
				config.loadFromFile( tron.levelFilename );
			}
			else
			{
				config.loadFromResource( tron, GameConstants.levelResources[ tron.currentLevel ] );
			}
		}
		catch( Exception e )
		{
			tron.finish();
			return;
		}
		
		// The level is built off the UI thread, because loadLevel sleeps and waits on the renderer
		// lock.
		new Thread( new LevelLoaderRunnable( tron, config ) ).start();
	}
	
	/**
	 * Saves the score first, so the finished round's distance is counted before the level index
	 * changes.
	 */
	private void advanceLevel()
	{		
		saveLevelScore();
		// File levels have no next level, so the repeat or exit menu is shown on the GL thread
		// instead.
		if( loadFromFile )
		{
			surfaceView.queueEvent( new ShowLoseMenuRunnable( this ) );
		}
		else
		{
			currentLevel++;
			// Past the last resource level, the index wraps to 0 and the end activity replaces
			// this one; with five levels, finishing index 4 makes it 5 and ends the run.
			if( currentLevel >= GameConstants.levelResources.length )
			{
				currentLevel = 0;
				startActivity( new Intent( this, EndGameActivity.class ) );
				this.finish();
				return;
			}
			
			SharedPreferences prefs = getSharedPreferences( getString( R.string.SHARED_PREFS_NAME ), MODE_PRIVATE );
			int playerProgress = prefs.getInt( getString( R.string.REACHED_LEVEL_PREFS ), 0 );
			SharedPreferences.Editor editPrefs = prefs.edit();
			// The reached level only grows, but the start level is always set, so the next launch
			// begins at the new level.
			if( currentLevel > playerProgress )
			{
				editPrefs.putInt( getString( R.string.REACHED_LEVEL_PREFS ), currentLevel );
			}
			
			editPrefs.putInt( getString( R.string.SELECTED_START_LEVEL_PREFS ), currentLevel );
			editPrefs.commit();
						
			// Lives carry over, because the next loadLevel builds its GameState with vehiclesLeft.
			vehiclesLeft = gameState.getPlayer( playerIndex ).getLives();
			surfaceView.queueEvent( new WinTextUpdater( this ) );
		}		
	}
	
	/**
	 * Builds one level from a board config: a fresh GameState, the floor layer, a trail and model
	 * per vehicle, exits, the win and lose menus, and the camera intro track. It sleeps 500 ms and
	 * takes the renderer lock, so it belongs on a worker thread.
	 */
	public void loadLevel( BoardConfig config )
	{
		renderer.setEffectsEnabled( false );
		
		// Each level gets a new GameState holding vehiclesLeft lives, and this activity listens to
		// it for all game events.
		gameState = new GameState( config, vehiclesLeft );
		gameState.addListener( this );
		
		this.fixedScale = (int) ( config.scaleFactor * 65536f );
		// FIXED_ONE is static, so every vehicle shares this level's height in 16.16 fixed point; a
		// distance of 3 gives 196608.
		Vehicle.FIXED_ONE = config.boardLevelDistance << 16;
		
		vehicleCount = config.playerTypes.length;
		int vehiclePref = 0;
		int computerIndex = 0;
		
		Log.i( "TRON", "Queue clear scene" );
		// The clear runs later on the GL thread; the yield and the 500 ms sleep only give it time
		// to run before new layers are added under the lock.
		surfaceView.queueEvent( new ClearSceneTask( this ) );
		Thread.yield();
		
		SystemClock.sleep( 500 );
		Log.i( "TRON", "Sleeping" );
		renderer.getLock().lock();
		
		Random r = new Random( SystemClock.uptimeMillis() );
		// Picks theme 0 or 1, seeded from uptime.
		int theme = r.nextInt( 2 );
		renderer.addLayer( levelFactory.buildLevel( config.logicalWidth, config.logicalHeight, config.holes,
				this.fixedScale, config.boardLevelDistance << 16, newGame,
				theme ) );
		
		this.vehicles = new Vehicle[vehicleCount];
		// Sized by countActivePlayers while the loop fills one entry per non-zero player type, so
		// the two counts must agree, since run() advances every entry.
		this.computerPlayers = new ComputerPlayer[ config.countActivePlayers() ];		
		
		// Colour trace with playerVehicle 1 and types {0,1,1}: the human takes 1 and leaves the
		// counter at 1, the first computer skips 1 and takes 2, the second takes 3. With types
		// {1,0,1}, the colours are 0, 1 and 2.
		for( int i = 0; i < vehicleCount; i++ )
		{
			//Colour counter to continue with after this vehicle
			int nextPref;
			if( config.playerTypes[ i ] != 0 )
			{
				if( vehiclePref % 5 == playerVehicle )
				{
					vehiclePref++;
				}
				nextPref = vehiclePref;
			}
			else
			{
				nextPref = vehiclePref;
				vehiclePref = playerVehicle;
			}
			NodeGroup vNode = levelFactory.buildTrail( vehiclePref % 5, renderer );
			
			vehicles[ i ] = new Vehicle( i, gameState.getPlayer( i ), vNode, 
					fixedScale, 2,
					levelFactory, renderer,
					vehiclePref % 5 );
			vehicles[ i ].setRenderable( levelFactory.buildParticles( vehicles[ i ].getColour() ) );
			vehicles[ i ].setModel( levelFactory.loadCycle( vehiclePref % 5, renderer, this ) );
			vehicles[ i ].redraw();
			
			// Type 0 marks the human; if no entry is 0, playerIndex keeps its earlier value.
			if( config.playerTypes[i] == 0 )
			{
				playerIndex = i;
				gameState.getPlayer( i ).setLabel( playerName );
			}			
			else
			{
				computerPlayers[ computerIndex ] = new ComputerPlayer( gameState.getPlayer( i ), gameState );
				computerIndex++;
			}
			
			vehiclePref = nextPref + 1;
		}
		
		//Add level exit nodes
		TouchZone [] exits = config.exits;
		
		// A board without exits leaves this null, and no exit nodes are added.
		if( exits != null )
		for( TouchZone z : exits )
		{
			renderer.addLayer( levelFactory.loadExit( z, config.scaleFactor, 
					config.boardLevelDistance, this,
					renderer ) );
		}
		
		renderer.getLock().unlock();
		
		//Start orientation sensors
		sensors.setThresholds( -0.3f, 0.3f );
		sensors.setResetRange( -0.2f, 0.2f );
		sensors.setCallback( this );
		
		Camera cam = (Camera)renderer.getCamera();
		
		// The camera ease time falls as the scale grows: scaleFactor 1 with cameraFactor 1 gives
		// 20, and scaleFactor 2 gives 10.
		cameraHeight = (int)((1.0f / config.scaleFactor) * 20f * config.cameraFactor);
		cam.setDuration( cameraHeight );
		Vec3 playerLocInfo = vehicles[ playerIndex ].getOffset();
		cam.setTarget( playerLocInfo.x, 0, playerLocInfo.z );
		// The camera starts 400 units up, the same height as the first intro keyframe, so the
		// intro begins without a jump.
		cam.setPosition( playerLocInfo.x + 2.0f, 400f, playerLocInfo.z + 2.0f );
		
		{
			// The menu sizes are in dp: the width is half the screen and the top sits at two
			// thirds of the height; a 1080 by 1920 screen at density 3 gives a width of 180 and a
			// top of about 426.7.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( dm );
			float height = dm.heightPixels;
			float scale = 1.0f / dm.density;
			int width = (int)((dm.widthPixels / 2f) * scale);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
			Paint paint = new Paint();
			paint.setColor(0xE0FEFFAB);
			paint.setTypeface(font);
			paint.setTextSize( 30 );
			winMenu = new MenuOverlay( renderer, 30f, 45f, height * scale - height / 3f * scale, width );
			// Items 1 and 2 start hidden; item numbers are the ids the win listener gets on a
			// touch.
			winMenu.addItem( String.format( getString( R.string.playerWin ), gameState.getPlayer( playerIndex ).getLabel() ), 1, paint );
			winMenu.setItemVisible( 1, false );
			winMenu.addItem( String.format( getString( R.string.vehiclesLeft ), gameState.getPlayer( playerIndex ).getLives() ), 2, paint );
			winMenu.setItemVisible( 2, false );
			winMenu.addItem( getString( R.string.nextLevel ), 3, paint );
			winMenu.setListener( winListener );
		}
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( dm );
			float height = dm.heightPixels;
			float scale = 1.0f / dm.density;
			int width = (int)((dm.widthPixels / 2f) * scale);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
			Paint paint = new Paint();
			paint.setColor(0xE0FEFFAB);
			paint.setTypeface(font);
			paint.setTextSize( 30 );
			loseMenu = new MenuOverlay( renderer, 30f, 45f, height * scale - height / 3f * scale, width );
			loseMenu.addItem( getString( R.string.repeat ), 0, paint );
			loseMenu.addItem( getString( R.string.exitToTitle ), 1, paint );
			loseMenu.setListener( loseListener );
		}
		
		Log.i( "TRON", "Posting load scrn removal" );
		// Posted through the handler so that it runs on the UI thread, where the views live.
		handler.post( new TronReloadTask( this, config ) );		
		Thread.yield();
		Log.i( "TRON", "Create end" );
		
		// The local shadows the field, and the field is set so that beginPlay can later remove
		// this animator from the effects.
		Animator scene = new Animator();
		KeyframeSet track = new KeyframeSet();
		this.scene = scene;
		// The intro flies the camera around the rectangle spanned by the arena's two corners, one
		// corner every 2000 ms. It then settles behind the player at 11000 ms.
		Keyframe k1 = new Keyframe( 3 ), k2, k3, k4, k5;
		
		k1.interpolation = 0;
		k1.values = new float[]{ 0, 400, 0 };
		k1.time = 0;
		track.addPosition( k1 );
		
		Point exitA = gameState.getMinCorner();
		Point exitB = gameState.getMaxCorner();		
		// Converts board coordinates to world units: with fixedScale 98304, prec is 1.5 and a
		// corner x of 20 lands at 30.
		float prec = this.fixedScale / 65536f;
		
		k2 = new Keyframe( 3 );
		k2.interpolation = 1;
		k2.values = new float[]{ exitB.x * prec, 53, exitB.y * prec };
		k2.time = 2000;
		track.addPosition( k2 );
		
		k3 = new Keyframe( 3 );
		k3.interpolation = 1;
		k3.values = new float[]{ exitB.x * prec, 53, exitA.y * prec };
		k3.time = 4000;
		track.addPosition( k3 );
		
		k4 = new Keyframe( 3 );
		k4.interpolation = 1;
		k4.values = new float[]{ exitA.x * prec, 53, exitA.y * prec };
		k4.time = 6000;
		track.addPosition( k4 );
		
		// k4 is reused for the fourth corner; each addPosition receives a separate Keyframe
		// object.
		k4 = new Keyframe( 3 );
		k4.interpolation = 3;
		k4.values = new float[]{ exitA.x * prec, 53, exitB.y * prec };
		k4.time = 8000;
		track.addPosition( k4 );
		
		Vec3 playerPos = vehicles[ playerIndex ].getOffset();
		k5 = new Keyframe( 3 );
		k5.interpolation = 2;
		k5.values = new float[]{ playerPos.x + 2.0f, 53, playerPos.z + 2.0f };
		k5.time = 11000;
		track.addPosition( k5 );
		
		scene.setTarget( (Camera)renderer.getCamera() );
		scene.setTrack( track );
		// When the track ends, onAnimationEnd posts GameUpdateTask.
		scene.setListener( this );
		// The GL thread walks the effect list, so the add is done under the lock.
		renderer.getLock().lock();
		renderer.addEffect( scene );
		renderer.getLock().unlock();
	}
	
	/**
	 * Reads the settings, loads the board named by them, starts the level build on a worker
	 * thread, and covers the surface with a loading image until the level is ready.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        MobileAds.initialize( this, new AdLoadListener( this ) );
        handler = new Handler();
        
        //Restore settings from saved preferences
        SharedPreferences preferences = getSharedPreferences( getString( R.string.SHARED_PREFS_NAME ), 
        		MODE_PRIVATE );
        playerVehicle = preferences.getInt( getString( R.string.PLAYER_VEHICLE_PREFS ), 0 );
        currentLevel = preferences.getInt( getString( R.string.SELECTED_START_LEVEL_PREFS ), 0 );
        playerName = preferences.getString( getString( R.string.PLAYER_NAME_PREFS ), "TRON" );
        newGame = true;
        sfxEnabled = preferences.getBoolean( getString( R.string.SFX_PREFS ), true );
        engineSfxEnabled = preferences.getBoolean( getString( R.string.ENGINE_SFX_PREFS ), true );
        vibrationsEnabled = preferences.getBoolean( getString( R.string.VIBRATIONS_PREFS ), true );
        fogEnabled = preferences.getBoolean( getString( R.string.FOG_PREFS ), true );
        useSensors = preferences.getBoolean( getString( R.string.USE_SENSORS_PREFS ), true );
        // The load-from-file flag is cleared in the stored settings at once; the value already
        // read still governs this session.
        loadFromFile = preferences.getBoolean( getString( R.string.LOAD_LEVEL_FROM_FILE_PREFS ), false );
        levelFilename = preferences.getString( getString( R.string.SELECTED_FILENAME_PREFS ), "" );
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean( getString( R.string.LOAD_LEVEL_FROM_FILE_PREFS ), false );
        
        edit.commit();
        
        renderer = new SceneRenderer( this );
        renderer.setFogEnabled( fogEnabled );
        surfaceView = new TronGLSurfaceView( this );
        surfaceView.setRenderer( renderer );
        surfaceView.setOnTouchListener( this );
        
        loadingImage = new ImageView( this );
        loadingImage.setImageBitmap( null );
        
        Window window = getWindow();
        window.addFlags( android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        levelFactory = new LevelFactory( renderer.getTextures() );        
        sensors = new OrientationSensor( this );
        renderer.setOrientation( sensors );
        vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
        // Sound slots: 0 is the engine loop, 1 the turn sound and 2 the death sound, matching the
        // playLooped and playOnce calls below.
        soundPlayer = new SoundPlayer( 3, this, 3 );
        
        if( sfxEnabled )
        {
            // The engine loop is loaded only when both sound flags are on.
            if( engineSfxEnabled )
            	soundPlayer.loadSound( 0, R.raw.engine_sfx );
            
            soundPlayer.loadSound( 1, R.raw.turn_sfx );
            soundPlayer.loadSound( 2, R.raw.death_sfx );
        }

        // The player starts the first level with 4 lives.
        vehiclesLeft = 4;
        speedIndex = new AtomicInteger( 1 );
        
        BoardConfig config = new BoardConfig();
        try
        {
        	if( loadFromFile )
        	{
        		config.loadFromFile( levelFilename );
        	}
        	else
        	{
        		config.loadFromResource( this, GameConstants.levelResources[ currentLevel ] );
        	}
        }
        catch( Exception e )
        {
        	finish();
        	return;
        }

		paused = false;
		
		rootLayout = new RelativeLayout( this );
        rootLayout.addView( surfaceView );
        setContentView( rootLayout );
        // The build runs on its own thread; the loading image is added after it, on top of the GL
        // surface.
        new Thread( new BoardLoadTask( this, config ) ).start();
        loadingImage = new ImageView( this );
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView( loadingImage, params );
		loadingImage.setImageResource( R.drawable.loading );
		loadingImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
    }
    
    /**
     * Builds the intro text page: a 1-based arena number for resource levels, then the goal, the
     * zone name and the touch prompt.
     */
    private void showLevelIntro( String zoneName )
    {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
    	levelMessage = new TextTicker( this, dm, renderer );
    	levelMessage.addPage();
    	levelMessage.setTextColor( 0xE0FEFFAB );
    	
    	if( !loadFromFile )
    		levelMessage.addText( String.format( getString( R.string.arena ),
    			currentLevel + 1 ), 0, 28, false );
    	
    	// Exit mode 2 means reaching an exit wins; every other mode is won by being the last one
    	// left.
    	if( gameState.getExitMode() == 2 )
    		levelMessage.addText( getString( R.string.findTheExit ), 0, 26, false );
    	else
    	{
    		levelMessage.addText( getString( R.string.lastRemainingProgram ), 0, 26, false );
    		levelMessage.addText( getString( R.string.wins ), 0, 26, false );
    	}
    	
    	levelMessage.addText( zoneName, 0, 20, false );
    	levelMessage.addText( getString(  R.string.touchToStart), 0, 20, false );
    	// The intro text plays once over 6000 ms, then SceneUpdateListener removes it.
    	levelMessage.setDuration( 6000 );
    	levelMessage.buildAnimations( true );
    	levelMessage.setListener( new SceneUpdateListener( this ) );
    	levelMessage.start();
    }
    
    /**
     * Places the crashed vehicle's particle system at its position and adds it both as a layer, so
     * it is drawn, and as an effect, so it is ticked, under the lock. The GameState state then
     * decides between playing on, ending the round and ending the game.
     */
    @Override
    public void onVehicleCrashed( int crashedIndex )
    {       
        renderer.getLock().lock();

        ParticleSystem crashFX =  vehicles[ crashedIndex ].getRenderable();
        vehicles[ crashedIndex ].disable();
        Vec3 vehiclePosition = vehicles[ crashedIndex ].getOffset();
        crashFX.setPosition( vehiclePosition.x, vehiclePosition.y, vehiclePosition.z );
        renderer.addLayer( crashFX );
        renderer.addEffect( crashFX );
        
        renderer.getLock().unlock();
        
        if( crashedIndex == playerIndex )
        {
        	if( vibrationsEnabled )
        		vibrator.vibrate( GameConstants.vibrationPattern, -1 );
	        	
        	// On file levels, each crash of the player sets its lives back to 3.
        	if( loadFromFile )
        		gameState.getPlayer( playerIndex ).setLives( (short)3 );
        }
        
        // State 0 keeps run() looping, state 1 ends the round, and state 2 ends the game;
        // resumeGame will not restart in state 2.
        switch( gameState.getState() )
        {
        case 0:
        	soundPlayer.playOnce( 2, 0 );
        	break;
        	
        case 1:
        	
        	soundPlayer.stopAll();
        	soundPlayer.playOnce( 2, 0 );
        	// Sleeps for the particles' full life so the explosion finishes before the level
        	// changes; this blocks the thread that delivered the crash.
        	long time = vehicles[ crashedIndex ].getRenderable().getMaxLife();
        	SystemClock.sleep( time );
    		// When called on the game thread itself, pauseGame returns before joining, so the
    		// thread never waits on itself.
    		pauseGame();
    		
        	// The level only advances when the player has won the round (GameState ticks the
        	// player's cycle for a last-one-standing win). Otherwise the same level starts again.
        	if( gameState.getPlayer( playerIndex ).getTicks() >= 1 )
        		advanceLevel();
        	else resetLevel();
        	
        	break;
        	
        case 2:
        {
        	// A second crash in the same update finds the game already over.
        	if( endMessage != null )
        		break;
        	pauseGame();
        	soundPlayer.playOnce( 2, 0 );
        	// A 1633 ms pause follows the death sound, then the game-over text runs on the GL
        	// thread for 5 s before the loading screen and finish.
        	SystemClock.sleep( 1633 );
        	saveLevelScore();
        	
        	DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( dm );
        	endMessage = new TextTicker( this, dm, renderer );
        	endMessage.addPage();
        	surfaceView.queueEvent( new GameOverRunnable( this ) );
        	
        	SystemClock.sleep( 5000 );
        	handler.post( new ShowLoadingAndFinishRunnable( this ) );
        	break;
        }
        }
    }
    
    static void startLevelIntro( Tron tron, String zoneName )
    {
    	tron.showLevelIntro( zoneName );
    }
    
    /**
     * Touch y is measured from the top while the sprite lookup uses a bottom origin, so y is
     * flipped; on a hit, the sprite's click runs under the lock.
     */
    private boolean tapHitsButton( MotionEvent motionInfo )
    {       
        float tapX = motionInfo.getX(),
        tapY = surfaceView.getHeight() - motionInfo.getY();
        
        renderer.getLock().lock();
        Sprite selection = renderer.spriteAt( tapX, tapY );

    	if( selection != null )
    	{
			selection.performClick();
	        renderer.getLock().unlock();
			return true;
    	}
    	
        renderer.getLock().unlock();
    	return false;
    }
    
    /**
     * Sends the button area in dp, with 65 taken off each side: 1080 by 1920 at density 3 gives
     * 295 by 575.
     */
    final void updateScreenSize()
    {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics( dm );
    	float wRatio = 1.0f /  dm.density;
    	float width = dm.widthPixels * wRatio;
    	float height = ( dm.heightPixels * wRatio ) - 65;
    	width -= 65f;
    	surfaceView.queueEvent( new ButtonLayoutTask( this, width, height ) );
    }
    
    /**
     * Stops the intro text and camera flight, and snaps the camera to the play view 52 units above
     * and just behind the player.
     */
    private boolean beginPlay()
    {
    	levelMessage.stop();
		renderer.getLock().lock();					
		renderer.removeEffect( scene );
		
		Vec3 curLoc = vehicles[ playerIndex ].getOffset();
		Camera cam = (Camera)renderer.getCamera();
		
		cam.setTarget( curLoc.x, 0, curLoc.z );
		cam.setPosition( curLoc.x + 2f, 52f, curLoc.z + 2f );
		renderer.getLock().unlock();
    	
    	return true;
    }
    
    /**
     * Each call adds another full-screen loading image over the hidden GL surface.
     */
    final void showLoadingScreen()
    {
    	loadingImage = new ImageView( this );
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView( loadingImage, params );
		loadingImage.setImageResource( R.drawable.loading );
		loadingImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
		surfaceView.setVisibility( View.INVISIBLE );
    }
    
    /**
     * Keeps two stored numbers per name: the best single distance and a running total. With best
     * 500, total 1200 and distance 700, they become 700 and 1900. An empty name saves nothing.
     */
    private void saveLevelScore()
    {
    	if( "".equals( playerName ) ) return;
    	
    	PlayerStore topScorePrefs = new PlayerStore( getString( R.string.SHARED_PREFS_NAME ),
    			this );
    	int nameIndex = topScorePrefs.indexOfPlayer( playerName );
    	
    	// An index of -1 means the name is not yet stored.
    	if( nameIndex == -1 )
    		nameIndex = topScorePrefs.getOrAddPlayer( playerName );
    	
    	int playerScore = gameState.getPlayer( playerIndex ).getDistance();
    	
    	if( playerScore > topScorePrefs.getTimes( nameIndex ) )
    		topScorePrefs.setTimes( playerScore, nameIndex );
    	
    	topScorePrefs.setScores( 	topScorePrefs.getScores( nameIndex ) + 
    						playerScore, 
    					nameIndex );
    	
    	topScorePrefs.save();
    }

	@Override
	public void onAngleChanged( float angle )
	{
		// Tilt is ignored until the round loop runs; the exception guard covers calls before the
		// GameState exists.
		if( !running )
			return;
		
		try
		{
			// An angle at or below the low reset bound turns right; any other reported angle turns
			// left.
			if( angle <= sensors.getResetLow() )
			   gameState.getPlayer( playerIndex ).turnRight();			   
			else
				gameState.getPlayer( playerIndex ).turnLeft();
		}
		catch( NullPointerException e )
		{}
	}

	@Override
	public void onHoleEntered( int vehicleIndex, Barrier hole )
	{
		if( vehicleIndex == playerIndex )
		{
			if( vibrationsEnabled )
				vibrator.vibrate( GameConstants.winVibration, -1 );
		}
	
		// The trail update changes scene nodes, so it runs under the lock.
		renderer.getLock().lock();
		vehicles[ vehicleIndex ].update( hole );
		renderer.getLock().unlock();
	}

	/**
	 * Fires when the intro camera track finishes; the follow-up is posted to the UI thread.
	 */
	@Override
	public void onAnimationEnd( Animator effect ) 
	{
		handler.post( new GameUpdateTask( this ) );
	}

	@Override
	public void onExitReached( int vehicleIndex ) 
	{			
		// The loop stops before the level advances, so no more updates hit the finished GameState.
		pauseGame();
		advanceLevel();
	}

	@Override
	public void onTurn( int vehicleIndex, Barrier hole ) 
	{
		if( vehicleIndex == playerIndex )
		{
			soundPlayer.playOnce( 1, 0 );			
		}
	
		renderer.getLock().lock();
		vehicles[ vehicleIndex ].update( hole );
		renderer.getLock().unlock();
	}

	@Override
	public void onLevelChanged( int vehicleIndex ) 
	{
		if( vehicleIndex == playerIndex )
		{
			if( vibrationsEnabled )
				vibrator.vibrate( GameConstants.loseVibration, -1 );
		}
	
		renderer.getLock().lock();
		vehicles[ vehicleIndex ].update( null );
		renderer.getLock().unlock();		
	}
	
	/**
	 * Pausing stops the loop and shows dialog 0; unpausing restarts the loop through resumeGame.
	 */
	public void togglePause()
	{
		paused = !paused;

		if( paused )
		{
			pauseGame();
			this.showDialog( 0 );
		}
		else resumeGame();
	}

	public void releaseSound() 
	{
		if( soundPlayer != null )
			soundPlayer.release();
	}
	
	/**
	 * Resets the GameState and the effects for a replay of the same level, redraws every vehicle,
	 * and puts the camera back behind the player, all under the lock.
	 */
	public void resetLevel() 
	{
		LinkedList<Tickable> newEffects = new LinkedList<Tickable>();
		
		renderer.getLock().lock();
		gameState.reset();
		
		//Keep only the level exit effects
		for( Object effect : renderer.getEffects() )
		{
			Animator animator;
			try
			{
				// Effects that are not Animators are skipped by the failed cast and are dropped
				// with the rest.
				animator = (Animator)effect;
			}
			catch( Exception e )
			{
				continue;
			}
			
			if( animator.getName() == "exit" )
				newEffects.add( animator );
		}
		
		renderer.clearEffects();
		
		for( Tickable t : newEffects )
			renderer.addEffect( t );
				
		for( Vehicle controller : vehicles )
		{
			controller.redraw();
		}
		
		Transformable camera = renderer.getCamera();
		Vec3 playerLocInfo = vehicles[ playerIndex ].getOffset();
		camera.setTarget( playerLocInfo.x, 0, playerLocInfo.z );
		camera.setPosition( playerLocInfo.x + 2.0f, 52f, playerLocInfo.z + 2.0f );
		renderer.getLock().unlock();
	}

	/**
	 * Does nothing while paused, already running, or in game-over state 2. A new Thread is made
	 * each time, because a finished thread cannot be started again.
	 */
	public void resumeGame() 
	{
		if( paused ) return;
		
		if( !running && gameState.getState() != 2 )
		{
			if( useSensors )
				sensors.start();
			
			running = true;
			gameThread = new Thread( this );
			gameThread.start();
		}
	}

	/**
	 * Clearing running ends run() at its next check; the join waits at most 1000 ms and is skipped
	 * on the game thread.
	 */
	public void pauseGame() 
	{
		if( !running ) return;
		
		running = false;
		sensors.stop();
		soundPlayer.stopAll();
		
		try
		{
			if( Thread.currentThread() == gameThread )
				return;
			
			gameThread.join( 1000 );
		}
		catch( InterruptedException e)
		{
		}
	}
	
	/**
	 * Builds the pause dialog with a play button, which dismisses it, and a menu button, which
	 * leaves the game; the same dialog is built for any id.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
		pauseDialog =  new Dialog( this, R.style.CodeFont );
		pauseDialog.setContentView( R.layout.pausedialog );
		TextView title = (TextView)pauseDialog.findViewById( R.id.titleTextView );
		title.setTypeface( font );
		pauseDialog.setCancelable( true );
		ImageView btnPlay = (ImageView)pauseDialog.findViewById( R.id.btnPlay ),
		btnMenu = (ImageView)pauseDialog.findViewById( R.id.btnMenu );
		

		btnPlay.setOnClickListener( new GameDismissListener(this) );
		btnMenu.setOnClickListener( new ExitClickListener(this) );
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		return pauseDialog;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseSound();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent keyInfo )
	{	
		// Keys are swallowed until a level has been built.
		if( gameState == null )
			return true;
		
    	switch( keyCode )
    	{
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    		
    		try
    		{
    			if( !running ) return true;
    			gameState.getPlayer( playerIndex ).turnRight();
    		}
    		catch( NullPointerException e )
    		{}
    		
    		return true;
    		
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    		
    		try
    		{
    			if( !running ) return true;
    			gameState.getPlayer( playerIndex ).turnLeft();
    		}
    		catch( NullPointerException e )
    		{}
    		
    		return true;
    		
    	case KeyEvent.KEYCODE_BACK:
    		
    		try
    		{
    			// Back toggles pause unless the game is over or the win menu is showing.
    			if( gameState.getState() != 2 && !winMenu.isShown() )
    				togglePause();
    		}
    		catch( NullPointerException e )
    		{}
    		
    		return true;
    	}
    	
    	
    	return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		surfaceView.onPause();
		pauseGame();
	}
	
	/**
	 * Coming back to a stopped activity ends it instead of resuming.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		this.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// The loading image covers the scene before the loop is stopped.
		super.onStop();
		showLoadingScreen();
		pauseGame();
	}

	/**
	 * Touch order: an open menu takes the tap first; then a tap starts play if the game is neither
	 * running nor paused; taps in states 1 and 2 are passed on; then on-screen buttons; and
	 * otherwise the left half of the view turns left and the right half turns right, so at width
	 * 1080 an x of 400 turns left.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionData) 
	{	
		if( gameState == null )
			return false;
		
		try
		{
			if( motionData.getAction() == MotionEvent.ACTION_DOWN )
			{
				if( winMenu.isShown() )
				{
					winMenu.handleTouch( motionData.getX(), surfaceView.getHeight() - motionData.getY() );
					return true;
				}
				else if( loseMenu.isShown() )
				{
					loseMenu.handleTouch( motionData.getX(), surfaceView.getHeight() - motionData.getY() );
					return true;
				}
				
				if( !running && !paused )
				{
					beginPlay();
					resumeGame();
				}
				else if( gameState.getState() == 1 || gameState.getState() == 2 )
				{
					return false;
				}
				else if( !tapHitsButton( motionData ) )
				{		
					if( !paused && running )
					{
						if( motionData.getX() < ( view.getWidth() >> 1 ) )
							gameState.getPlayer( playerIndex ).turnLeft();
						else
							gameState.getPlayer( playerIndex ).turnRight();
					}
				}
			}
			
			return true;
		}
		catch( NullPointerException e )
		{}
		
		return false;
	}

	/**
	 * Fixed-step loop: it waits until at least 25 ms have passed, then advances the AI, the
	 * GameState and the camera by one rounded step, and updates vehicle offsets and the camera
	 * under the lock.
	 */
	@Override
	public void run() 
	{
		int lastUpdateTime,
		systemTime,
		elapsedTime,
		start = (int)SystemClock.uptimeMillis();
		lastUpdateTime = start;
		
		// The engine sound loops for as long as the round runs.
		soundPlayer.playLooped( 0, -1, 1 );
		soundPlayer.setVolume( 0, 0.9f );
		
		while( this.running && gameState.getState() == 0 )
		{						
			systemTime = (int)SystemClock.uptimeMillis();
			elapsedTime = systemTime - lastUpdateTime;
			
			//Wait for at least one 25 ms step
			if( elapsedTime < 25 )
			{
				Thread.yield();
				continue;
			}
			
			//Cap the step at 100 ms, round it down to 25 ms and add one step
			elapsedTime = Math.min( elapsedTime, 100 );
			// Step examples: 30 ms gives 50, 60 ms gives 75, and 250 ms is capped to 100 and gives
			// 125.
			elapsedTime = ( elapsedTime / 25 ) * 25 + 25;
			
			for( int i = 0; i < computerPlayers.length; i++ )
				computerPlayers[ i ].advance( elapsedTime );
			gameState.update( elapsedTime );
			
			// The clock mark moves to the current time, not by the step, so the extra 25 ms is
			// never paid back.
			lastUpdateTime = systemTime;
			
			renderer.getLock().lock();
			
			//Update vehicle positions.
			for( Vehicle vehicle : vehicles )
				vehicle.syncOffset();
			
			Camera cam = (Camera)renderer.getCamera();			
			Vec3 playerLocation = vehicles[ playerIndex ].getOffset();
			
			cam.setEndTarget( playerLocation.x, playerLocation.y, playerLocation.z  );
			
			// In direction 1, the camera sits 2 units higher; at speed index 1, that is 6.4
			// instead of 4.4 above the player.
			if( gameState.getPlayer( playerIndex ).getDirection() == 1 ) 
			{
				cam.setEndPosition(	playerLocation.x - 1.0f,
						playerLocation.y + speedValues[ speedIndex.get() ] + 2.0f,
						playerLocation.z - 1.0f );
			}
			else
			{
				cam.setEndPosition(	playerLocation.x - 1.0f,
						playerLocation.y + speedValues[ speedIndex.get() ], 
						playerLocation.z - 1.0f );
			}
			
			// The camera eases toward the end target and position by the same step the game used.
			cam.advance( elapsedTime );
						
			renderer.getLock().unlock();
		}
	}
}
