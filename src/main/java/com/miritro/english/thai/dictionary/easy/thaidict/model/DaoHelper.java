package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;

import java.util.List;

/**
 * Base of the helpers that the app injects; each subclass chooses the Dao, that is, the content
 * URI, that its calls go to.
 */
public abstract class DaoHelper {

    protected Context mContext;

    public DaoHelper(Context context) {
        mContext = context;
    }

    protected abstract Dao<?> getDao();

    public void insert(ModelBase object) {
        getDao().insert(object);
    }

    public void delete(String selection, String[] selectionArgs) {
        getDao().delete(selection, selectionArgs);
    }

    public void delete(ModelBase object) {
        getDao().delete(object);
    }

    public List<? extends ModelBase> get(String selection, String[] selectionArgs) {
        return getDao().get(selection, selectionArgs);
    }

    public ModelBase get(int index) {
        return getDao().get(index);
    }

    public int getCount() {
        return getDao().getCount();
    }
}
