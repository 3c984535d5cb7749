/*
 * Binds MovieAdapter items to langlayout rows that show only the name, and on a tap passes the
 * row's item to the listener. EpisodesAdapter reuses this binding and holder and adds an image, so
 * data and context are package-visible.
 */
package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * This adapter lists the languages of a title on Description by name. A tap hands the language,
 * whose link is the video to play, to the listener.
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MovieAdapter item);
    }

    /**
     * Held as the constructor receives it; EpisodesAdapter also reads images from it by position.
     */
    List<MovieAdapter> data = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Package-visible so EpisodesAdapter can hand it to Glide.
     */
    Context context;
    private final OnItemClickListener listener;

    public LanguageAdapter(Context context, List<MovieAdapter> data, OnItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.langlayout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a MyHolder; EpisodesAdapter creates MyHolder over its own layout,
        // so that layout must also contain R.id.name.
        MyHolder h1 = (MyHolder) holder;
        final MovieAdapter current = data.get(position);
        h1.name.setText(current.name);
        // Replaced on each bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(current));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
