/*
 * Copies the six checkbox states from the activity's settings dialog into the app's private
 * preferences file when that dialog is dismissed, then shows the main menu again.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CheckBox;

/**
 * On dismiss, writes each settings checkbox to shared preferences. The commit completes before the
 * main menu shows again, so the menu reads the new values.
 */
class SettingsSaveListener implements DialogInterface.OnDismissListener {
	
	final MenuActivity activity;
	
	SettingsSaveListener(MenuActivity base) {
		activity = base;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This is the same file that TronRecognizer.onCreate reads at each game start, and five of
		// these keys are read there: joystick, sound effects, engine sound, vibrations and fog.
		SharedPreferences opts = 
			activity.getSharedPreferences(activity.getString(R.string.SHARED_PREFS_NAME), 
	    			Context.MODE_PRIVATE);
	    
	    // Every put goes into this one editor, so none of the values reaches storage until commit
	    // runs.
	    SharedPreferences.Editor optEdit = opts.edit();

	    // The views are looked up on settingsDialog at dismiss time, so that dialog's layout must
	    // contain all six ids; a missing id makes findViewById return null and isChecked then
	    // throws.
	    CheckBox onscreen = (CheckBox)activity.settingsDialog.findViewById(
	    	R.id.chkOnscreenJoystick);
	    
	    Log.i("TRON", String.format("Saving joystick settings: %b", onscreen.isChecked()));
	    optEdit.putBoolean(activity.getString(R.string.SCREEN_JOYSTICK_PREFS), onscreen.isChecked());
	    
	    
	    CheckBox sfxEnabled = (CheckBox)activity.settingsDialog.findViewById(
	    	R.id.chkSfx);
	   
	    optEdit.putBoolean(activity.getString(R.string.SFX_PREFS), 
	    	sfxEnabled.isChecked());
	    
	    CheckBox engineEnabled = (CheckBox)activity.settingsDialog.findViewById(
	    	R.id.chkEngineSfx);
	    
	    optEdit.putBoolean(activity.getString(R.string.ENGINE_SFX_PREFS), 
	    	engineEnabled.isChecked());
	    
	    
	    CheckBox vibEnabled = (CheckBox)activity.settingsDialog.findViewById(
		    	R.id.chkVibrations);
		    
	    optEdit.putBoolean(activity.getString(R.string.VIBRATIONS_PREFS), 
		    	vibEnabled.isChecked());
	    
	    
	    CheckBox fogEnabled = (CheckBox)activity.settingsDialog.findViewById(
		    	R.id.chkFog);
		    
	    optEdit.putBoolean(activity.getString(R.string.FOG_PREFS), 
		    	fogEnabled.isChecked());
	    
	    
	    CheckBox useDevSensors = (CheckBox)activity.settingsDialog.findViewById(
		    	R.id.chkUseSensors);
		    
	    optEdit.putBoolean(activity.getString(R.string.USE_SENSORS_PREFS), 
		    	useDevSensors.isChecked());
	    
	    // commit is synchronous, unlike apply, so the values are on storage before the menu is
	    // shown.
	    optEdit.commit();
	    activity.mainMenu.show();
	}
	
}
