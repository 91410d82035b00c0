/*
 * Hosts three action-bar tabs over one fragment container and routes lookups and the back key to
 * the dictionary fragment. addTab reuses a fragment that the FragmentManager restored under the
 * tab's tag, or instantiates a new one, and gives it a TabListener that adds, shows and hides it.
 * The selected tab index is saved in the bundle under "tab" and selected again in onCreate.
 * mDictFragment is set while the tabs are built, so checkIntent, lookupWord and onBackPressed all
 * need onCreate to have run.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import roboguice.inject.ContentView;

/**
 * Holds the Dictionary, Favourites and More tabs. Each tab's fragment is added the first time
 * it is chosen and only hidden while another tab shows, so it keeps its state.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends RoboSherlockFragmentActivity {

	private DictFragment mDictFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_PREF,
				MODE_PRIVATE);
		if (prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME) == Constants.LIGHT_THEME) {
			setTheme(R.style.LightTheme);
		} else {
			setTheme(R.style.DarkTheme);
		}

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The dictionary must stay at index 0, because lookupWord and onBackPressed both test for
		// that index. The order of these calls sets it.
		mDictFragment = (DictFragment) addTab(R.string.dictionary, "dict", DictFragment.class);
		addTab(R.string.favourites, "favourites", FavouriteFragment.class);
		addTab(R.string.more, "more", MoreFragment.class);
		if (savedInstanceState != null) {
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	private Fragment addTab(int title, String tag, Class<? extends Fragment> fragmentClass) {
		// After a configuration change the FragmentManager has re-created the fragments under
		// their tags. Reusing them here keeps a second copy from being added to the container.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			fragment = Fragment.instantiate(this, fragmentClass.getName());
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new TabListener(fragment, tag)));
		return fragment;
	}

	private static class TabListener implements ActionBar.TabListener {
		private final Fragment mFragment;
		private final String mTag;

		TabListener(Fragment fragment, String tag) {
			mFragment = fragment;
			mTag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// isAdded is true for a fragment that was restored or added earlier. So only the first
			// selection adds the fragment, under the tag that addTab looks up.
			if (mFragment.isAdded()) {
				ft.show(mFragment);
			} else {
				ft.add(R.id.fragmentContainer, mFragment, mTag);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.hide(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/**
	 * Called by DictFragment once its views are ready: a non-empty headword extra, as the
	 * favourite widget sends, is looked up at once.
	 */
	public void checkIntent() {
		String headword = getIntent().getStringExtra(Constants.HEADWORD);
		// A null extra and an empty one both leave the dictionary tab as it is.
		if (headword != null && headword.length() > 0) {
			mDictFragment.forceShowContent(headword);
		}
	}

	/**
	 * Shows the word in the Dictionary tab as a new search.
	 */
	public void lookupWord(String headword) {
		// Index 0 is selected first, so the dictionary tab is brought forward before its back
		// stack is cleared and its content replaced.
		getSupportActionBar().setSelectedNavigationItem(0);
		mDictFragment.clearBackStack();
		mDictFragment.forceShowContent(headword);
	}

	@Override
	public void onBackPressed() {
		// On the dictionary tab the fragment gets the back key first, and a true result means it
		// used the key itself. Otherwise, and on the other tabs, the activity finishes. It asks
		// first if the confirm-quit setting is on.
		if (getSupportActionBar().getSelectedNavigationIndex() == 0 && mDictFragment.onBackPressed()) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_PREF, MODE_PRIVATE);
		if (prefs.getBoolean(Constants.CONFIRM_QUIT, Constants.DEFAULT_CONFIRM_QUIT)) {
			// The No button has a null listener, so it only dismisses the dialog and the activity
			// stays open.
			new AlertDialog.Builder(this)
					.setMessage(R.string.really_quit)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(android.R.string.no, null).show();
		} else {
			finish();
		}
	}
}
