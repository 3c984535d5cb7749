package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The image of each item of the poster rows and the recents row of HomeActivity, in its own row
 * layout; a tap opens Description with the item's id, as in ProfileAdapter.
 */
public class HomeClickAdapter2 extends ProfileAdapter {

    public HomeClickAdapter2(Context context, List<MovieAdapter> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.r2layout, parent, false));
    }
}
