/*
 * Static tables shared by the game: three vibration patterns of long values and the level resource
 * list.
 */
package com.tortatec.game;

public class GameConstants {
	public static final long[] vibrationPattern = new long[] { 0, 250, 15, 100,
			15, 50, 15, 30, 10, 20, 10, 10 };
	public static final long[] winVibration = new long[] { 0, 60, 30, 30 };
	public static final long[] loseVibration = new long[] { 0, 30, 30, 60 };
	/**
	 * 27 level XML resources ordered lvl1 through lvl27, so index i holds level i + 1. Example:
	 * index 0 is the survive tutorial.
	 */
	public static final int[] levelResources = { R.xml.lvl1_tutorial_survive,
			R.xml.lvl2_tutorial_exit, R.xml.lvl3_warmup,
			R.xml.lvl4_go_around_ramp, R.xml.lvl5_cross, R.xml.lvl6_zigzag,
			R.xml.lvl7_simple_strike, R.xml.lvl8_big_columns,
			R.xml.lvl9_spiral1, R.xml.lvl10_cross2, R.xml.lvl11_colosseum,
			R.xml.lvl12_upndown, R.xml.lvl13_ramp_on_ramp,
			R.xml.lvl14_enterup_exitdown, R.xml.lvl15_twoways,
			R.xml.lvl16_around_core, R.xml.lvl17_choose_your_fight,
			R.xml.lvl18_spiral2, R.xml.lvl19_braid, R.xml.lvl20_many_paths,
			R.xml.lvl21_snake, R.xml.lvl22_stay, R.xml.lvl23_fake_exit,
			R.xml.lvl24_guarded_exit,
			R.xml.lvl25_bigramp,
			R.xml.lvl26_find_way_up,
			R.xml.lvl27_needamap 
	};
}
