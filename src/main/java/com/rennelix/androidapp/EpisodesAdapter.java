package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

/**
 * This adapter lists the episodes of a title on Description: each one's image and name. A tap
 * hands the episode to the listener.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MovieAdapter item);
    }

    List<MovieAdapter> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private final OnItemClickListener listener;

    public EpisodesAdapter(Context context, List<MovieAdapter> data, OnItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.episodelayout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder h1 = (MyHolder) holder;
        final MovieAdapter current = data.get(position);
        Glide.with(context).load(current.image).into(h1.image);
        h1.name.setText(current.name);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(current));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public MyHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
