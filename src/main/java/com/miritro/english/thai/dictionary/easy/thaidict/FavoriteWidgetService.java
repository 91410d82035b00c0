/*
 * Background service that redraws the favourite widgets and moves their positions. Each start
 * command carries widget ids and optional left or right flags. For each widget it loads the stored
 * position, steps and clamps it against the current favourite count, saves it and pushes new views
 * built by FavoriteWidgetProvider. A repeating alarm broadcasts a right step every five seconds,
 * and each arrow click restarts that timer.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.model.Favourite;
import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteDaoHelper;

import java.util.Calendar;

import roboguice.service.RoboService;

public class FavoriteWidgetService extends RoboService {
	protected static final String TAG = "FavoriteWidgetService";

	@Inject
	private FavouriteDaoHelper mFavouriteDaoHelper;

	@Inject
	private AlarmManager mAlarmManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerUpdateEvent();
	}

	/**
	 * The alarm broadcast goes to the provider with no action, which forwards it here with
	 * NAV_RIGHT, so every widget advances one favourite per tick.
	 */
	private void registerUpdateEvent() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, FavoriteWidgetProvider.class));

		Intent intent = new Intent(this, FavoriteWidgetProvider.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.putExtra(Constants.NAV_RIGHT, true);
		// Request code 1 is the alarm's own: the widgets' buttons take codes from their widget ids.
		PendingIntent pendingUpdate = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling first makes the next tick five seconds from now, so a manual step is not
		// followed at once by an automatic one.
		mAlarmManager.cancel(pendingUpdate);

		Calendar now = Calendar.getInstance();
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + Constants.FIVE_SECOND, Constants.FIVE_SECOND, pendingUpdate);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		update(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), intent.getBooleanExtra(Constants.NAV_LEFT, false), intent.getBooleanExtra(Constants.NAV_RIGHT, false));
		// START_NOT_STICKY: the service is not restarted with a null intent after being killed.
		return Service.START_NOT_STICKY;
	}

	private void update(int[] appWidgetIds, boolean navLeft, boolean navRight) {
		for (int appWidgetId : appWidgetIds) {
			FavoriteWidgetProvider.Setting setting = FavoriteWidgetProvider.Settings.get(this, appWidgetId);
			int index = setting.getIndex();
			int count = mFavouriteDaoHelper.getCount();

			// step through the favourites cyclically and restart the auto-advance timer
			if (navLeft) {
				// Wraps around: with 4 favourites, left from 0 gives 3 and right from 3 gives 0.
				index = index == 0 ? count - 1 : index - 1;
				registerUpdateEvent();
			} else if (navRight) {
				index = index == count - 1 ? 0 : index + 1;
				registerUpdateEvent();
			}

			// Keeps the index valid after favourites are deleted: index 4 with count 3 becomes 2.
			// With count 0 the result is -1, and buildUpdate gets null instead of a lookup.
			index = index < 0 ? 0 : index >= count ? count - 1 : index;

			setting.setIndex(index);

			RemoteViews updateViews = FavoriteWidgetProvider
					.buildUpdate(this, count == 0 ? null : (Favourite) mFavouriteDaoHelper.get(index), appWidgetId);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}
}
