/*
 * Shows the interstitial as soon as it loads. The activity's destroyed flag is set first, so later
 * load events return early. A failed load marks the interstitial as pending.
 */
package com.tortatec.game;

import com.google.android.gms.ads.AdListener;

class MenuAdListener extends AdListener {
  final MenuActivity activity;

  MenuAdListener(MenuActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdClosed() { }

  @Override
  public void onAdFailedToLoad(int error) {
    activity.interstitialPending = true;
  }

  @Override
  public void onAdLoaded() {
    if (activity.destroyed) return;
    activity.destroyed = true;
    activity.interstitialAd.show();
  }
}
