/*
 * Shows the "more" screen: it inflates fragment_more, shows the irregular-verb count from the
 * injected DAO helper, and makes two rows open the irregular-verbs and hangman activities. Android
 * calls onCreateView first and onViewCreated after it, and all view work waits for that second
 * step.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbDaoHelper;

import roboguice.inject.InjectView;

public class MoreFragment extends RoboSherlockFragment {

    @InjectView(R.id.layoutIrregularVerbs)
    private View layoutIrregularVerbs;
    @InjectView(R.id.txtIrregularVerbsCount)
    private TextView txtIrregularVerbsCount;

    @InjectView(R.id.layoutHangman)
    private View layoutHangman;
    
    @Inject
    private IrregularVerbDaoHelper mIrregularVerbDaoHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call comes first because RoboGuice fills the @InjectView fields here, and
        // before it they are still null.
        super.onViewCreated(view, savedInstanceState);

        // The count is read once, when the view is built, so it is not refreshed if the table
        // changes while this view lives.
        txtIrregularVerbsCount.setText(getString(R.string.irregular_verbs_count, mIrregularVerbDaoHelper.getCount()));

        layoutIrregularVerbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IrregularVerbsActivity.class));
            }
        });
        
        layoutHangman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 startActivity(new Intent(getActivity(), HangmanGameActivity.class));
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }
}
