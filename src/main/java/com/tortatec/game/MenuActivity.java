/*
 * Runs the game's start menu: it builds an animated 3D title scene on a GL surface, then layers on
 * text menus, a vehicle carousel and scrolling tickers for credits and scores, all drawn by one
 * SceneRenderer. Touches and the back key decide which of these is active. Choices are saved in
 * the SharedPreferences file named by SHARED_PREFS_NAME, and they start either the Tron or the
 * TronRecognizer activity. onCreate must create the Handler and the interstitial ad before
 * initScene runs. onStop releases the audio players, and onRestart builds the whole scene again,
 * audio included.
 */
package com.tortatec.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import app.engine.Carousel;
import app.engine.Color;
import app.engine.FloatMesh;
import app.engine.NodeGroup;
import app.engine.SceneRenderer;
import app.engine.SelectListener;
import app.engine.TextTicker;
import app.engine.TransformNode;
import app.engine.loader.ObjectLoader;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Receives raw touches from the GL view as its OnTouchListener, and carousel picks as a
 * SelectListener. Helper listener objects get this activity and call its package-private methods
 * and fields.
 */
public class MenuActivity extends Activity implements View.OnTouchListener, SelectListener {
	Carousel vehicleSelector;
	/**
	 * mainMenu is shown at start. profileMenu is attached but hidden until a vehicle is picked in
	 * onSelected.
	 */
	MenuOverlay mainMenu, profileMenu;
	TextTicker creditsView, scoresView;
	TronGLSurfaceView glView;
	SceneRenderer renderer;
	private NodeGroup titleScene, logoScene;
	/**
	 * Released in onStop and only created again by initScene, which onRestart calls.
	 */
	MediaPlayer menuMusic;
	SoundPool soundPool;
	/**
	 * clickSoundId is the SoundPool id of the loaded click sound. dialogPrepared is set to 1 every
	 * time onPrepareDialog runs.
	 */
	int clickSoundId, dialogPrepared;
	RelativeLayout rootLayout;
	FileListAdapter fileAdapter;
	/**
	 * Filled once, when the level dialog is created; onPrepareDialog then updates its selection
	 * limits on every show.
	 */
	PlayerListAdapter levelAdapter;
	private Dialog levelDialog;
	Dialog settingsDialog, nameDialog;
	private MenuActionListener menuClickRedirector = new MenuActionHandler(this);
	private DialogInterface.OnDismissListener levelDismissListener = new LevelDismissListener(this);
	/**
	 * Stays 0 until the first onStart, then stays 1, so the interstitial request is skipped on the
	 * very first start.
	 */
	private int startedOnce; 

	private DialogInterface.OnDismissListener fileDismissListener = new FileDismissListener(this);

	private DialogInterface.OnDismissListener settingsDismissListener = new SettingsSaveListener(this);

	InterstitialAd interstitialAd;
	/**
	 * While true, onStart does not request another interstitial; startGame clears it.
	 */
	boolean interstitialPending;

	/**
	 * Created in onCreate before initScene, because startGame posts runnables to it.
	 */
	Handler handler;

	/**
	 * Set by onDestroy and cleared again by startGame.
	 */
	boolean destroyed;

	/**
	 * Rebuilds scoresView from the stored players. The first page holds two players and each later
	 * page holds three. count restarts at 0 rather than 1 after a page break. With six players,
	 * players 0–1 go on page 0, players 2–4 on page 1, and player 5 on page 2.
	 */
	final void showScores() {
		DisplayMetrics metrics = new DisplayMetrics();
		PlayerStore prefs = new PlayerStore(getString(R.string.SHARED_PREFS_NAME), this);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		scoresView = new TextTicker(this, metrics, renderer);
		scoresView.setTextColor(0xff00ff30);
		
		// With no players, a single page with a placeholder line is built, so the ticker is never
		// left without pages.
		if (prefs.getPlayerCount() == 0) {
			scoresView.addPage();
			scoresView.addText("NO SCORES", 0, 20, false);
		}
		else {
			scoresView.addPage();
			
			int textPage = 0, count = 0;
			for (int i = 0; i < prefs.getPlayerCount(); i++) {
				if (++count > 2) {
					count = 0;
					textPage++;
					scoresView.addPage();
				}
				
				// Each player gets a name line at size 20, three stat lines at size 14 and an
				// empty size-10 line that spaces it from the next player.
				scoresView.addText(prefs.getPlayerName(i), textPage, 20, false);
				int score = prefs.getScores(i);
				scoresView.addText(String.format("TOTAL DISTANCE: %d", score), textPage, 14, false);				
				score = prefs.getTimes(i);
				scoresView.addText(String.format("MAX ONE GAME DISTANCE: %d", score), textPage, 14, false);				
				score = prefs.getCounts(i);
				scoresView.addText(String.format("RECOGNIZER SCORE: %d", score), textPage, 14, false);
				
				scoresView.addText("", textPage, 10, false);
			}
		}
		
		// Must run after all addText calls so that every page is laid out from the final text.
		scoresView.rebuildAll();
	}
	
	/**
	 * initializes the scene
	 */
	private void initScene() {				
		// Builds the renderer, the GL view, both loaded scenes, their animators, both menus, the
		// carousel, the tickers and the audio, and then makes the layout the content view.
		// onRestart calls it again, so every call starts from a new renderer and new players.
		renderer = new SceneRenderer(this);
		
		renderer.setLightingEnabled(true);
		
		glView = new TronGLSurfaceView(this);
		glView.setRenderer(renderer);
		// Every touch on the GL surface goes to onTouch, which sends it on to the carousel, the
		// tickers or the menus.
		glView.setOnTouchListener(this);
		
		// load the title scene
		ObjectLoader loader = new ObjectLoader(this, getPackageName());
		loader.setResource(R.raw.title_scene);
		titleScene = loader.load(renderer.getTextures(), true);
		titleScene.setVisible(true);
		// The same property value is set on the logo scene below; its meaning is defined by the
		// engine.
		titleScene.putProperty(9, true);
		renderer.addLayer(titleScene);

		// load the logo
		loader.setResource(R.raw.logo3d);
		logoScene = loader.load(renderer.getTextures(), true);
		logoScene.setVisible(true);
		logoScene.putProperty(9, true);
		renderer.addLayer(logoScene);
		
		
		// starting the animations
		
		renderer.getCamera().setPosition(0, 1, -5);
		
		// rotate the main scene
		Animator animator = createSpinAnimation(4000);
		titleScene.setTransformEnabled(true);
		// A rotation must be pushed on the node before the spin animator can drive it; the floor,
		// torus and wheel below push their transforms in the same way before their animators are
		// attached.
		titleScene.pushRotation();
		animator.setTarget(titleScene);
		renderer.addEffect(animator);

		// move the floor
		TransformNode floor = (TransformNode)titleScene.findByName("floor");
		floor.setTransformEnabled(true);
		floor.pushTranslation();
		
		// Two-key position track: the floor slides from x=0 to x=-15 over 700 ms, and because the
		// animator loops, it jumps back and repeats.
		KeyframeSet track = new KeyframeSet();
		Keyframe key;
		key = new Keyframe(3);
		key.values[0] = 0;
		key.values[1] = 0;
		key.values[2] = 0;
		key.time = 0;
		key.interpolation = 1;
		track.addPosition(key);
		
		key = new Keyframe(3);
		key.values[0] = -15;
		key.values[1] = 0;
		key.values[2] = 0;
		key.time = 700;
		key.interpolation = 1;
		
		track.addPosition(key);
				
		animator = new Animator();
		animator.setLooping(true);
		animator.setTrack(track);
		animator.setTarget(floor);
		renderer.addEffect(animator);

		// animate the torus
		TransformNode torus = (TransformNode)titleScene.findByName("Torus01");
		torus.setTransformEnabled(true);
		torus.pushTranslation();
		torus.pushRotation();
		// The torus is placed at a fixed offset before its looping flip animator is added; the
		// front wheel below is handled the same way.
		torus.setPosition(-2.211f, -0.632f, -0.008f);
		animator = createFlipAnimation();
		animator.setTarget(torus);		
		renderer.addEffect(animator);

		// animate the cycle wheel
		TransformNode wheel = (TransformNode)titleScene.findByName("wheel_fr");
		wheel.setTransformEnabled(true);
		wheel.pushTranslation();
		wheel.pushRotation();
		wheel.setPosition(1.861f, -0.653f, 0.0f);
		animator = createFlipAnimation();
		animator.setTarget(wheel);		
		renderer.addEffect(animator);
		
		// The logo spins more slowly than the title scene, one turn per 6000 ms against 4000 ms.
		animator = createSpinAnimation(6000);
		logoScene.setTransformEnabled(true);
		logoScene.pushRotation();
		animator.setTarget(logoScene);
		renderer.addEffect(animator);


		
		// creating the menu
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		// Menu position in density-independent units. Example: a 1080×1920 screen at density 3
		// gives x=540 and scale≈0.333, so y=1920/3-85=555 and the x passed to the menu is
		// (int)(540/3)=180.
		float x = metrics.widthPixels/2.0f;
		float scale = 1.0f/metrics.density; 		
		float y = metrics.heightPixels * scale - 85;
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
		Paint paint = new Paint();
		paint.setColor(0xE0FFFFFF);
		paint.setTypeface(tf);
		float fontSize = 27;
		paint.setTextSize(fontSize);
		
		// The 40 passed here is the same value the profile menu gets; the menu places its items
		// from the given y and centre x.
		mainMenu = new MenuOverlay(renderer, fontSize, 40, y, (int)(x*scale));
		
		
		paint.setColor(0xE0FFFFFF);
		// The second argument is the item id that the shared menuClickRedirector receives; the
		// main menu's ids are 1, 11, 3, 5, 10 and 13.
		mainMenu.addItem(getString(R.string.single_player), 1, paint);
		paint.setColor(0xE0A0FFFF);
		mainMenu.addItem(getString(R.string.loadLevelFromFile), 11, paint);
		paint.setColor(0xE0FFFFFF);
		mainMenu.addItem(getString(R.string.settings), 3, paint);
		mainMenu.addItem(getString(R.string.statistics), 5, paint);
		mainMenu.addItem(getString(R.string.about), 10, paint);
		// Only the last item, the privacy policy, is drawn at the smaller size 13; the shared
		// paint is configured again before each addItem.
		paint.setTextSize(13);
		mainMenu.addItem(getString(R.string.privacyPolicy), 13, paint);
		mainMenu.setListener(menuClickRedirector);
		mainMenu.attach();
		mainMenu.show();

		
		// Recomputes the same centre and y as the main menu, so both menus sit in the same spot.
		DisplayMetrics profileMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(profileMetrics);		
		x = profileMetrics.widthPixels/2.0f;
		scale = 1.0f/profileMetrics.density; 		
		int xInt = (int) (x*scale);
		y = profileMetrics.heightPixels* scale - 85;
		Typeface profileFont = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
		Paint profilePaint = new Paint();
		Paint startPaint = new Paint();
		Paint vehiclePaint = new Paint();
		
		SharedPreferences prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), MODE_PRIVATE);
		
		profilePaint.setColor(0xE0FFFFFF);
		profilePaint.setTypeface(profileFont);
		profilePaint.setTextSize(30);				
		startPaint.setColor(0xE0FFFF20);
		startPaint.setTypeface(profileFont);
		startPaint.setTextSize(30);
		// A stored vehicle index past the end of COLORS falls back to colour 0; onSelected applies
		// the same clamp.
		int index = prefs.getInt(getString(R.string.PLAYER_VEHICLE_PREFS), 0);
		if (index >= LevelFactory.COLORS.length)
			index = 0;
		Color color = LevelFactory.COLORS[index];		
		// Builds an ARGB int with alpha 0xE0 from colour components in 0..1. Example: red 1, green
		// 0.5, blue 0 gives 255<<16 | 127<<8 | 0, which is 0xE0FF7F00.
		vehiclePaint.setColor(0xE0000000 | ((int)(255*color.red))<<16 | ((int)(255*color.green))<<8 | (int)(255*color.blue));
		vehiclePaint.setTypeface(profileFont);
		vehiclePaint.setTextSize(30);
		
		profileMenu = new MenuOverlay(renderer, 30, 40, y, xInt);
		// The stored name is shown after its label, with "TRON" when none is stored.
		String text = String.format("%s %s", getString(R.string.playerName), prefs.getString(getString(R.string.PLAYER_NAME_PREFS), "TRON"));
		profileMenu.addItem(text, 6, profilePaint);
		// Added under id 7; onSelected later fetches this item's paint with getPaint(7) to
		// recolour it.
		profileMenu.addItem(getString(R.string.playerVehicle), 7, vehiclePaint);

		// The start level is stored 0-based and shown 1-based: a stored 0 reads as level 1.
		text = String.format("%s %d", getString(R.string.startLevel), prefs.getInt(getString(R.string.SELECTED_START_LEVEL_PREFS), 0)+1);
		profileMenu.addItem(text, 9, profilePaint);
		profileMenu.addItem(getString(R.string.startGame), 8, startPaint);
		profileMenu.setListener(menuClickRedirector);
		// Attached but not shown; onSelected shows it once a vehicle is picked.
		profileMenu.attach();

		// create the selector of vehicles
		DisplayMetrics vehicleMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(vehicleMetrics);
		
		loader = new ObjectLoader(this, getPackageName());
		loader.setResource(R.raw.lc_detailed);
		// Loaded once and used only as a template; every carousel entry below is a copy with its
		// own textures.
		NodeGroup cycleModel = loader.load(renderer.getTextures(), false);		
		vehicleSelector = new Carousel(0, vehicleMetrics.heightPixels/4, vehicleMetrics.widthPixels, vehicleMetrics.heightPixels/2, 120, vehicleMetrics.density);
		vehicleSelector.setListener(this);
		
		FloatMesh body, wheelFr;
		vehicleSelector.setViewport(0, 0, vehicleMetrics.widthPixels, vehicleMetrics.heightPixels);
		
		// One cycle per CYCLE_RES entry, so WHEEL_FRONT_RES must have at least as many entries as
		// CYCLE_RES.
		for (int i = 0; i < LevelFactory.CYCLE_RES.length; i++) {			
			NodeGroup clone = cycleModel.copy();
			body = (FloatMesh)clone.findByName("body");
			wheelFr = (FloatMesh)clone.findByName("wheel_fr");
			body.setMaterial(renderer.getTextures().getResourceTexture(LevelFactory.CYCLE_RES[i]));
			wheelFr.setMaterial(renderer.getTextures().getResourceTexture(LevelFactory.WHEEL_FRONT_RES[i]));			
			clone.setTransformEnabled(true);
			clone.pushTranslation();			
			clone.pushRotation();
			clone.pushScaling();
			clone.setScale(20.6f, 20.6f, 20.6f);
			clone.setVisible(true);
			clone.putProperty(8, false);
			clone.putProperty(1, new int[] { 1<<16, 1<<16, 1<<16, 1<<16 });
			animator = createSpinAnimation(4000);
			// Offsets each clone's spin phase so the cycles do not turn in step: clone 0 starts at
			// 0 ms, clone 1 at 1100 ms, clone 2 at 2200 ms, and so on.
			animator.setTime(i*1100);
			animator.setTarget(clone);
			renderer.addEffect(animator);

			vehicleSelector.addItem(clone);
		}

		// the recognizer as the last carousel item
		loader.setResource(R.raw.recognizer_obj);
		// Appended after every cycle, so it is always the carousel's last item; it is scaled 2.6
		// where the cycles use 20.6.
		TransformNode recognizer = (TransformNode)loader.load(renderer.getTextures(), false);

		recognizer.setTransformEnabled(true);
		recognizer.pushTranslation();
		recognizer.pushRotation();
		recognizer.pushScaling();
		recognizer.setScale(2.6f, 2.6f, 2.6f);
		recognizer.setVisible(true);
		recognizer.putProperty(8, false);
		recognizer.putProperty(1, new int[] { 1<<16, 1<<16, 1<<16, 1<<16 });
		animator = createSpinAnimation(4000);
		animator.setTime(1100);
		animator.setTarget(recognizer);
		renderer.addEffect(animator);

		vehicleSelector.addItem(recognizer);
		
		// The carousel is drawn as a renderer overlay on top of the title and logo layers.
		renderer.addOverlay(vehicleSelector);
		
		// preparing credits page
		
		DisplayMetrics creditsMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(creditsMetrics);		
		creditsView = new TextTicker(this, creditsMetrics, renderer);
	
		// The page argument of each addText must match a page that already exists; four pages, 0
		// to 3, are added in order here.
		creditsView.addPage();
		creditsView.addText("PROGRAMMING", 0, 22, false);
		creditsView.addText("DESIGN", 0, 22, false);
		creditsView.addText("GRAPHICS", 0, 22, false);
		creditsView.addText("BY", 0, 22, false);
		creditsView.addText("JOHN DOE", 0, 35, false);
		creditsView.addPage();		
		creditsView.addText("SFX & MUSIC", 1, 25, false);
		creditsView.addText("all sounds are from:", 1, 16, false);
		creditsView.addText("www.freesound.org", 1, 25, false);
		creditsView.addPage();
		creditsView.addText("SFX", 2, 25, false);
		creditsView.addText("AudioFox", 2, 24, false);
		creditsView.addText("BeatMaker", 2, 24, false);
		creditsView.addText("noisecraft", 2, 24, false);
		creditsView.addText("wavesmith", 2, 24, false);
		creditsView.addPage();
		creditsView.addText("MUSIC", 3, 25, false);
		creditsView.addText("", 3, 25, false);
		creditsView.addText("TuneWriter", 3, 25, false);
	
		creditsView.rebuildAll();

		// Builds the scores ticker now, so onTouch and onKeyDown can query it before the player
		// ever opens statistics.
		showScores();
	
		// A pool limited to one stream, holding only the click sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		clickSoundId = soundPool.load(this, R.raw.click_sfx, 0);
		menuMusic = MediaPlayer.create(this, R.raw.menu_music);
		menuMusic.setLooping(true);

		prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);
		// Music starts only when SFX_PREFS is on, and that setting defaults to on, the same
		// default the settings dialog shows.
		if (prefs.getBoolean(getString(R.string.SFX_PREFS), true))		
			menuMusic.start();

		rootLayout = new RelativeLayout(this);
		rootLayout.addView(glView);

		// The GL view is the layout's only child until startGame swaps it for an image.
		setContentView(rootLayout);
		
		mainMenu.show();
	}

	/**
	 * Hides the main menu and closes the activity.
	 */
	void exitMenu() {
		mainMenu.hide();
		finish();
	}

	/**
	 * Starts the game with the selected vehicle, showing the instructions on the first run.
	 */
	void startGame() {
		// Reads the chosen vehicle and flags, then picks the activity. Every path that goes on to
		// launch replaces the GL view with a full-screen image and stops the menu music.
		profileMenu.hide();
		SharedPreferences prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);
		int vehicle = prefs.getInt(getString(R.string.PLAYER_VEHICLE_PREFS), 0);
		boolean useSensors = prefs.getBoolean(getString(R.string.USE_SENSORS_PREFS), true);
		boolean instructionShown = prefs.getBoolean(getString(R.string.INSTRUCTION_WAS_SHOWN_PREFS), false);
		Intent intent;
		// the recognizer (vehicle 5) is not started without sensors
		if (vehicle == 5) {
			if (!useSensors) {
				// Without sensors, the error toast is posted through the handler, the main menu
				// comes back and nothing is launched; the profile menu stays hidden.
				handler.post(new ErrorToastRunnable(this));
				mainMenu.show();
				return;
			}
			intent = new Intent(this, TronRecognizer.class);
		}
		else {
			intent = new Intent(this, Tron.class);
		}
		
		ImageView view = new ImageView(this);
		// Once the instructions have been seen, and always for the recognizer, the loading image
		// replaces the GL view and the game starts at once.
		if (instructionShown || vehicle == 5) {
			view.setImageResource(R.drawable.loading);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rootLayout.removeView(glView);
			rootLayout.addView(view);
			menuMusic.stop();
			startActivity(intent);
			// Blocks the calling thread for 100 ms after the launch request.
			Thread.yield();
			SystemClock.sleep(100);
		}
		else if (vehicle != 5) {
			// show the instructions first, the game follows after a delay
			view.setImageResource(R.drawable.instrukcja);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rootLayout.removeView(glView);
			rootLayout.addView(view);
			menuMusic.stop();
			// StartGameRunnable runs after a 6000 ms delay; meanwhile the instruction image stays
			// on screen.
			handler.postDelayed(new StartGameRunnable(this), 6000);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.INSTRUCTION_WAS_SHOWN_PREFS), true);
			// The flag is committed straight away, so every later start takes the loading-image
			// branch.
			editor.commit();
		}
		interstitialPending = false;
		destroyed = false;
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler and the ad object must exist before initScene, because
		// startGame and onStart use them.
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		MobileAds.initialize(this, new AdCallbackListener(this));
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new MenuAdListener(this));
		interstitialPending = false;
		
		initScene();
	}


	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates each dialog once per id: 2 for level choice, 1 for the name input, 3 for
		// settings and 4 for file selection. Values are filled in later by onPrepareDialog. Any
		// other id returns null.
		Dialog dlg = null;
		
		switch (id) {
		case 2: // level choice
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
			levelDialog = new Dialog(this, R.style.CodeFont);
			levelDialog.setContentView(R.layout.levelchoicedialog);
			TextView lb = (TextView)levelDialog.findViewById(R.id.lbTitle);
			lb.setTypeface(tf);
			levelDialog.setOnDismissListener(levelDismissListener);
			levelAdapter = new PlayerListAdapter(this);
			
			XmlResourceParser parser;
			String description;
			int lastEvent;
			
			// One list row per level resource. Its label is the numbered levelName string
			// (1-based), and its description comes from the first boardInfo tag in that level's
			// XML.
			for (int i = 0; i < GameConstants.levelResources.length; i++) {
				int res = GameConstants.levelResources[i];
				parser = getResources().getXml(res);
				description = "";
				try {
					lastEvent = parser.getEventType();
					// Walks the pull parser until the first element named boardInfo; end tags are
					// skipped. A document with no such tag leaves the description empty.
					while (lastEvent != XmlPullParser.END_DOCUMENT) {
						if (lastEvent == XmlPullParser.END_TAG) {
							
						}
						else {
							String tagName = parser.getName();
							if (tagName != null && tagName.equals("boardInfo")) {
								// If the tag has no description attribute, this yields null, and
								// that null becomes the row's description.
								description = parser.getAttributeValue(null, "description");
								break;
							}
						}
						lastEvent = parser.next();					
					}
				}
				catch (Exception ex) {
					// A parse error is only logged; the row is still added with whatever
					// description was read so far.
					ex.printStackTrace();
				}
				parser.close();	
				
				levelAdapter.addItem(String.format(getString(R.string.levelName), i+1), description);
			}
			
			ListView list = (ListView) levelDialog.findViewById(R.id.listViewLevels);
			list.setItemsCanFocus(true);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setAdapter(levelAdapter);			
			dlg = levelDialog;
			break;
		case 1: // player name input
			tf = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
			nameDialog = new Dialog(this, R.style.CodeFont);
			nameDialog.setContentView(R.layout.inputnamedialog);
			lb = (TextView)nameDialog.findViewById(R.id.lbTitle);
			lb.setTypeface(tf);
			TextView tv = (TextView)nameDialog.findViewById(R.id.lbOK);
			tv.setTypeface(tf);
			// OK saves the name through PlayerNameSaveListener; Cancel only dismisses the dialog.
			tv.setOnClickListener(new PlayerNameSaveListener(this));
			tv = (TextView)nameDialog.findViewById(R.id.lbCancel);
			tv.setTypeface(tf);
			tv.setOnClickListener(new DismissDialogListener(this));
			EditText edit = (EditText)nameDialog.findViewById(R.id.edName);
			edit.setTypeface(tf);
			dlg = nameDialog;
			break;
			
		case 3: // settings
			tf = Typeface.createFromAsset(getAssets(), "fonts/babind.ttf");
			settingsDialog = new Dialog(this, R.style.CodeFont);
			settingsDialog.setContentView(R.layout.settings_dialog);			
			// Settings are saved when the dialog is dismissed, not when a checkbox changes.
			settingsDialog.setOnDismissListener(settingsDismissListener);
			
			lb = (TextView)settingsDialog.findViewById(R.id.lbTitle);
			lb.setTypeface(tf);
			CheckBox cb = (CheckBox)settingsDialog.findViewById(R.id.chkOnscreenJoystick);
			cb.setTypeface(tf);
			
			cb = (CheckBox)settingsDialog.findViewById(R.id.chkSfx);
			cb.setTypeface(tf);
			cb = (CheckBox)settingsDialog.findViewById(R.id.chkEngineSfx);
			cb.setTypeface(tf);
			cb = (CheckBox)settingsDialog.findViewById(R.id.chkVibrations);
			cb.setTypeface(tf);
			cb = (CheckBox)settingsDialog.findViewById(R.id.chkFog);
			cb.setTypeface(tf);
			cb = (CheckBox)settingsDialog.findViewById(R.id.chkUseSensors);
			cb.setTypeface(tf);
			
			Button b = (Button)settingsDialog.findViewById(R.id.btnClearScore);
			b.setTypeface(tf);
			b.setOnClickListener(new MenuStartListener(this));
			dlg = settingsDialog;
			break;
		case 4: // file selection
			dlg = new Dialog(this, R.style.CodeFont);
			dlg.setContentView(R.layout.fileselect_dialog);			
			dlg.setOnDismissListener(fileDismissListener);
			
			list = (ListView)dlg.findViewById(R.id.lvFiles);			
			// Lists files, starting from "/" and filtered by "xml"; a picked file reaches
			// MenuFileCallback, which gets this activity.
			fileAdapter = new FileListAdapter(this, "/", "xml");
			list.setAdapter(fileAdapter);
			fileAdapter.setListener(new MenuFileCallback(this));				
			
		}
		return dlg;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Every start after the first requests an interstitial load, including the return from a
		// game through onRestart, unless one is already pending.
		if (startedOnce == 0)
			startedOnce = 1;
		else {
			if (!interstitialPending) {
				Log.i("Tron", "Showing interstitals");
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}
	}

	/**
	 * Builds a looping two-key rotation: the first value runs from 0 to 360 over the given number
	 * of milliseconds, and the other three values are held at 0, 1, 0 in both keys.
	 */
	private Animator createSpinAnimation(int time) {
		KeyframeSet rotation = new KeyframeSet();
		Keyframe key = new Keyframe(4);
		key.values[0] = 0;
		key.values[1] = 0;
		key.values[2] = 1;
		key.values[3] = 0;
		key.time = 0;
		key.interpolation = 1;
		rotation.addRotation(key);
		
		key = new Keyframe(4);
		key.values[0] = 360;
		key.values[1] = 0;
		key.values[2] = 1;
		key.values[3] = 0;
		key.time = time;
		key.interpolation = 1;
		rotation.addRotation(key);
		
		Animator animator = new Animator();
		animator.setLooping(true);
		animator.setTrack(rotation);

		return animator;		
	}

	void showToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}



	/**
	 * Checks that the level file loads and starts the game with it.
	 */
	void loadLevelFromFile(String fileName) {
		// The file is parsed only to check that it loads. On failure the main menu is shown again
		// with an error toast, and nothing is stored.
		BoardConfig config = new BoardConfig();
		try {
			config.loadFromFile(fileName);
		} catch (Exception e1) {
			mainMenu.show();
			Toast.makeText(this, R.string.errorLoadFile, Toast.LENGTH_LONG).show();
			return;
		}
		
		SharedPreferences prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the file name and the from-file flag are saved before Tron is launched; the parsed
		// config is not passed along.
		editor.putString(getString(R.string.SELECTED_FILENAME_PREFS), fileName);
		editor.putBoolean(getString(R.string.LOAD_LEVEL_FROM_FILE_PREFS), true);
		editor.commit();
		
		Intent intent = new Intent(this, Tron.class);
		startActivity(intent);
	}

	/**
	 * Same shape as createSpinAnimation, but the first value runs from 0 to -360 over a fixed 1205
	 * ms, and the other values are held at 0, 0, 1.
	 */
	private Animator createFlipAnimation() {
		KeyframeSet rotation = new KeyframeSet();
		Keyframe key = new Keyframe(4);
		key.values[0] = 0;
		key.values[1] = 0;
		key.values[2] = 0;
		key.values[3] = 1;
		key.time = 0;
		key.interpolation = 1;
		rotation.addRotation(key);
		
		key = new Keyframe(4);
		key.values[0] = -360;
		key.values[1] = 0;
		key.values[2] = 0;
		key.values[3] = 1;
		key.time = 1205;
		key.interpolation = 1;
		rotation.addRotation(key);
		
		Animator animator = new Animator();
		animator.setLooping(true);
		animator.setTrack(rotation);

		return animator;		
	}
	
	@Override
	public void onSelected(Carousel carousel) {		
		// Saves the picked index as the player's vehicle, stops the carousel and recolours the
		// profile menu's vehicle item. The vehicle name is then shown through a task on the GL
		// thread, and the profile menu is brought up.
		int selected = vehicleSelector.getSelectedIndex();
		SharedPreferences prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getString(R.string.PLAYER_VEHICLE_PREFS), selected);
		editor.commit();
		
		vehicleSelector.finishAnimation();
		
		int index = selected;
		if (index >= LevelFactory.COLORS.length)
			index = 0;
		// An index past COLORS, as with the last carousel item when COLORS is no longer than the
		// cycle list, gets colour 0.
		Color color = LevelFactory.COLORS[index];
		
		Paint vehiclePaint = profileMenu.getPaint(7);
		vehiclePaint.setColor(0xE0000000 | ((int)(255*color.red))<<16 | ((int)(255*color.green))<<8 | (int)(255*color.blue));
		
		// queueEvent runs the task on the GL view's render thread rather than the UI thread.
		glView.queueEvent(new ShowVehicleNameTask(this));
		
		profileMenu.show();

	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the flag is set here; the audio was already released in onStop.
		destroyed = true;	
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				// Back from the main menu closes the activity. Anywhere else it stops the
				// carousel, credits and scores, then shows the main menu. The key is consumed
				// either way.
				if (mainMenu.isShown()) {
					mainMenu.hide();
					finish();
				}
				else {
					if (profileMenu.isShown())
						profileMenu.hide();
					if (vehicleSelector.isAnimating()) {
						vehicleSelector.finishAnimation();
					}
					if (creditsView.isRunning())
						creditsView.stop();
					if (scoresView.isRunning())
						scoresView.stop();
					mainMenu.show();
				}
				return true;
			}
		}
		
		// Every key other than a back press, and the back key's up event, gets the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android calls this before each showing of a managed dialog, so stored values are
		// reloaded into it every time.
		dialogPrepared = 1;
		
		switch (id) {
		case 2: // level choice
			SharedPreferences prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);
			// Rows beyond the reached level cannot be picked; the selection is the stored 0-based
			// start level.
			levelAdapter.setMaxSelectable(prefs.getInt(getString(R.string.REACHED_LEVEL_PREFS), 0));
			levelAdapter.setSelectedIndex(prefs.getInt(getString(R.string.SELECTED_START_LEVEL_PREFS), 0));
			ListView list = (ListView) levelDialog.findViewById(R.id.listViewLevels);
			// Redraws the existing rows so they reflect the new limits without rebuilding the
			// adapter.
			list.invalidateViews();
			break;
		case 1: // player name input
			EditText edit = (EditText)dialog.findViewById(R.id.edName);
			prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);
			edit.setText(prefs.getString(getString(R.string.PLAYER_NAME_PREFS), ""));
			break;
		case 3: // settings
			prefs = getSharedPreferences(getString(R.string.SHARED_PREFS_NAME), Activity.MODE_PRIVATE);			
			CheckBox cb = (CheckBox)dialog.findViewById(R.id.chkOnscreenJoystick);
			// The joystick box defaults to off and every other box defaults to on; these defaults
			// match those read in initScene and startGame.
			cb.setChecked(prefs.getBoolean(getString(R.string.SCREEN_JOYSTICK_PREFS), false));
			Log.i("TRON", String.format("Getting shared settings %b", prefs.getBoolean(getString(R.string.SCREEN_JOYSTICK_PREFS), false)));
			
			cb = (CheckBox)dialog.findViewById(R.id.chkSfx);
			cb.setChecked(prefs.getBoolean(getString(R.string.SFX_PREFS), true));
			cb = (CheckBox)dialog.findViewById(R.id.chkEngineSfx);
			cb.setChecked(prefs.getBoolean(getString(R.string.ENGINE_SFX_PREFS), true));
			cb = (CheckBox)dialog.findViewById(R.id.chkVibrations);
			cb.setChecked(prefs.getBoolean(getString(R.string.VIBRATIONS_PREFS), true));
			cb = (CheckBox)dialog.findViewById(R.id.chkFog);
			cb.setChecked(prefs.getBoolean(getString(R.string.FOG_PREFS), true));
			cb = (CheckBox)dialog.findViewById(R.id.chkUseSensors);
			cb.setChecked(prefs.getBoolean(getString(R.string.USE_SENSORS_PREFS), true));
			break;
		}
	}


	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// The activity is coming back after onStop released the audio, so the whole scene, the
		// menus and the players are rebuilt.
		initScene();
	}

	

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Both players are unusable after this; only initScene, through onRestart, replaces them.
		soundPool.release();
		menuMusic.release();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the carousel is animating, it sees every touch event, moves and ups included,
		// before any other handling.
		if (vehicleSelector.isAnimating())
			vehicleSelector.onTouch(v, event);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A tap on running credits or scores stops them and returns to the main menu, and the
			// tap goes no further.
			if (creditsView.isRunning()) {
				creditsView.stop();
				mainMenu.show();
				return true;
			}
			if (scoresView.isRunning()) {
				scoresView.stop();
				mainMenu.show();
				return true;
			}
			// Menus get a y measured from the bottom of the view: on a 1920-pixel-high view, a tap
			// at y=100 arrives as 1820. Only the main menu, or else the profile menu, gets the
			// tap.
			if (mainMenu.isShown())
				mainMenu.handleTouch(event.getX(), glView.getHeight()-event.getY());
			else {
				if (profileMenu.isShown())
					profileMenu.handleTouch(event.getX(), glView.getHeight()-event.getY());
			}
		}
		
		// Every touch is reported as consumed, whether or not anything used it.
		return true;
	}
	
	
}
