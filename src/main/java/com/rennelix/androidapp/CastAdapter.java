/*
 * Binds a list of MovieAdapter items to r5layout rows: Glide loads each row's image from the
 * item's image field, and the name label takes the item's name. The list passed in is held as
 * given, so row count and content follow it; rows get no click handling.
 */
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
 * This adapter shows the cast of a title on Description: each member's image and name.
 */
public class CastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor always replaces this, so the empty default is never read.
     */
    List<MovieAdapter> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public CastAdapter(Context context, List<MovieAdapter> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.r5layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes MyHolder.
        MyHolder h1 = (MyHolder) holder;
        MovieAdapter current = data.get(position);
        // Glide ties the load to context, and a new load into a recycled view replaces that view's
        // earlier request, so a reused row does not show the previous item's image.
        Glide.with(context).load(current.image).into(h1.image);
        h1.name.setText(current.name);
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
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
