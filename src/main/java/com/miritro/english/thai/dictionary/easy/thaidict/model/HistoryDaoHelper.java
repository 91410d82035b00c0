/*
 * Gives DaoHelper a Dao of History rows on TdictProvider's history URI. The Dao is built once in
 * the injected constructor, and getDao returns it for every call.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

/**
 * One instance per Context, bound to the history URI.
 */
@ContextSingleton
public class HistoryDaoHelper extends DaoHelper {

    private Dao<History> mDao;

    @Inject
    public HistoryDaoHelper(Context context) {
        super(context);
        mDao = new Dao<History>(History.class, context,
                TdictProvider.HISTORY_CONTENT_URI);
    }

    @Override
    protected Dao<History> getDao() {
        return mDao;
    }
}
