/*
 * Shows a list of videos as rows inflated from item_video, and a tap on a row plays that video.
 * onBindViewHolder fills the title and loads the thumbnail with Picasso from a URL built around
 * the video code. Each click goes through play, which records the video in
 * HomeActivity.currentVideo and then either shows the shared interstitial or starts
 * VideoPlayActivity. Paged screens grow the list through add.
 */
package com.vv.marathisong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.vv.marathisong.HomeActivity;
import com.vv.marathisong.R;
import com.vv.marathisong.VideoPlayActivity;
import com.vv.marathisong.model.Video;

import java.util.ArrayList;

/**
 * Rows of videos, each with its thumbnail and title; a tap plays the video. The other video lists
 * reuse it.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    Context context;
    ArrayList<Video> videos;

    /**
     * The list is stored, not copied, so add also grows the list the caller passed in.
     */
    public HomeAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Appends the next page after the rows already shown.
     */
    public void add(ArrayList<Video> more) {
        videos.addAll(more);
        // Rebinds every row, not only the appended range; an empty page still causes a full
        // rebind.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Video video = videos.get(position);
        holder.title.setText(video.getTitle());
        // URL is image_url + videoCode + image_url2; the loading drawable shows both while the
        // image loads and when it fails.
        Picasso.get()
                .load(context.getString(R.string.image_url) + video.getVideoCode() + context.getString(R.string.image_url2))
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * The shared interstitial, when loaded, plays the video once it closes; else the player opens
     * at once.
     */
    void play(Video video) {
        // Set before the branch because the interstitial path passes no video, so currentVideo is
        // its only record of the choice.
        HomeActivity.currentVideo = video;
        if (HomeActivity.interstitialAd != null && HomeActivity.interstitialAd.isLoaded()) {
            HomeActivity.interstitialAd.show();
        } else {
            Intent intent = new Intent(context, VideoPlayActivity.class);
            // Video is Serializable, so it travels as a serializable extra under the key from
            // R.string.video, which the player reads.
            intent.putExtra(context.getString(R.string.video), video);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the two views found once per inflated row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
        }
    }
}
