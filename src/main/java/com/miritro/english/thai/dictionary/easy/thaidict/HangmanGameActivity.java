/*
 * Runs a hangman round on a random English headword made only of letters, with the headword's
 * translations as the clue. onCreate fills a 26-cell A–Z grid, and each click on it becomes a
 * guess. guess updates the round state (mWord, mTried, mGuessesLeft) and then either redraws
 * through show or, once the word is solved, adds the guesses left to mPoints and draws the next
 * word. mPoints carries over from word to word until restart, which the Restart menu item also
 * calls. The database opened in onCreate is closed again in onDestroy.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.model.YaitronDBHelper;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Hangman on the dictionary's English headwords: the translations are the clue, six wrong
 * guesses lose the word, and a solved word scores the guesses left.
 */
@ContentView(R.layout.activity_hangman_game)
public class HangmanGameActivity extends RoboSherlockFragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Each word starts with this many guesses. Each wrong letter costs one, and at zero the word
	 * is lost.
	 */
	private static final int MAX_WRONG_GUESSES = 6;

	@Inject
	private YaitronDBHelper mDatabaseHelper;

	@InjectView(R.id.txtWord)
	private TextView txtWord;
	@InjectView(R.id.txtClue)
	private TextView txtClue;
	@InjectView(R.id.txtGuessesLeft)
	private TextView txtGuessesLeft;
	@InjectView(R.id.txtPoints)
	private TextView txtPoints;
	@InjectView(R.id.gridLetters)
	private GridView gridLetters;

	private SQLiteDatabase mDatabase;
	private String mWord;
	private final Set<Character> mTried = new HashSet<Character>();
	private int mGuessesLeft;
	private int mPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme comes before super.onCreate so the theme is in place before the layout is
		// inflated.
		SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_PREF,
				MODE_PRIVATE);
		if (prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME) == Constants.LIGHT_THEME) {
			setTheme(R.style.LightTheme);
		} else {
			setTheme(R.style.DarkTheme);
		}

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// The database stays open for the activity's lifetime because nextWord queries it for
		// every new word.
		mDatabase = mDatabaseHelper.open();

		// Cell i holds the letter 'A'+i, so onItemClick can turn a grid position back into its
		// letter: position 2 is 'C'.
		String[] letters = new String[26];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		gridLetters.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, letters));
		gridLetters.setOnItemClickListener(this);

		restart();
	}

	@Override
	protected void onDestroy() {
		mDatabaseHelper.close();
		super.onDestroy();
	}

	private void restart() {
		mPoints = 0;
		nextWord();
	}

	private void nextWord() {
		// The GLOB pattern drops any headword that contains a character outside a–z and A–Z, such
		// as "look up", so every character of the word can be guessed from the grid. random() with
		// LIMIT 1 then picks one of the remaining rows.
		Cursor cursor = mDatabase.rawQuery(
				"SELECT headword FROM entry WHERE lang = ? AND headword NOT GLOB ? ORDER BY random() LIMIT 1",
				new String[] { "en", "*[^a-zA-Z]*" });
		cursor.moveToFirst();
		String headword = cursor.getString(0);
		cursor.close();

		// Locale.US keeps the upper-casing independent of the device language, so the word matches
		// the grid's A–Z letters.
		mWord = headword.toUpperCase(Locale.US);
		mTried.clear();
		mGuessesLeft = MAX_WRONG_GUESSES;
		// The clue is the second part of the pair that the helper builds for the headword.
		txtClue.setText(mDatabaseHelper.generateHtmlContentAndTranslations(headword, 0).second);
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		guess((char) ('A' + position));
	}

	/**
	 * A letter already tried, or any letter after the word is lost, does nothing.
	 */
	private void guess(char letter) {
		// Set.add returns false for a letter already in mTried, so tapping a letter again costs
		// nothing.
		if (mGuessesLeft == 0 || !mTried.add(letter)) {
			return;
		}
		// A miss costs a guess. A hit ends the word only when isSolved finds every letter tried.
		// Example: for CAT with C and A already tried and 4 guesses left, T solves it, adds 4
		// points and draws a new word. There is no redraw here because nextWord calls show itself.
		if (mWord.indexOf(letter) < 0) {
			mGuessesLeft--;
		} else if (isSolved()) {
			mPoints += mGuessesLeft;
			nextWord();
			return;
		}
		show();
	}

	/**
	 * Returns true once every character of mWord is in mTried. A letter that appears several times
	 * in the word needs only one guess.
	 */
	private boolean isSolved() {
		for (char c : mWord.toCharArray()) {
			if (!mTried.contains(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Untried letters show as "_" until the word is lost, when it shows whole.
	 */
	private void show() {
		StringBuilder builder = new StringBuilder();
		for (char c : mWord.toCharArray()) {
			// Each letter or '_' gets a trailing space, and the trim removes the last one, so CAT
			// with A tried shows "_ A _".
			builder.append(mGuessesLeft == 0 || mTried.contains(c) ? c : '_').append(' ');
		}
		txtWord.setText(builder.toString().trim());
		txtGuessesLeft.setText(getString(R.string.guesses_left, mGuessesLeft));
		txtPoints.setText(MessageFormat.format(getString(R.string.hangbear_point), mPoints));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Constants.MENU_RESTART_ITEM, Menu.NONE, R.string.restart);
		menu.add(Menu.NONE, Constants.MENU_LEADERBOARD_ITEM, Menu.NONE, R.string.leaderboard);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Constants.MENU_RESTART_ITEM) {
			restart();
		} else if (item.getItemId() == Constants.MENU_LEADERBOARD_ITEM) {
			startActivity(new Intent(this, LeaderboardActivity.class));
		}
		// The superclass handler's result is returned for every item, including the two handled
		// above.
		return super.onOptionsItemSelected(item);
	}
}
