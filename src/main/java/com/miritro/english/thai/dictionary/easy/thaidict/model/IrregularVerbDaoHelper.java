/*
 * Data-access helper for irregular verbs whose Dao is bound to the irregular-verb provider's
 * content URI. It adds nothing to the inherited operations, and RoboGuice keeps one instance per
 * context.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class IrregularVerbDaoHelper extends DaoHelper {

    private Dao<IrregularVerb> mDao;

    @Inject
    public IrregularVerbDaoHelper(Context context) {
        super(context);
        mDao = new Dao<IrregularVerb>(IrregularVerb.class, context,
                IrregularVerbProvider.IRREGULAR_VERB_CONTENT_URI);
    }

    @Override
    protected Dao<IrregularVerb> getDao() {
        return mDao;
    }
}
