/*
 * Shows the game's score leaderboard fetched as a JSON array over HTTP. onCreate applies the
 * stored theme and attaches an adapter that reads from mArray. The first fetch starts when the
 * options menu is created, because reload puts a progress view on the refresh item. Each later tap
 * on that item fetches again, and a successful response replaces the array and refreshes the list.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.miritro.android.rest.RestClient;
import com.miritro.english.thai.dictionary.easy.thaidict.adapter.LeaderboardAdapter;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_leaderboard)
public class LeaderboardActivity extends RoboSherlockFragmentActivity {

	/**
	 * Replaced as a whole by each successfully parsed response; null until the first one, which
	 * the adapter treats as an empty list.
	 */
	private JSONArray mArray;
	private LeaderboardAdapter mAdapter;
	private MenuItem mRefreshMenu;

	@InjectView(android.R.id.list)
	private ListView mListView;

	@Inject
	private Handler mHandler;

	@Inject
	private NetworkHelper mNetworkHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the layout inflated through @ContentView
		// uses it.
		SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_PREF,
				MODE_PRIVATE);
		if (prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME) == Constants.LIGHT_THEME) {
			setTheme(R.style.LightTheme);
		} else {
			setTheme(R.style.DarkTheme);
		}

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		setTitle(R.string.leaderboard);
		getSupportActionBar().setSubtitle(R.string.hangman_game);

		mAdapter = new LeaderboardAdapter(this) {

			@Override
			public Object getItem(int position) {
				JSONObject obj = null;
				try {
					// A bad element yields null for that position instead of throwing.
					obj = mArray.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return obj;
			}

			@Override
			public int getCount() {
				return mArray != null ? mArray.length() : 0;
			}
		};

		mListView.setAdapter(mAdapter);
	}

	/**
	 * Needs mRefreshMenu to exist, so it is only called from onCreateOptionsMenu and
	 * onOptionsItemSelected. The spinner action view stays until the request succeeds or fails.
	 */
	private void reload() {
		if (!mNetworkHelper.isNetworkAvailable()) {
			Toast.makeText(this, R.string.no_internet_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			mRefreshMenu
					.setActionView(R.layout.indeterminate_progress_action);

			RestClient rest = new RestClient(Constants.SCORE_URL, mHandler);
			rest.addHeader("Authorization", Constants.SECRET_TOKEN);
			rest.setOnRequestFinishListener(new RestClient.OnRequestFinishListener() {

				@Override
				public void onRequestFinishWithError(Exception e) {
					mRefreshMenu.setActionView(null);
				}

				@Override
				public void onRequestFinish(RestClient.RequestMethod method,
						HttpResponse response, String responseBody,
						String requestUrl) {
					try {
						// If parsing fails, the previous array stays on screen and a toast reports
						// the error.
						mArray = new JSONArray(responseBody);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LeaderboardActivity.this,
								R.string.leaderboard_error, Toast.LENGTH_SHORT).show();
					}
					mRefreshMenu.setActionView(null);
				}
			});
			rest.execute(RestClient.RequestMethod.GET);
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter's image loader is stopped before the activity is torn down.
		mAdapter.stopImageLoader();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item reuses the "restart" string as its title and is always shown in the
		// action bar.
		mRefreshMenu = menu
				.add(Menu.NONE, Constants.MENU_REFRESH_ITEM, Menu.NONE,
						R.string.restart)
				.setIcon(R.drawable.ic_menu_refresh)
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The first download starts here, because reload needs the menu item this method just
		// created.
		reload();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Constants.MENU_REFRESH_ITEM) {
			reload();
		}

		return super.onOptionsItemSelected(item);
	}
}
