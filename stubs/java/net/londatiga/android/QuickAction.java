/*
 * Stand-in for the quick action popup library, which no registry serves. Written from the app's
 * calls only: a popup by the anchor view listing the items' icons and titles; a tap on an item
 * dismisses it and tells the listener the item's position and action id.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private OnActionItemClickListener mListener;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation);
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
    }

    public void addActionItem(final ActionItem item) {
        final int pos = mTrack.getChildCount();
        TextView view = new TextView(mContext);
        view.setText(item.getTitle());
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
            }
        });
        mTrack.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
