/*
 * Feeds rows of irregular verbs from a database cursor into a list, showing each verb's three
 * forms. newView inflates a row and caches its text views in a holder stored as the view's tag.
 * bindView runs for both new and recycled rows, reads that holder and fills it from the cursor's
 * current row.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.R;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerb;

public class IrregularVerbCursorAdapter extends CursorAdapter {

    @Inject
    public IrregularVerbCursorAdapter(Context context) {
        // It starts with no cursor and flag 0, so it has no rows until a caller supplies one, e.g.
        // through changeCursor or swapCursor.
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The cursor has already been moved to the row being bound, so the verb is built from that
        // position.
        IrregularVerb instance = IrregularVerb.newInstance(cursor, context);
        viewHolder.txtInfinitive.setText(instance.getInfinitive());
        viewHolder.txtPastSimple.setText(instance.getPastSimple());
        viewHolder.txtPastParticiple.setText(instance.getPastParticiple());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_irregular_verb, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtInfinitive = (TextView) view.findViewById(R.id.txtInfinitive);
        viewHolder.txtPastSimple = (TextView) view.findViewById(R.id.txtPastSimple);
        viewHolder.txtPastParticiple = (TextView) view.findViewById(R.id.txtPastParticiple);
        view.setTag(viewHolder);

        return view;
    }

    private static final class ViewHolder {
        TextView txtInfinitive;
        TextView txtPastSimple;
        TextView txtPastParticiple;
    }

}
