/*
 * Binds a list of MovieAdapter items to a RecyclerView: it inflates r3layout for each row, loads
 * each item's image with Glide, and opens Description with the item's id as the "id" extra when a
 * row is tapped.
 */
package com.rennelix.androidapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    MovieAdapter current;
    int currentPos = 0;
    List<MovieAdapter> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the passed list itself, so later changes to it show up in getItemCount and binding.
     */
    public ProfileAdapter(Context context, List<MovieAdapter> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.r3layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyHolder.
        MyHolder h1 = (MyHolder) holder;
        final MovieAdapter current = data.get(position);
        Glide.with(context).load(current.image).into(h1.image);


        // The listener captures this position's item, and rebinding a recycled view replaces it
        // with the new row's item.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, Description.class);
            intent.putExtra("id",current.id);
            context.startActivity(intent);
        });
    }

    @Override
   public int getItemCount() {

        return data.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public MyHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
