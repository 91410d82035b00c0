/*
 * Exercises the More tab, reached as navigation index 2: the irregular-verbs row and list, and the
 * hangman game. The hidden word is never read from the screen; it is recovered from the clue by
 * scanning English headwords until one's generated translations equal the clue text. Known right
 * and wrong letters are then played. The hangman test sets game before tap, secret or assertGame
 * run, because all three read it.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritro.english.thai.dictionary.easy.thaidict.model.YaitronDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    private final MainActivity main = App.main();
    private HangmanGameActivity game;

    private View open(int row) {
        main.getSupportActionBar().setSelectedNavigationItem(2);
        App.waitFor(() -> true);
        return main.findViewById(row);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Letters map to grid positions by their offset from 'A', so 'C' is item 2. This relies on the
     * grid holding A to Z in order.
     */
    private void tap(char letter) {
        GridView grid = (GridView) game.findViewById(R.id.gridLetters);
        grid.performItemClick(null, letter - 'A', 0);
    }

    /** The hidden word, found from the clue, which is its translations. */
    private String secret() {
        YaitronDBHelper helper = new YaitronDBHelper(game);
        Cursor cursor = helper.open().rawQuery("SELECT headword FROM entry WHERE lang = 'en'", null);
        String clue = text(game.getWindow().getDecorView(), R.id.txtClue);
        try {
            while (cursor.moveToNext()) {
                String word = cursor.getString(0);
                // The pair's second element, the translations, is compared with the clue. The
                // first matching headword wins; if none match, the test fails with the clue as the
                // message.
                if (helper.generateHtmlContentAndTranslations(word, 0).second.equals(clue)) {
                    return word.toUpperCase();
                }
            }
            throw new AssertionError(clue);
        } finally {
            // The helper is closed in finally, so the database is closed whether a word was found
            // or not.
            helper.close();
        }
    }

    /**
     * Collects the first six letters, from A onwards, that don't occur in the word; for BIG that
     * is A, C, D, E, F, H. The word must be upper case, as secret() returns it, or every letter
     * would count as absent.
     */
    private String wrongLetters(String word) {
        StringBuilder letters = new StringBuilder();
        for (char c = 'A'; letters.length() < 6; c++) {
            if (word.indexOf(c) < 0) {
                letters.append(c);
            }
        }
        return letters.toString();
    }

    private void assertGame(String points, int guessesLeft, String word) {
        View view = game.getWindow().getDecorView();
        assertEquals(points, text(view, R.id.txtPoints));
        assertEquals(game.getString(R.string.guesses_left, guessesLeft), text(view, R.id.txtGuessesLeft));
        assertEquals(word, text(view, R.id.txtWord));
    }

    @Test
    public void moreTabCountsTheSeededVerbsAndListsThemByInfinitive() {
        View row = open(R.id.layoutIrregularVerbs);
        assertEquals("10 verbs", text(row, R.id.txtIrregularVerbsCount));
        row.performClick();
        IrregularVerbsActivity verbs = App.started(main, IrregularVerbsActivity.class);
        ListView list = (ListView) verbs.findViewById(android.R.id.list);
        App.waitFor(() -> list.getAdapter().getCount() == 10);
        List<String> infinitives = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            infinitives.add(text(list.getAdapter().getView(i, null, list), R.id.txtInfinitive));
        }
        assertEquals(List.of("be", "begin", "break", "buy", "come", "eat", "go", "see", "take", "write"), infinitives);
        View be = list.getAdapter().getView(0, null, list);
        assertEquals("was/were", text(be, R.id.txtPastSimple));
        assertEquals("been", text(be, R.id.txtPastParticiple));
    }

    @Test
    public void hangmanSolvesLosesRestartsAndOpensTheLeaderboard() {
        open(R.id.layoutHangman).performClick();
        game = App.started(main, HangmanGameActivity.class);
        String word = secret();
        // A fresh game has zero points, six guesses and one spaced underscore per letter, so a
        // three-letter word shows "_ _ _".
        assertGame("0 points", 6, word.replaceAll(".", "_ ").trim());

        // A wrong letter tapped twice, followed by every distinct letter of the word, solves it.
        // The game then scores 5 points and moves to a new word, so secret() must be looked up
        // again.
        char wrong = wrongLetters(word).charAt(0);
        tap(wrong);
        tap(wrong);
        word.chars().distinct().forEach(c -> tap((char) c));
        assertGame("5 points", 6, secret().replaceAll(".", "_ ").trim());

        // Six wrong letters use up all guesses. A right letter tapped afterwards leaves the points
        // unchanged, and the whole word is shown with its letters separated by spaces.
        word = secret();
        for (char c : wrongLetters(word).toCharArray()) {
            tap(c);
        }
        tap(word.charAt(0));
        String whole = String.join(" ", word.split(""));
        assertGame("5 points", 0, whole);

        // Restart from the options menu resets the points to zero and picks a new word.
        game.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Constants.MENU_RESTART_ITEM, 0);
        assertGame("0 points", 6, secret().replaceAll(".", "_ ").trim());

        game.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Constants.MENU_LEADERBOARD_ITEM, 0);
        assertEquals(LeaderboardActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
