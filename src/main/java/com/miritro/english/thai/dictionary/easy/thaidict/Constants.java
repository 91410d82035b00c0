/*
 * Shared keys, defaults and ids for the app: preference names and their default values, theme and
 * menu item ids, loader ids, intent extra names and the leaderboard endpoint. Other classes read
 * these values so that writers and readers of the same preference or extra agree.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

public class Constants {
	public static final String SETTINGS_PREF = "settings";

	public static final String THEME = "theme";
	public static final int DEFAULT_THEME = 0;

	/**
	 * The key contains a space; anything that reads or writes this preference must use this same
	 * constant.
	 */
	public static final String FONT_SIZE = "font size";
	public static final int DEFAULT_FONT_SIZE = 14;
	public static final int MIN_FONT_SIZE = 8;

	public static final String CONFIRM_QUIT = "confirm quit";
	public static final boolean DEFAULT_CONFIRM_QUIT = true;

	public static final String LIGHT_FONT_COLOR = "#323232";
	public static final String DARK_FONT_COLOR = "#BDBDBD";

	/**
	 * Item ids passed to the action-bar menus and the quick-action popup, and checked again in the
	 * selection callbacks.
	 */
	public static final int MENU_DELETE_ITEM = 0;
	public static final int MENU_RESTART_ITEM = 1;
	public static final int MENU_REFRESH_ITEM = 2;
	public static final int MENU_LEADERBOARD_ITEM = 3;

	/**
	 * DEFAULT_THEME equals LIGHT_THEME, so a fresh install starts with the light theme.
	 */
	public static final int LIGHT_THEME = 0;
	public static final int DARK_THEME = 1;

	public static final int SETTING_REQ_CODE = 1;

	public static final String SCORE_URL = "http://scores.example:8001/leaderboard/scores/";
	public static final String SECRET_TOKEN = "YOUR_SECRET_TOKEN";

	// widget
	public static final long FIVE_SECOND = 1000 * 5;
	/**
	 * Used as a SharedPreferences file name, with one int entry per widget keyed by the widget id.
	 */
	public static final String PREF_FAV_WIDGET_INDEX = "favorite index";
	/**
	 * Boolean extras on widget broadcasts that tell the service which way to step through the
	 * favourites.
	 */
	public static final String NAV_LEFT = "navigation left";
	public static final String NAV_RIGHT = "navigation right";

	// db
	public static final int HISTORY_LOADER_ID = 1;
	public static final int FAVORITE_LOADER_ID = 2;
	public static final int IRREGULAR_VERBS_LOADER_ID = 3;

	// intent
	public static final String HEADWORD = "headword";
}
