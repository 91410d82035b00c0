/*
 * List of favourite words in one language, loaded from the content provider by a CursorLoader and
 * shown through a SimpleCursorAdapter. The radio group changes the language field and restarts the
 * loader, which queries again with the new filter. A tap looks the word up in the hosting
 * MainActivity. A long press remembers the row id and shows a popup whose only item deletes that
 * row.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.TdictProvider;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import roboguice.inject.InjectView;

public class FavouriteFragment extends RoboSherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, QuickAction.OnActionItemClickListener,
		AdapterView.OnItemLongClickListener {

	protected static final String TAG = "FavouriteFragment";

	/**
	 * Value for lang_column in the loader query; "en" or "th".
	 */
	private String mLang = "en";
	private QuickAction mQuickAction;
	/**
	 * Set by onItemLongClick and read when the popup's delete item is chosen.
	 */
	private int mSelectedId = 0;

	@InjectView(R.id.radioGroup)
	private RadioGroup radioGroup;

	@Inject
	private FavouriteDaoHelper mFavouriteDaoHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Results arrive in onLoadFinished, which swaps them into the adapter created in
		// onViewCreated.
		getLoaderManager().initLoader(Constants.FAVORITE_LOADER_ID, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String[] from = new String[] { "headword_column",
				"trans_column" };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

		// Starts with no cursor; the loader supplies cursors through swapCursor. Flags 0 means the
		// adapter itself does no requery.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.row_favorite, null, from, to,
				0);
		setListAdapter(adapter);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdoEnglish) {
					mLang = "en";
				} else if (checkedId == R.id.rdoThai) {
					mLang = "th";
				}
				// A restart is needed because onCreateLoader reads mLang only when it builds a new
				// loader.
				getLoaderManager().restartLoader(Constants.FAVORITE_LOADER_ID,
						null, FavouriteFragment.this);
			}
		});

		getListView().setOnItemLongClickListener(this);

		ActionItem deleteItem = new ActionItem(
				Constants.MENU_DELETE_ITEM,
				getString(R.string.delete),
				getResources().getDrawable(R.drawable.menu_dummy));

		mQuickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.setOnActionItemClickListener(this);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its cursor already moved to this row.
		Cursor cr = (Cursor) getListAdapter().getItem(position);
		String headword = cr.getString(cr
				.getColumnIndex("headword_column"));

		// Assumes this fragment is hosted by MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		activity.lookupWord(headword);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorite, container, false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns every column, including _id, which the adapter and the
		// long-press handler need.
		String[] projection = null;
		String selection = "lang_column = ?";
		String[] selectionArgs = { mLang };
		String sortOrder = "headword_column";

		return new CursorLoader(getActivity(),
				TdictProvider.FAVORITE_CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
		// swapCursor does not close the old cursor; the loader owns and closes the cursors it
		// delivers.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

	/**
	 * pos and actionId are ignored, since the popup holds only the delete item.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {

		// delete favourite word from favourite table
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(mSelectedId) };
		mFavouriteDaoHelper.delete(selection, selectionArgs);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mQuickAction.show(view);
		Cursor cr = (Cursor) getListAdapter().getItem(position);
		// Set in the same call that shows the popup, so the id is ready before any popup item can
		// be chosen.
		mSelectedId = cr.getInt(cr.getColumnIndex("_id"));
		// Returning true consumes the long press, so onListItemClick does not also fire.
		return true;
	}

}
