/*
 * Shows the irregular verb rows in a list. onCreate attaches the injected cursor adapter, and a
 * support-library CursorLoader queries IrregularVerbProvider in the background, sorted by the
 * infinitive column. onLoadFinished hands each new cursor to the adapter. onLoaderReset detaches
 * it so the adapter no longer holds a cursor the loader is about to close.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.adapter.IrregularVerbCursorAdapter;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbProvider;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbTable;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Lists the irregular verbs seeded from the assets, sorted by infinitive.
 */
@ContentView(R.layout.activity_irregular_verbs)
public class IrregularVerbsActivity extends RoboSherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	@InjectView(android.R.id.list)
	private ListView mListView;

	@Inject
	private IrregularVerbCursorAdapter mAdapter;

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

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		mListView.setAdapter(mAdapter);
		// After a configuration change, initLoader reuses the existing loader with this id instead
		// of starting a new query.
		getSupportLoaderManager().initLoader(Constants.IRREGULAR_VERBS_LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null projection and selection ask for every column of every row. The provider sets a
		// notification URI on the cursor, so later changes to the data reload the list.
		return new CursorLoader(this, IrregularVerbProvider.IRREGULAR_VERB_CONTENT_URI, null, null,
				null, IrregularVerbTable.IrregularVerbColumns.INFINITIVE);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
