/*
 * Base adapter for leaderboard lists, where subclasses supply the count and the items, each item a
 * JSONObject with user_name, fb_id, point and updated keys. getView builds or reuses a row and
 * fills its texts from the item. It also starts loading the user's profile photo by id through the
 * shared ImageLoader set up in the constructor. stopImageLoader lets the owner halt pending loads.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.miritro.english.thai.dictionary.easy.thaidict.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LeaderboardAdapter extends BaseAdapter implements ListAdapter {

    /**
     * The %s is replaced by the item's fb_id to build the photo address.
     */
    private static final String PROFILE_PHOTO_URL = "http://graph.facebook.com/%s/picture?type=small";

    private static final class ViewHolder {

        ImageView imgProfile;
        TextView txtUserName;
        TextView txtScore;
        TextView txtPosition;
        TextView txtDate;

    }

    @Inject
    private Context mContext;

    /**
     * ImageLoader.getInstance returns a process-wide singleton, so its configuration and stop
     * affect every user of it.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    @Inject
    public LeaderboardAdapter(Context context) {

        // Photos are cached on disk in the app's cache directory with no size limit, and in memory
        // as set by the display options below.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(
                new UnlimitedDiscCache(context.getCacheDir())).build();
        mImageLoader.init(config);

        // The stub drawable shows in the image view until the photo arrives.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.blank_fb)
                .build();

        mContext = context;
    }

    public void stopImageLoader() {
        mImageLoader.stop();
    }

    protected void showImage(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mOptions);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_leaderboard, parent, false);
            viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            viewHolder.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);
            viewHolder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);
        try {
            viewHolder.txtUserName.setText(item.getString("user_name"));
            // The rank is the list index plus one, so position 0 shows as "1.".
            viewHolder.txtPosition.setText((position + 1) + ".");
            showImage(String.format(PROFILE_PHOTO_URL, item.getString("fb_id")), viewHolder.imgProfile);

            // The hangbear_point string is a MessageFormat pattern, and the integer point value
            // fills its placeholder.
            viewHolder.txtScore.setText(MessageFormat.format(
                    mContext.getString(R.string.hangbear_point), item.getInt("point")));
            viewHolder.txtDate.setText(item.getString("updated"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
