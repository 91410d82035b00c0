/*
 * Stand-in for the quick action popup library's item, which no registry serves. Written from the
 * app's calls only: an action id with its title and icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

    private final int mActionId;
    private final String mTitle;
    private final Drawable mIcon;

    public ActionItem(int actionId, String title, Drawable icon) {
        mActionId = actionId;
        mTitle = title;
        mIcon = icon;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
