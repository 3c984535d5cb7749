/*
 * Binds CountryCodes items to countrylayout rows: Glide loads the flag from image, and two labels
 * take name and code. Each bind sets a fresh click handler that hands the row's own item to the
 * listener given at construction, so the caller decides what picking a country does.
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
 * This adapter lists the countries of the country-code picker: each one's flag, name and dialling
 * code. A tap hands the country to the listener.
 */
public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called for a tapped row with the bound CountryCodes item itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(CountryCodes item);
    }

    /**
     * Held as the constructor receives it; positions index straight into it.
     */
    List<CountryCodes> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Called from the click handler of every bound row.
     */
    private final OnItemClickListener listener;

    public CountriesAdapter(Context context, List<CountryCodes> data, OnItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.countrylayout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder h1 = (MyHolder) holder;
        // Captured by the click handler below, so a tap reports the item that was bound here even
        // if the list later shifts.
        final CountryCodes current = data.get(position);
        Glide.with(context).load(current.image).into(h1.image);
        h1.name.setText(current.name);
        h1.code.setText(current.code);
        // Set again on every bind because holders are recycled: rebinding a holder to another
        // position replaces its old handler, so a tap never reports an item the row showed before.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(current));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView code;

        public MyHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            code = itemView.findViewById(R.id.cc);
        }
    }
}
