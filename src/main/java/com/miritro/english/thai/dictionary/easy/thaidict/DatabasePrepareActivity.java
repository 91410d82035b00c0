/*
 * Startup screen that copies the bundled dictionary database into the app's database directory
 * when it is missing or older than the bundled one, then fills the irregular-verb table. onCreate
 * reads both version numbers and starts a worker thread. That thread copies the file and inserts
 * the verbs, then posts back through the injected Handler. The posted code either deletes the
 * database and finishes after an error, or opens MainActivity.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerb;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.YaitronDBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_database_prepare)
public class DatabasePrepareActivity extends RoboSherlockFragmentActivity {

	protected static final String TAG = "DatabasePrepareActivity";
	private static final String DATABASE_VERSION = "database version";

	@Inject
	private Handler mHandler;

	@Inject
	private IrregularVerbDaoHelper mIrregularVerbDaoHelper;

	private ProgressDialog mProgressDialog;

	/**
	 * The stored version defaults to 1 when no value has ever been written. The bundled version
	 * also falls back to 1, so a failed read never forces a recopy.
	 */
	private int mPrefsDatabaseVersion = 0;
	private int mAssetsDatabaseVersion = 0;
	/**
	 * Set on the worker thread and read inside the Runnable posted through mHandler after the work
	 * ends.
	 */
	private boolean mFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefsDatabaseVersion = getPreferences(MODE_PRIVATE).getInt(
				DATABASE_VERSION, 1);
		mAssetsDatabaseVersion = readDatabaseVersionFromAssets();

		mProgressDialog = new ProgressDialog(this);

		// Only picks the dialog title; whether to copy is decided again in copyDatabase.
		boolean dbExists = getDatabasePath(YaitronDBHelper.DATABASE_NAME).exists();

		mProgressDialog.setTitle(dbExists ? R.string.updating_database
				: R.string.creating_database);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(false);

		// The dialog is not shown here; copyDatabase posts show() only when a copy actually
		// happens.
		runCopyDatabaseInThread();
	}

	/**
	 * Joins every line of the asset, trims it and parses it as an int. An IOException yields 1.
	 */
	private int readDatabaseVersionFromAssets() {
		try {
			InputStream is = getApplicationContext().getAssets().open(
					"database_version.txt");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();

			return Integer.parseInt(builder.toString().trim());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return 1;
	}

	private void runCopyDatabaseInThread() {
		Thread copyDatabaseThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The copy runs before the verb insert, so the insert works against the
					// freshly copied database.
					copyDatabase();

					insertIrregularVerbs();

				} catch (IOException e) {
					e.printStackTrace();
					mFailed = true;
				} catch (JSONException e) {
					e.printStackTrace();
					mFailed = true;
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The dialog may never have been shown when no copy was needed.
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						if (mFailed) {
							// A partial copy goes, so that the next start copies the database again.
							getDatabasePath(YaitronDBHelper.DATABASE_NAME).delete();
							Toast.makeText(DatabasePrepareActivity.this,
									R.string.database_error, Toast.LENGTH_LONG).show();
							finish();
							return;
						}

						Intent intent = new Intent(
								DatabasePrepareActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();

					}
				});
			}
		});

		copyDatabaseThread.start();
	}

	/**
	 * Inserts only when the table is empty, so later launches add no duplicates. Each entry must
	 * be a three-string array such as ["go","went","gone"]; entries of any other length are
	 * skipped.
	 */
	private void insertIrregularVerbs() throws IOException, JSONException {
		int count = mIrregularVerbDaoHelper.getCount();
		if (count == 0) {

			InputStream is = getApplicationContext().getAssets().open(
					"irregular_verbs.json");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();

			JSONArray array = new JSONArray(builder.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONArray subArray = array.getJSONArray(i);
				if (subArray.length() == 3) {
					IrregularVerb verb = new IrregularVerb();
					verb.setInfinitive(subArray.getString(0));
					verb.setPastSimple(subArray.getString(1));
					verb.setPastParticiple(subArray.getString(2));
					mIrregularVerbDaoHelper.insert(verb);
				}
			}

		}
	}

	/**
	 * Copies when the file is missing or the stored version is lower than the bundled one. For
	 * example, stored 1 and bundled 2 deletes the old file, copies the asset and stores 2.
	 */
	private void copyDatabase() throws IOException {
		InputStream is = getApplicationContext().getAssets().open(
				"yaitron_android.db");

		try {
			File f = getDatabasePath(YaitronDBHelper.DATABASE_NAME);

			if (!f.exists() || mPrefsDatabaseVersion < mAssetsDatabaseVersion) {
				// delete existing database from app data directory
				if (f.exists()) {
					f.delete();
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mProgressDialog.show();
					}
				});

				// copy new database from assets to app data directory
				File parent = f.getParentFile();
				parent.mkdirs();

				OutputStream os = new FileOutputStream(f);
				try {
					// Streams the asset in 1 KB chunks until read returns no more bytes.
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) > 0) {
						os.write(buf, 0, len);
					}
				} finally {
					os.close();
				}

				// record database version to shared preferences
				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
				editor.putInt(DATABASE_VERSION, mAssetsDatabaseVersion);
				editor.commit();
			}
		} finally {
			// The asset stream is closed whether or not a copy was needed.
			is.close();
		}
	}
}
