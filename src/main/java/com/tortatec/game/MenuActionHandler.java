/*
 * Maps menu entry ids to MenuActivity actions. Every action first plays the click sound, then
 * hides the current menu and opens the next menu, dialog, view or activity. Ids not listed here
 * only play the sound.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class MenuActionHandler implements MenuActionListener {
  final MenuActivity activity;

  MenuActionHandler(MenuActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAction(int action) {
    // Plays at full volume on both channels, with priority 0, no loop and normal rate.
    activity.soundPool.play(activity.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

    switch (action) {
      // Id 1 swaps the main menu for the profile menu, and ids 6 and 9 leave the profile menu for
      // dialogs 1 and 2.
      case 1:
        activity.mainMenu.hide();
        activity.profileMenu.show();
        break;
      case 6:
        activity.profileMenu.hide();
        activity.showDialog(1);
        break;
      case 9:
        activity.profileMenu.hide();
        activity.showDialog(2);
        break;
      // Reselects the saved vehicle, with 0 when none is stored, then starts the selector.
      case 7:
        activity.profileMenu.hide();
        SharedPreferences prefs = activity.getSharedPreferences(
                activity.getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE);
        activity.vehicleSelector.scrollTo(prefs.getInt(activity.getString(R.string.PLAYER_VEHICLE_PREFS), 0));
        activity.vehicleSelector.startAnimation();
        break;
      // Ids 2 and 8 hand control to the activity without hiding any menu here.
      case 2:
        activity.exitMenu();
        break;
      case 5:
        activity.mainMenu.hide();
        activity.scoresView.start();
        break;
      // Dialog ids 3 and 4 hide the main menu first, unlike 1 and 2.
      case 3:
        activity.mainMenu.hide();
        activity.showDialog(3);
        break;
      case 10:
        activity.mainMenu.hide();
        activity.creditsView.start();
        break;
      case 8:
        activity.startGame();
        break;
      case 11:
        activity.mainMenu.hide();
        activity.showDialog(4);
        break;
      case 13:
        activity.mainMenu.hide();
        Intent intent = new Intent(activity, PolicyViewActivity.class);
        activity.startActivity(intent);
        break;
    }
  }
}
