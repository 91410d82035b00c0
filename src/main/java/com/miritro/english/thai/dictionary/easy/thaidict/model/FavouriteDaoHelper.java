/*
 * Data-access helper for favourites that binds its Dao to the favourites content URI and refreshes
 * the favourites widgets after each change. RoboGuice keeps one instance per context. Insert and
 * both delete overloads run the inherited operation first and only then trigger the widget update,
 * so widgets read data that has already changed.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;

import com.google.inject.Inject;
import com.miritro.english.thai.dictionary.easy.thaidict.FavoriteWidgetProvider;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class FavouriteDaoHelper extends DaoHelper {

    private Dao<Favourite> mDao;

    @Inject
    public FavouriteDaoHelper(Context context) {
        super(context);
        mDao = new Dao<Favourite>(Favourite.class, context,
                TdictProvider.FAVORITE_CONTENT_URI);
    }

    @Override
    protected Dao<Favourite> getDao() {
        return mDao;
    }

    @Override
    public void insert(ModelBase object) {
        super.insert(object);

        FavoriteWidgetProvider.updateWidgets(mContext);
    }

    @Override
    public void delete(String selection, String[] selectionArgs) {
        super.delete(selection, selectionArgs);

        FavoriteWidgetProvider.updateWidgets(mContext);
    }

    @Override
    public void delete(ModelBase object) {
        super.delete(object);

        FavoriteWidgetProvider.updateWidgets(mContext);
    }
}
