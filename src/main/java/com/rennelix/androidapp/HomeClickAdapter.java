package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The image of each item of the banner row of HomeActivity, in its own row layout; a tap opens
 * Description with the item's id, as in ProfileAdapter.
 */
public class HomeClickAdapter extends ProfileAdapter {

    public HomeClickAdapter(Context context, List<MovieAdapter> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.r1layout, parent, false));
    }
}
