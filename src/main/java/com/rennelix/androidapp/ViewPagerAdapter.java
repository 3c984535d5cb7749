/*
 * Pager adapter that shows one image page per drawable resource id in the given array. Each page
 * inflates the viewpager layout, sets its image, attaches it to the container and returns the view
 * itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes the same object.
 */
package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Objects;

class ViewPagerAdapter extends PagerAdapter {

    Context context;
    int[] images;
    LayoutInflater mLayoutInflater;

    public ViewPagerAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.viewpager, container, false);

        ImageView imageView = itemView.findViewById(R.id.image);
        imageView.setImageResource(images[position]);

        Objects.requireNonNull(container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the viewpager layout's root to be a RelativeLayout; another root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
