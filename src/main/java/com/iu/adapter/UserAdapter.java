/*
 * Binds a list of User objects to ListView rows using the view-holder pattern. A row is inflated
 * and its views looked up once, and the holder stored in the row's tag is reused when the row is
 * recycled. Each bind plays an entry animation whose direction depends on whether the list is
 * moving down or up. It also tints the three stat icons, fills the name and counts, and loads the
 * rounded avatar.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.model.User;
import com.iu.utils.Functions;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public ArrayList<User> data;
    Activity activity;
    /**
     * Holder of the row currently being bound; it is reset on every getView call, so it only
     * applies during that call.
     */
    ViewHolder viewHolder;
    /**
     * Position bound most recently; it starts at -1, so the first row, position 0, counts as
     * moving down.
     */
    private int lastPosition = -1;

    public UserAdapter(ArrayList<User> d, Activity a) {
        data = d;
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the User; callers that need the User read data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_item_user, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) vi.findViewById(R.id.user_title);
            viewHolder.videos = (TextView) vi.findViewById(R.id.user_videos);
            viewHolder.views = (TextView) vi.findViewById(R.id.user_view);
            viewHolder.photos = (TextView) vi.findViewById(R.id.user_photo);
            viewHolder.subscriber = (TextView) vi.findViewById(R.id.user_subscriber);

            viewHolder.videosImage = (ImageView) vi.findViewById(R.id.video_image);
            viewHolder.photosImage = (ImageView) vi.findViewById(R.id.photo_image);
            viewHolder.subscriberImage = (ImageView) vi.findViewById(R.id.subscriber_image);

            viewHolder.thumb = (ImageView) vi.findViewById(R.id.user_thumb);

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Example: binding 3 then 4 gives 4 > 3, so up_from_bottom plays; scrolling back to 2
        // gives 2 > 4 false, so down_from_top plays.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

        vi.startAnimation(animation);
        lastPosition = position;

        // mutate() gives each icon its own drawable state, so the color filter does not spread to
        // other views that share the same drawable resource.
        viewHolder.videosImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.photosImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.subscriberImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);

        viewHolder.title.setText(data.get(position).getDisplayName());
        viewHolder.videos.setText(data.get(position).getTotalVideos());
        viewHolder.views.setText(data.get(position).getProfileHits());
        viewHolder.photos.setText(data.get(position).getTotalPhotos());
        viewHolder.subscriber.setText(data.get(position).getTotalGroups());

        String url = data.get(position).getAvators();

        Functions.glideRoundedImageLoader(activity, url, viewHolder.thumb, 20);

        return vi;
    }

    static class ViewHolder {
        TextView title, videos, views, photos, subscriber;
        ImageView videosImage, photosImage, subscriberImage, thumb;
    }
}
