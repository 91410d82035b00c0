/*
 * Shows a dictionary lookup screen: a text box with suggestions drawn from a local SQLite table, a
 * web view for generated HTML entries or pages fetched from Longdo, and buttons for speech,
 * Wikipedia, favourites, rating and settings. Typing filters the "entry" table through the
 * adapter's query provider. Picking a suggestion or pressing search clears the back stack and
 * calls showContent, which builds the HTML on a worker thread and posts it back to the UI thread.
 * A ViewAnimator switches between the entry (child 0), a loading state (child 1) and the about
 * page (child 2). Each shown page is pushed onto three parallel lists that onBackPressed pops, and
 * history and favourites go through the DAO helpers.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.miritro.android.rest.RestClient;
import com.miritro.english.thai.dictionary.easy.thaidict.model.Favourite;
import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.History;
import com.miritro.english.thai.dictionary.easy.thaidict.model.HistoryDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.YaitronDBHelper;
import com.miritro.widget.ClearableAutoCompleteTextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Collaborators and views are injected by RoboGuice; no view is touched in onCreate, and
 * setupViews is the first code here to use the injected views.
 */
@ContentView(R.layout.activity_main) public class DictFragment extends RoboSherlockFragment {
	protected static final String TAG = "DictFragment";

	/**
	 * Three parallel stacks, one element per shown page: the headword, the HTML shown, and its
	 * translation text, which is empty for Longdo pages. They are pushed, popped and cleared
	 * together, so one index means the same page in all three.
	 */
	private ArrayList<String> mLinkHistory = new ArrayList<String>();
	private ArrayList<String> mContentHistory = new ArrayList<String>();
	private ArrayList<String> mTransHistory = new ArrayList<String>();
	private String mHeadword;	// Keep the current word
	/**
	 * Translation text of the current headword, written by showContent's worker and by back
	 * navigation, and stored with favourite and history rows.
	 */
	private String mTrans;

	private SimpleCursorAdapter mAdapter;
	/**
	 * One player is shared by both sound methods; each new sound stops and releases the previous
	 * one, and onDestroy releases the last.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Stays null when opening fails; onCreate then returns before creating TextToSpeech, which is
	 * why onDestroy checks both for null.
	 */
	private SQLiteDatabase mDatabase;
	private TextToSpeech mTts;
	
	@Inject private NetworkHelper mNetworkHelper;
	@Inject YaitronDBHelper mDatabaseHelper;
	@Inject private HistoryDaoHelper mHistoryDaoHelper;
	@Inject private FavouriteDaoHelper mFavouriteDaoHelper;
	@Inject private Handler mHandler;
	@Inject private InputMethodManager mInputMethodManager;
	@InjectView(R.id.layoutRoot) private View layoutRoot;
	@InjectView(R.id.viewAnimator) private ViewAnimator mViewAnimator;
	@InjectView(R.id.edtQuery) private ClearableAutoCompleteTextView edtQuery;
	@InjectView(R.id.webView) private WebView mWebView;
	@InjectView(R.id.webViewAbout) private WebView mWebViewAbout;
	@InjectView(R.id.ckbFav) private CheckBox ckbFav;
	@InjectView(R.id.spinSpeak) private ProgressBar spinSpeak;
	@InjectView(R.id.spinLongdo) private ProgressBar spinLongdo;
	@InjectView(R.id.layoutBottom) private View layoutBottom;
	@InjectView(R.id.layoutBackground) private View layoutBackground;

	@InjectView(R.id.btnWiki) private ImageView btnWiki;
	@InjectView(R.id.btnLongdo) private ImageView btnLongdo;
	@InjectView(R.id.btnSpeak) private ImageView btnSpeak;
	@InjectView(R.id.btnSearch) private View btnSearch;
	@InjectView(R.id.btnSetting) private View btnSetting;
	@InjectView(R.id.btnRateUs) private View btnRateUs;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Either a thrown SQLiteException or a null result leaves mDatabase null and leads to the
		// dialog below.
		try {
			mDatabase = mDatabaseHelper.open();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (mDatabase == null) {
			// Database error!!!
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.database_error)
			.setMessage(R.string.please_reinstall)
			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
				// Deleting the file under the helper's database name before finishing means the
				// next launch does not find the file that failed to open.
				public void onClick(DialogInterface dialog, int which) {
					// Clear data by ourselves.
					getActivity().getDatabasePath(YaitronDBHelper.DATABASE_NAME).delete();
					
					// Close this app!!!!!
					getActivity().finish();
				}
			}).show();
			return;
		}
		// Only English is spoken through TextToSpeech; other text is streamed by playThaiSound, so
		// the engine is checked against US English.
		createTextToSpeech(getActivity(), Locale.US);
	}
	
	/**
	 * Each resource may be null if onCreate returned early or no sound was ever played.
	 */
	@Override public void onDestroy() {
		if(mDatabase != null) {
			mDatabase.close();
		}
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		super.onDestroy();
	}
	
	/**
	 * setupViews wires the adapter and listeners before the activity's checkIntent is called.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();		// setup UI elements
		((MainActivity)this.getActivity()).checkIntent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dict, container, false);
	}

	/**
	 * Runs on every layout pass of the root. While the about page (child 2) is displayed, an
	 * animator shorter than 200 pixels hides the about web view and any other height shows it
	 * again; other children are left untouched.
	 */
	@SuppressLint("NewApi") private void handleSoftKeyboardEvent() {
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		            	Log.i(TAG, mViewAnimator.getHeight()+"");
		            	
		            	if(mViewAnimator.getDisplayedChild()==2 && mViewAnimator.getHeight()<200) {
		            		// when virtual keyboard is shown
		            		mWebViewAbout.setVisibility(View.GONE);
		            	} else if(mViewAnimator.getDisplayedChild()==2) {
		            		mWebViewAbout.setVisibility(View.VISIBLE);
		            	}

		            }
		        });
	}
	
	/**
	 * The engine binds asynchronously, so the language is checked and set only in onInit once it
	 * reports SUCCESS. A null locale falls back to the device default for the availability check.
	 */
	public void createTextToSpeech(final Context context, final Locale locale){
	     mTts=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
	 
	     public void onInit(int status) {
	         if(status==TextToSpeech.SUCCESS) {
	             Locale thisLocale = locale;
	             if(locale==null){
	                 thisLocale=Locale.getDefault();
	             }
	 
	             switch (mTts.isLanguageAvailable(thisLocale))
	             {
	             // With missing voice data the platform's install activity is started and no
	             // language is set in this branch.
	             case TextToSpeech.LANG_MISSING_DATA:
	                 Log.d(TAG, "MISSING_DATA");
	                 //require data
	                 Log.d(TAG, "require data...");
	                 Intent installIntent = new Intent();
	                 installIntent.setAction(
	                     TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	                 context.startActivity(installIntent);
	                 break;
	             case TextToSpeech.LANG_NOT_SUPPORTED:
	                 //language is not supported
	            	 Log.d(TAG, "NOT SUPPORTED");
	                 break;
	             // Any of these three results means the engine can speak the language, so it is
	             // applied.
	             case TextToSpeech.LANG_AVAILABLE:
	             case TextToSpeech.LANG_COUNTRY_AVAILABLE:
	             case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
	            	 Log.d(TAG, "SUPPORTED");
	                 mTts.setLanguage(locale);
	                 break;
	             }
	         }
	     }});
	}
	
	/**
	 * Unlike the search button, this does not clear the back stack, so the new entry is pushed on
	 * top of the current page. The threshold of 10000 characters keeps the suggestion list from
	 * opening for the text set here.
	 */
	public void forceShowContent(String headword) {
		// Set text to UI
		edtQuery.setText(headword);
		edtQuery.setThreshold(10000);
		showContent(headword);
	}
	
	private void setupViews() {
		handleSoftKeyboardEvent();

        mWebViewAbout.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        try {
        	// Populate application version
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// The about HTML is a string resource formatted with the theme font colour and the
			// package versionName; if the package lookup fails, nothing is loaded into the about
			// view.
			mWebViewAbout.loadDataWithBaseURL("", getString(R.string.about_html, getHexFontColor(), pInfo.versionName), "text/html", "utf-8", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        mWebViewAbout.setWebViewClient(new WebViewClient() {
			// After each load, the page background is made transparent, and on Honeycomb or later
			// the view is switched to a software layer.
			@SuppressLint("NewApi") @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                mWebViewAbout.setBackgroundColor(Color.TRANSPARENT);
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        			mWebViewAbout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		}
        	}
        });
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
			// Every link is handled here and true is returned, so the web view never navigates on
			// its own: Longdo search links load Longdo for that word, "lookup" links open a local
			// entry, Longdo sound links play audio, and anything else goes to an external app.
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://dict.longdo.com//mobile.php?search=")) {
		        	try {
			        	// The encoded query begins with "search=", which is seven characters, so
			        	// substring(7) leaves the word; "search=cat" gives "cat" after URL
			        	// decoding.
			        	String headword = URLDecoder.decode(Uri.parse(url).getEncodedQuery().substring(7), "UTF-8");
			        	loadLongdoPage(headword);
			        	edtQuery.setText(headword);
			        	edtQuery.setThreshold(10000);
		        	} catch (UnsupportedEncodingException e) {
		        		e.printStackTrace();
		        	}
		        } else if (url.startsWith("lookup")) {
		        	try {
			        	// The decoded URL is split on slashes and the last segment is the word;
			        	// "lookup/cat" splits into "lookup" and "cat", giving "cat".
			        	String[] tokens = URLDecoder.decode(url, "UTF-8").split("/");
			        	String word = tokens[tokens.length-1];
			        	// Set text to UI
			        	forceShowContent(word);
		        	} catch (UnsupportedEncodingException e) {
		        		e.printStackTrace();
		        	}
		        } else if (url.startsWith("http://dict.longdo.com/sound")) {
		        	// Play Thai sound from longdo.com
		        	try {
		        		playLongdoSound(url);
		        	} catch (IllegalArgumentException e) {
		        		e.printStackTrace();
		        	} catch (SecurityException e) {
		        		e.printStackTrace();
		        	} catch (IllegalStateException e) {
		        		e.printStackTrace();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
		        } else {
		        	Intent intent = new Intent(Intent.ACTION_VIEW);
		        	intent.setData(Uri.parse(url));
		        	try {
		        		// A scheme no installed app can open raises ActivityNotFoundException and
		        		// only a toast is shown.
		        		startActivity(intent);
		        	} catch (ActivityNotFoundException e) {
		        		Toast.makeText(getActivity(), R.string.no_support_application, Toast.LENGTH_SHORT).show();
		        	}
		        }
				return true;
			}
			
			@SuppressLint("NewApi") @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                mWebView.setBackgroundColor(Color.TRANSPARENT);
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		}
        	}
		});
        
        // The adapter starts with no cursor; its rows come from the filter query provider below
        // and show the "headword" column in text1.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.row_autocomplete, null, new String[] { "headword" }, new int[] { android.R.id.text1 }, 0);
        edtQuery.setAdapter(mAdapter);
        edtQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override public void onItemClick(final AdapterView<?> listView, View row, final int position, long id) {
        		final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        		String headword = cursor.getString(cursor.getColumnIndex("headword"));
        		// A headword starting with a space marks the single not-found row built by the
        		// query provider, so clicking it does nothing here.
        		if (!headword.startsWith(" ")) {
	        		// Hide soft keyboard.
					mInputMethodManager.hideSoftInputFromWindow(edtQuery.getWindowToken(), 0);
					clearBackStack();
					showContent(headword);
        		}
        	}
        });
        
        edtQuery.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Show all suggestion
				edtQuery.setThreshold(1);
                edtQuery.setText(edtQuery.getText().toString());
                
				return false;
			}
        });
        
        edtQuery.setListener(new ClearableAutoCompleteTextView.Listener() {
			@Override public void didClearEditText() {
				// After the clear button empties the field, the keyboard is forced open so typing
				// can resume.
				mInputMethodManager.showSoftInput(edtQuery, InputMethodManager.SHOW_FORCED);
			}
        });
        edtQuery.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text with a leading space is wiped. This catches the not-found row, whose
				// converted text starts with a space when it is chosen, as well as a typed leading
				// space. The setText("") call runs this watcher again with empty text, which ends
				// in resetPage.
				if(s.toString().startsWith(" ")) {
					edtQuery.setText("");
				} else {
					// Non-blank text shows the Longdo and search buttons and hides the favourite
					// box until an entry is displayed. Speak is shown for English text, or for
					// other text only when a network is available, and Wikipedia is shown only for
					// English text.
					if(s.toString().trim().length() > 0) {
						btnLongdo.setVisibility(View.VISIBLE);
						btnSearch.setVisibility(View.VISIBLE);
						ckbFav.setVisibility(View.GONE);
						btnSpeak.setVisibility(isEnglish(s.toString()) || mNetworkHelper.isNetworkAvailable()?View.VISIBLE:View.GONE);
						btnWiki.setVisibility(isEnglish(s.toString())?View.VISIBLE:View.GONE);
					} else {
						resetPage();
					}
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
        });
        
        mAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override public CharSequence convertToString(Cursor cursor) {
				// Gives the text put into the box when a row is chosen; a null headword, or one
				// ending in "null", becomes empty.
				String result = cursor.getString(cursor.getColumnIndex("headword"));
				if(result==null || result.endsWith("null")) {
					result = "";
				}
				return result;
			}
        });
        
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				// Typing "app" runs MATCH "app*", a full-text prefix search, together with LIKE
				// "app%", so only headwords that themselves begin with "app" remain. Rows are
				// distinct, grouped and sorted by headword. A null constraint skips the query.
				if(constraint != null) {
					cursor = mDatabase.query(true, "entry",
							new String[] { "_id", "headword", "lang" },
							"headword MATCH ? AND headword LIKE ?",
							new String[] { constraint+"*", constraint+"%"}, "headword",
							null, "headword", null);
				}
				
				// A missing or empty result is closed and replaced by a one-row MatrixCursor whose
				// headword is a space followed by the formatted not-found message. The click
				// listener and text watcher test for that leading space.
				if(cursor==null || cursor.getCount()==0) {
					if (cursor != null) {
						cursor.close();
					}
					// Single row showing the "not found" message
					MatrixCursor mc = new MatrixCursor(new String[] { "_id", "headword" }, 1);
					mc.addRow(new Object[] { 1, " " + getString(R.string.not_found_w, constraint) });

					cursor = mc;
				}
				return cursor;
			}
        });
        
        ckbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The count keeps a check from inserting a second row for mHeadword. This matters
				// because updateFavourite checks the box for a stored word, which fires this
				// listener. Unchecking deletes every row for the headword, and the language tag
				// "en" or "th" comes from isEnglish.
				int count = mFavouriteDaoHelper.get("headword_column = ?", new String[] { mHeadword }).size();
				if(isChecked && count==0) {
					mFavouriteDaoHelper.insert(
							new Favourite(mHeadword, isEnglish(mHeadword)?"en":"th", mTrans));
				} else if(!isChecked){
					mFavouriteDaoHelper.delete("headword_column = ?", new String[] { mHeadword });
				}
			}
        });
        
        btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// If building the player for non-English text throws, the speak button comes back
				// and its spinner is hidden.
				final String word = edtQuery.getText().toString();
				if (isEnglish(word)) {
					mTts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
				} else {
					// Thai
					try {
						playThaiSound(word);
					} catch (Exception e) {
						btnSpeak.setVisibility(View.VISIBLE);
						spinSpeak.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}
        });
        
        btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				// The result is handled in onActivityResult.
				startActivityForResult(intent, Constants.SETTING_REQ_CODE);
			}
        });
        btnRateUs.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// Without an app that handles the market link, a toast is shown instead.
					Toast.makeText(getActivity(), R.string.no_google_play, Toast.LENGTH_SHORT).show();
				}
			}
        });
        btnWiki.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(mNetworkHelper.isNetworkAvailable()) {
					try {
						// URLEncoder turns spaces into "+", which a URL path keeps literally, so
						// they become "%20"; "ice cream" is sent as "ice%20cream".
						String url = "http://en.m.wikipedia.org/wiki/" + URLEncoder.encode(edtQuery.getText().toString(), "UTF-8").replace("+", "%20");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				}
			}
        });
        btnLongdo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(mNetworkHelper.isNetworkAvailable()) {
					loadLongdoPage(edtQuery.getText().toString());
				} else {
					Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				}
			}
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String headword = edtQuery.getText().toString();
				// An empty box is ignored. Otherwise this takes the same path as picking a
				// suggestion: hide the keyboard, clear the back stack and show the entry.
				if(headword.length()>0) {
					// Hide soft keyboard.
					mInputMethodManager.hideSoftInputFromWindow(edtQuery.getWindowToken(), 0);
					clearBackStack();
					showContent(headword);
				}
			}
        });
        
        // The screen starts on the about page.
        loadAboutPage();
	}

	/**
	 * Play Thai sound from longdo.com (call when show Longdo webview only).
	 * @param url
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void playLongdoSound(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// The visible spinner acts as a busy flag, so taps are ignored while a sound is still
		// preparing. The search button stays hidden until the prepared or error callback restores
		// it.
		if (spinLongdo.getVisibility()!=View.VISIBLE) {
			spinLongdo.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(url);
			// prepareAsync returns at once, and the listeners set next run when the stream is
			// ready or fails.
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override public void onPrepared(MediaPlayer mp) {
					mp.start();
					spinLongdo.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(getActivity(), R.string.cannot_play_this_file, Toast.LENGTH_SHORT).show();
					spinLongdo.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}
	}

	/**
	 * Play Thai sound from google
	 * @param word
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void playThaiSound(final String word) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// Uses the same busy-flag scheme as playLongdoSound, with the speak spinner and speak
		// button.
		if (spinSpeak.getVisibility()!=View.VISIBLE) {
			spinSpeak.setVisibility(View.VISIBLE);
			btnSpeak.setVisibility(View.GONE);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String url = "http://translate.google.com/translate_tts?tl=th&q=%s&ie=utf-8";
			// The word is URL-encoded into the q parameter of the format string, so a space is
			// sent as "+".
			mPlayer.setDataSource(String.format(url, URLEncoder.encode(word, "UTF-8")));
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override public void onPrepared(MediaPlayer mp) {
					mp.start();
					spinSpeak.setVisibility(View.GONE);
					btnSpeak.setVisibility(View.VISIBLE);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(getActivity(), R.string.cannot_play_this_file, Toast.LENGTH_SHORT).show();
					spinSpeak.setVisibility(View.GONE);
					btnSpeak.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}
	}
	
	/**
	 * Load translation from Longdo.com.
	 * @param headword
	 */
	private void loadLongdoPage(final String headword) {
		// Ignored while child 1 is displayed, so only one lookup runs at a time. The web view is
		// emptied and the loading child is shown before the GET request with the search parameter
		// is sent.
		if (mViewAnimator.getDisplayedChild()!=1) {
			ckbFav.setVisibility(View.GONE);
			
			// Hide soft keyboard.
			mInputMethodManager.hideSoftInputFromWindow(edtQuery.getWindowToken(), 0);
			
			mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
			mViewAnimator.setDisplayedChild(1);
			RestClient client = new RestClient("http://dict.longdo.com/mobile.php", mHandler);
			client.addParam("search",headword);
			client.setOnRequestFinishListener(new RestClient.OnRequestFinishListener() {
				@Override public void onRequestFinishWithError(Exception exception) {
					// A window closed or recreated while the page loaded takes no answer.
					if (!isAdded()) {
						return;
					}
					Toast.makeText(getActivity(), R.string.longdo_error, Toast.LENGTH_SHORT).show();
					// On failure the loading state is left for child 0 and nothing is pushed onto
					// the stacks.
					mViewAnimator.setDisplayedChild(0);
				}
				
				@Override public void onRequestFinish(RestClient.RequestMethod requestMethod, HttpResponse response, String responseData,
						String url) {
					if (!isAdded()) {
						return;
					}
					// Each '<style type="text/css">' opening tag in the response is replaced by
					// the longdo_style resource formatted with the theme font colour. The page is
					// then pushed with an empty translation; it is not saved to history and the
					// favourite box stays hidden.
					String s = responseData.replace("<style type=\"text/css\">", getString(R.string.longdo_style, getHexFontColor()));
					layoutBackground.setBackgroundResource(android.R.color.transparent);
	            	mWebView.loadDataWithBaseURL("", s, "text/html", "utf-8", "");
	            	mViewAnimator.setDisplayedChild(0);
	            	mHeadword = headword;
	            	// Set history
	            	mLinkHistory.add(headword);
	            	mContentHistory.add(s);
	            	mTransHistory.add("");
				}
			});
			client.execute(RestClient.RequestMethod.GET);
		}
	}
	
	private boolean isEnglish(String headword) {
		// Only the first character is tested: "Apple" is English, while Thai text, "123" or "-ing"
		// are not. This choice sets the "en" or "th" tag for history and favourites and decides
		// between TextToSpeech and streamed audio.
		char firstChar = headword.charAt(0);
		return ( firstChar>='a' && firstChar<='z' || firstChar>='A' && firstChar<='Z' );
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings returning RESULT_OK finish this activity and start a fresh MainActivity, so a
		// new fragment reads the theme preferences again.
		if(requestCode==Constants.SETTING_REQ_CODE && resultCode==Activity.RESULT_OK) {
			getActivity().finish();
			startActivity(new Intent(getActivity(), MainActivity.class));
		}
	}
	
	/**
	 * While the HTML is built, child 1 is shown, the box is disabled and the favourite box and
	 * bottom bar are hidden. onBackPressed refuses to act during this time.
	 */
	private void showContent(final String headword) {
		mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
		layoutBackground.setBackgroundResource(android.R.color.transparent);
		mViewAnimator.setDisplayedChild(1);
		
		edtQuery.setEnabled(false);
		ckbFav.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		
		new Thread(new Runnable() {
			@Override public void run() {
				// Runs on the worker thread, sized to the web view's current width; the result is
				// handed back through mWebView.post so views are changed only on the UI thread.
				Pair<String,String> pair = mDatabaseHelper.generateHtmlContentAndTranslations(headword, mWebView.getWidth());
				final String content = pair.first;
				mTrans = pair.second;
				mWebView.post(new Runnable() {
					@Override public void run() {
						mViewAnimator.setDisplayedChild(0);
						edtQuery.setEnabled(true);

						mWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
						ckbFav.setVisibility(View.VISIBLE);
						btnSearch.setVisibility(View.GONE);
						// mHeadword must be set before updateFavourite, because setChecked fires
						// the favourite listener, which inserts or deletes by mHeadword.
						mHeadword = headword;
						updateFavourite(headword);
						
						// Set history
						mLinkHistory.add(headword);
		            	mContentHistory.add(content);
		            	mTransHistory.add(mTrans);
		            	// Delete-then-insert keeps one history row per headword.
		            	saveHistory(headword, mTrans);
					}
				});
			}
		}).start();
	}
	
	private void saveHistory(String headword, String trans) {
		String lang = isEnglish(headword) ? "en" : "th";
		mHistoryDaoHelper.delete("headword_column = ?", new String[] { headword });
		mHistoryDaoHelper.insert(new History(headword, lang, trans));
	}
	
	private void updateFavourite(String headword) {
		// The box is checked when at least one favourite row exists; the listener this fires finds
		// the row already counted and does not insert again.
		ckbFav.setChecked(mFavouriteDaoHelper.get("headword_column = ?", new String[] { headword }).size()>0);
	}
	
	/**
	 * Returns true when the fragment consumed the back press. With a stack of cat then dog, back
	 * pops dog and redisplays cat from the stored HTML without querying again. The next back pops
	 * cat, empties the stack and clears non-empty text. One more back with empty text returns
	 * false for the caller to handle.
	 */
	public boolean onBackPressed() {
		boolean handled = false;
		if (mViewAnimator.getDisplayedChild()==1) {
    		// Don't allow this action at this time.!!!!!
			handled = true;
        } 
        else {
        	// Handle back button: pop stack.
			if (mLinkHistory.size()>0) {
				mLinkHistory.remove(mLinkHistory.size()-1);
				mContentHistory.remove(mContentHistory.size()-1);
				mTransHistory.remove(mTransHistory.size()-1);
			}
			if (mLinkHistory.size()>0) {
				final String headword = mLinkHistory.get(mLinkHistory.size()-1);
				final String content = mContentHistory.get(mContentHistory.size()-1);
				// Set text to UI
				edtQuery.setText(headword);
				mHeadword = headword;
				mTrans = mTransHistory.get(mTransHistory.size()-1);
				mWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
				// The field may have been cleared, leaving the about page (child 2) in front.
				layoutBackground.setBackgroundResource(android.R.color.transparent);
				mViewAnimator.setDisplayedChild(0);
        		ckbFav.setVisibility(View.VISIBLE);
        		btnSearch.setVisibility(View.GONE);
        		layoutBottom.setVisibility(View.GONE);
        		edtQuery.setThreshold(10000);
        		updateFavourite(headword);
        		
        		handled = true;
			} else {
				if (edtQuery.getText().toString().trim().length()>0) {
					// Clearing the text runs the text watcher, which calls resetPage and brings
					// back the about page.
					edtQuery.setText("");
					mHeadword = "";
					handled = true;
				}
				else {
					handled = false;
				}
			}
        }
		return handled;
	}
	
	/**
	 * Hides every action button and the favourite box, shows the bottom bar and returns to the
	 * about page.
	 */
	private void resetPage() {
  		btnSpeak.setVisibility(View.GONE);
  		btnSearch.setVisibility(View.GONE);
  		btnWiki.setVisibility(View.GONE);
  		btnLongdo.setVisibility(View.GONE);
  		ckbFav.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.VISIBLE);
		
		loadAboutPage();
	}
	
	public void loadAboutPage() {
		// The switch to child 2 and the background change are posted to the injected handler, so
		// they run from its queue instead of inside the current call.
		mHandler.post(new Runnable() {
			@Override public void run() {
				mViewAnimator.setDisplayedChild(2);
				// Background image
				setLayoutBackgroundImage();
			}
		});
	}
	
	/**
	 * The light theme uses dark text; any other value uses light text. The colour is passed into the
	 * about and Longdo HTML templates.
	 */
	private String getHexFontColor() {
		SharedPreferences prefs = getActivity().getSharedPreferences(Constants.SETTINGS_PREF, Context.MODE_PRIVATE);
		int theme = prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME);
		return theme==Constants.LIGHT_THEME ? Constants.LIGHT_FONT_COLOR : Constants.DARK_FONT_COLOR;
	}
	
	/**
	 * The background drawable is chosen by theme and API level, and the clear-icon drawable by
	 * theme alone; any theme value other than the light one gets the dark variants.
	 */
	@SuppressWarnings("deprecation") private void setLayoutBackgroundImage() {
		SharedPreferences prefs = getActivity().getSharedPreferences(Constants.SETTINGS_PREF, Context.MODE_PRIVATE);
		int theme = prefs.getInt(Constants.THEME, Constants.DEFAULT_THEME);
		// Devices older than Honeycomb get the "_old" background drawables.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			layoutBackground.setBackgroundResource(theme==Constants.LIGHT_THEME?R.drawable.bg_sun_ray_light_old:R.drawable.bg_sun_ray_dark_old);
		} else {
			layoutBackground.setBackgroundResource(theme==Constants.LIGHT_THEME?R.drawable.bg_sun_ray_light:R.drawable.bg_sun_ray_dark);
		}
		
		edtQuery.setClearDrawable(theme==Constants.LIGHT_THEME?R.drawable.ic_clear_holo_light:R.drawable.ic_clear);
	}
	
	/**
	 * Called before each search started from the box or list, so the stacks hold only pages shown
	 * since then.
	 */
	public void clearBackStack() {
		mLinkHistory.clear();
    	mContentHistory.clear();
    	mTransHistory.clear();
	}
}
