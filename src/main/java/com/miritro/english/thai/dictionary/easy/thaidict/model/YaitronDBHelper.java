/*
 * Opens a prebuilt read-only dictionary database and renders every entry for a headword as a
 * styled HTML page, also collecting the entries' translations into one string. open must run
 * before generateHtmlContentAndTranslations, which reads through the handle that open stores;
 * close releases it. Each entry's translations come from a second query, and its synonym and
 * antonym lists pass through makeLink to become lookup links. Font size and theme come from the
 * app's settings preferences.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.Constants;
import com.miritro.english.thai.dictionary.easy.thaidict.R;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class YaitronDBHelper {
	@Inject
	private Context mContext;

	private SQLiteDatabase mDatabase;
	public final static String DATABASE_NAME = "yaitron_android.db";

	@Inject
	public YaitronDBHelper(Context context) {
		mContext = context;
	}

	/**
	 * Closing first means repeated calls never leave an earlier handle open. The file is looked up
	 * by name in the app's database directory and opened read-only.
	 */
	public SQLiteDatabase open() {
		close();

		mDatabase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY);

		return mDatabase;
	}

	public void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	/**
	 * Splits on semicolons and commas alike; sep only sets the character written between links.
	 * Example: "go; run" with ';' builds two links, each followed by "; ". Trimming drops the
	 * final space, and the cut to the untrimmed length minus two then drops the last ';'.
	 */
	private String makeLink(String words, char sep) {
		String result = "";

		for (String it: words.split("[;,]")) {
			result += "<a style=\"color:#2700FF;\" href=" +
					"\"lookup://dict.example/" + String.format("%s\">%s</a>%c ", it.trim(), it.trim(), sep);
		}

		return result.trim().substring(0, result.length() - 2);
	}

	public Pair<String, String> generateHtmlContentAndTranslations(String headword, int width) {
		final String htmlPage = "<html style=\"background-color:%s; " +
				"color:%s; " +
				"font-size: %dpt; " +
				"margin-left:15px; " +
				"margin-right:15px; " +
				"margin-top:10px; " +
				"padding:0;\">" +
				"<head>" +
				"<meta name=\"viewport\" content=\"width=%d, user-scalable=yes\" /></head>" +
				"<body style=\"margin:0; padding:0;\">%s</body></html>";

		String translations;
		String htmlContent;
		String content;

		int i = 1;

		// MATCH searches the full-text index with hyphens, commas and slashes turned into spaces,
		// and GLOB then keeps only headwords equal to the input. For example, "well-known" is
		// searched as "well known" but must still read "well-known". Rows come back sorted by
		// headword.
		Cursor cursor = mDatabase.query("entry", null,
				"headword MATCH ? AND headword GLOB ?",
				new String[] {
						headword.replaceAll("[-,/]", " "),
						headword
				},
				null, null, "headword");
		translations = "";
		htmlContent = "";
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each matched row becomes one numbered paragraph, and i counts entries from 1.
				int entryId = cursor.getInt(cursor.getColumnIndex("_id"));
				String pos = cursor.getString(cursor.getColumnIndex("pos"));
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				String classifier = cursor.getString(cursor.getColumnIndex("classifier"));
				String synonyms = cursor.getString(cursor.getColumnIndex("synonyms"));
				String lang = cursor.getString(cursor.getColumnIndex("lang"));
				String definitions = cursor.getString(cursor.getColumnIndex("definitions"));
				String examples = cursor.getString(cursor.getColumnIndex("examples"));
				String antonyms = cursor.getString(cursor.getColumnIndex("antonyms"));

				// group_concat joins all translation bodies of this entry into one string, with ";
				// " between Thai bodies and ", " otherwise.
				Cursor translationCursor = mDatabase.query("translation", new String[] {
						String.format("group_concat(body, '%s')", lang.equals("th") ? "; " : ", ")},
						"entry_id = ?", new String[] {String.valueOf(entryId)}, null, null, null);
				String translation;
				try {
					translationCursor.moveToFirst();
					translation = translationCursor.getString(0);
				} finally {
					translationCursor.close();
				}
				// Each entry's translation is followed by its two-character separator, which the
				// trim after the loop relies on.
				translations += translation + (lang.equals("th") ? "; " : ", ");

				content = "<p style=\"margin-bottom: 25px; padding:0;\">";
				// Example: entry 2 with part of speech n and notes "slang" starts with "2. [n]
				// slang " followed by the translation.
				content += String.format("<div>%s. ", i) + "<i>[" + pos + "]</i> " +
						(notes != null ? notes + " " + translation : translation) + "</div>";

				if (classifier != null) {
					content += String.format("<div style=\"margin-top:3px; margin-left: 5px;\">" +
							"<strong>clf.</strong> %s</div>", classifier);
				}

				if (synonyms != null) {
					content += String.format("<div style=\"margin-top:3px; margin-left: 5px;\">" +
							"<strong>syn.</strong> %s</div>",
							makeLink(synonyms, lang.equals("en") ? ';' : ','));
				}

				if (antonyms != null) {
					content += String.format("<div style=\"margin-top:3px; margin-left: 5px;\">" +
							"<strong>ant.</strong> %s</div>", makeLink(antonyms, lang.equals("en") ? ';' : ','));
				}

				if (definitions != null) {
					content += String.format("<div style=\"margin-top:3px; margin-left: 5px;\">" +
							"<strong>def.</strong> %s</div>",
							definitions);
				}

				if (examples != null) {
					content += String.format("<div style=\"margin-top:3px; margin-left: 5px;\">" +
							"<strong>e.g.</strong> %s</div>",
							examples);
				}

				content += "</p>";

				htmlContent += content;

				++i;
				// Advancing the cursor last lets the loop end once it passes the final row.
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			// A malformed full-text query, such as one with a stray quote, finds nothing.
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		// Removes the trailing two-character separator, so "a, b, " becomes "a, b"; strings of two
		// characters or fewer are left as they are.
		if (translations.length() > 2) {
			translations = translations.substring(0, translations.length() - 2);
		}

		// If no rows matched, or the query failed before the first row, the body is empty and a
		// localized no-definitions notice replaces it.
		if (htmlContent.length() == 0) {
			htmlContent = String.format("<p style=\"margin-top: 30px; margin-bottom: 30px;\">%s</p>",
					mContext.getString(R.string.no_definitions));
		}

		// Font size and theme take their defaults when unset. The light theme picks the darker
		// text colour.
		SharedPreferences prefs = mContext.getSharedPreferences(Constants.SETTINGS_PREF, Context.MODE_PRIVATE);
		int fontSize = prefs.getInt(Constants.FONT_SIZE, Constants.DEFAULT_FONT_SIZE);
		int theme = prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME);

		// Fills htmlPage in order: transparent background, text colour, font size in points,
		// viewport width, then the body.
		htmlContent = String.format(htmlPage, "transparent",
				theme == Constants.LIGHT_THEME ? Constants.LIGHT_FONT_COLOR : Constants.DARK_FONT_COLOR, fontSize, width, htmlContent);

		// The first element is the full page and the second is the joined translations, which
		// stays empty when nothing matched.
		return new Pair<String, String>(htmlContent, translations);
	}
}
