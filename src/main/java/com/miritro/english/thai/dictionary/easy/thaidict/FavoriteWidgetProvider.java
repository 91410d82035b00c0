/*
 * App-widget entry point that shows one favourite word per widget, with left and right arrows to
 * step through the list. Every redraw goes through FavoriteWidgetService: system updates, arrow
 * clicks and the service's own alarm broadcasts all end up there. The service calls buildUpdate to
 * make the RemoteViews. Each widget's current position is kept in SharedPreferences through the
 * nested Setting class.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.miritro.english.thai.dictionary.easy.thaidict.model.Favourite;

public class FavoriteWidgetProvider extends AppWidgetProvider {
	protected static final String TAG = "FavoriteWidgetProvider";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() == null) {
			// broadcasts from the widget's own buttons carry no action; hand them to the service
			Intent serviceIntent = new Intent(context, FavoriteWidgetService.class);
			serviceIntent.putExtras(intent.getExtras());
			context.startService(serviceIntent);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Sends only the ids, with no navigation flags, so the service redraws each widget at its
	 * stored position.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent serviceIntent = new Intent(context, FavoriteWidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(serviceIntent);
	}

	/**
	 * Lets other code refresh every placed instance of this widget, for example after the
	 * favourites change.
	 */
	public static void updateWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FavoriteWidgetProvider.class));
		Intent serviceIntent = new Intent(context, FavoriteWidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(serviceIntent);
	}

	/**
	 * Each widget takes three consecutive request codes: widget 5 uses 15 for left, 16 for right
	 * and 17 for opening the word. Arrow broadcasts carry no action, so onReceive forwards them to
	 * the service.
	 */
	public static RemoteViews buildUpdate(Context context, Favourite favourite, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_favorite);

		// Request codes are per widget (ids start at 1), so no widget's buttons overwrite another's
		// extras or those of the alarm (request code 1 in FavoriteWidgetService).
		Intent leftIntent = new Intent(context, FavoriteWidgetProvider.class);
		leftIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		leftIntent.putExtra(Constants.NAV_LEFT, true);
		PendingIntent leftPendingIntent = PendingIntent.getBroadcast(context, appWidgetId * 3, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.imgNavLeft, leftPendingIntent);

		Intent rightIntent = new Intent(context, FavoriteWidgetProvider.class);
		rightIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		rightIntent.putExtra(Constants.NAV_RIGHT, true);
		PendingIntent rightPendingIntent = PendingIntent.getBroadcast(context, appWidgetId * 3 + 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.imgNavRight, rightPendingIntent);

		Intent intent = new Intent(context, MainActivity.class);
		// With no favourite, an empty headword is sent to MainActivity.
		intent.putExtra(Constants.HEADWORD, favourite == null ? "" : favourite.getHeadword());
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so a click opens the headword
		// shown now rather than an old one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 3 + 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.txtTranslations, pendingIntent);

		// With no favourites the arrows are hidden and a placeholder title and dash are shown.
		if (favourite != null) {
			views.setViewVisibility(R.id.imgNavLeft, View.VISIBLE);
			views.setViewVisibility(R.id.imgNavRight, View.VISIBLE);
			views.setTextViewText(R.id.txtHeadword, favourite.getHeadword());
			views.setTextViewText(R.id.txtTranslations, favourite.getTrans());
		} else {
			views.setViewVisibility(R.id.imgNavLeft, View.GONE);
			views.setViewVisibility(R.id.imgNavRight, View.GONE);
			views.setTextViewText(R.id.txtHeadword, context.getString(R.string.favourites));
			views.setTextViewText(R.id.txtTranslations, "-");
		}

		return views;
	}

	public static final class Settings {
		/**
		 * Reads the stored position (default 0) and builds a Setting, whose constructor writes
		 * that position straight back.
		 */
		public static Setting get(Context context, int widgetId) {
			SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_FAV_WIDGET_INDEX, Context.MODE_PRIVATE);
			int position = prefs.getInt(String.valueOf(widgetId), 0);
			return new Setting(context, widgetId, position);
		}
	}

	/**
	 * Handle to one widget's position. The value lives in the PREF_FAV_WIDGET_INDEX preference
	 * file under the widget id as a string key, and is read from the preferences on every getIndex
	 * call.
	 */
	public static final class Setting {
		private int widgetId;
		private SharedPreferences mPrefs;

		public Setting(Context context, int widgetId, int index) {
			this.widgetId = widgetId;
			mPrefs = context.getSharedPreferences(Constants.PREF_FAV_WIDGET_INDEX, Context.MODE_PRIVATE);
			set(mPrefs, index);
		}

		private void set(SharedPreferences prefs, int index) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(String.valueOf(widgetId), index);
			// commit() writes synchronously, so a read right after returns the new index.
			editor.commit();
		}

		private int get(SharedPreferences prefs) {
			return prefs.getInt(String.valueOf(widgetId), 0);
		}

		public int getWidgetId() {
			return widgetId;
		}

		/**
		 * Changes only the key used by later reads and writes; the value stored under the old id
		 * is not moved.
		 */
		public void setWidgetId(int widgetId) {
			this.widgetId = widgetId;
		}

		public int getIndex() {
			return get(mPrefs);
		}

		public void setIndex(int index) {
			set(mPrefs, index);
		}
	}

}
