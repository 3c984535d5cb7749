package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * This adapter lists the episodes of a title on Description: each one's image and name, as
 * LanguageAdapter lists names. A tap hands the episode to the listener.
 */
public class EpisodesAdapter extends LanguageAdapter {

    public EpisodesAdapter(Context context, List<MovieAdapter> data, OnItemClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.episodelayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView image = holder.itemView.findViewById(R.id.image);
        Glide.with(context).load(data.get(position).image).into(image);
    }
}
