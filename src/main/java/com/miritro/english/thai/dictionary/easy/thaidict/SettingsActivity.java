/*
 * Lets the user change the theme, the font size and the confirm-quit option, writing each change
 * to the private settings preferences as soon as it is made. The theme stored at start both styles
 * this screen and, on back, tells the caller through the result code whether the theme changed.
 * The theme step must run before super.onCreate and the setup methods after it.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends RoboSherlockFragmentActivity {

    private static final String TAG = "SettingsActivity";

    private SharedPreferences mPrefs;
    /**
     * Theme in force when the screen opened; the radio listener never updates it, so it stays the
     * baseline for onBackPressed.
     */
    private int mCurrentTheme;

    @InjectView(R.id.rdoLight)
    private RadioButton rdoLight;

    @InjectView(R.id.rdoDark)
    private RadioButton rdoDark;

    @InjectView(R.id.rdgTheme)
    private RadioGroup rdgTheme;

    @InjectView(R.id.txtFontSize)
    private TextView txtFontSize;

    @InjectView(R.id.ckbConfirmQuit)
    private CheckBox ckbConfirmQuit;

    @InjectView(R.id.layoutConfirmQuit)
    private View layoutConfirmQuit;
    
    @InjectView(R.id.skbFontSize)
    private SeekBar skbFontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The theme is read and applied before super.onCreate because setTheme only affects views
        // inflated afterwards, and super.onCreate sets the @ContentView layout.
        mPrefs = getSharedPreferences(Constants.SETTINGS_PREF, Context.MODE_PRIVATE);
        mCurrentTheme = mPrefs.getInt(Constants.THEME, Constants.DEFAULT_THEME);
        
        if (mCurrentTheme == Constants.LIGHT_THEME) {
            setTheme(R.style.LightTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
        
        super.onCreate(savedInstanceState);
        
        
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // These calls follow super.onCreate, which sets the layout and fills the @InjectView
        // fields they use.
        setupConfirmQuit();
        setupFontSize();
        setupTheme();

    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "back pressed");
        
        // The result is RESULT_OK only when the stored theme now differs from the one this screen
        // opened with, e.g. opened light and switched to dark; switching and then switching back
        // gives RESULT_CANCELED.
        if(mCurrentTheme == mPrefs.getInt(Constants.THEME, Constants.DEFAULT_THEME)){
            setResult(Activity.RESULT_CANCELED);
        }else{
            setResult(Activity.RESULT_OK);
        }
        
        finish();
    }

    private void setupTheme() {

        int theme = mPrefs.getInt(Constants.THEME, Constants.DEFAULT_THEME);

        // The radios are set before the listener is attached, so restoring the saved state writes
        // nothing back.
        rdoLight.setChecked(theme == Constants.LIGHT_THEME);
        rdoDark.setChecked(theme == Constants.DARK_THEME);

        rdgTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Editor editor = mPrefs.edit();
                if (checkedId == R.id.rdoLight) {
                    editor.putInt(Constants.THEME, Constants.LIGHT_THEME);
                } else {
                    editor.putInt(Constants.THEME, Constants.DARK_THEME);
                }

                editor.commit();
            }
        });

    }

    private void setupFontSize() {

        int fontSize = mPrefs.getInt(Constants.FONT_SIZE, Constants.DEFAULT_FONT_SIZE);

        txtFontSize.setText(getString(R.string.font_size_pt, fontSize));
        // The bar counts from zero while sizes start at MIN_FONT_SIZE, so progress is the size
        // minus that minimum; with a minimum of 10, a stored 14 puts the bar at 4.
        skbFontSize.setProgress(fontSize - Constants.MIN_FONT_SIZE);

        skbFontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Editor editor = mPrefs.edit();
                // The size is saved only when the drag ends, turning progress back into a size by
                // adding the minimum.
                editor.putInt(Constants.FONT_SIZE, seekBar.getProgress() + Constants.MIN_FONT_SIZE);
                editor.commit();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar while it moves; the value is stored separately in
                // onStopTrackingTouch.
                if (fromUser) {
                    txtFontSize.setText(getString(R.string.font_size_pt, progress + Constants.MIN_FONT_SIZE));
                }
            }
        });
    }

    private void setupConfirmQuit() {

        ckbConfirmQuit.setChecked(mPrefs.getBoolean(Constants.CONFIRM_QUIT, Constants.DEFAULT_CONFIRM_QUIT));

        // Clicks on the whole row toggle the stored flag, and then the checkbox is set from the
        // stored value so the box shows what was saved.
        layoutConfirmQuit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Editor editor = mPrefs.edit();
                editor.putBoolean(Constants.CONFIRM_QUIT, !mPrefs.getBoolean(Constants.CONFIRM_QUIT, Constants.DEFAULT_CONFIRM_QUIT));
                editor.commit();

                ckbConfirmQuit.setChecked(mPrefs.getBoolean(Constants.CONFIRM_QUIT, Constants.DEFAULT_CONFIRM_QUIT));

            }
        });
    }

}
