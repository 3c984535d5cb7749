/*
 * Binds a list of subscriptions to rows of the r7 layout, one row per list entry. Each row shows
 * the entry's name and a count of days left. That count comes from reading the entry's id field as
 * a "dd-MM-yyyy" end date and comparing it with the current time.
 */
package com.rennelix.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts empty so getItemCount is 0 until the constructor replaces the list.
     */
    List<MovieAdapter> data= Collections.emptyList();
    MovieAdapter current;
    int currentPos=0;

    public SubscriptionAdapter(Context context, List<MovieAdapter> data){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data=data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.r7, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        MovieAdapter current = data.get(position);
        myHolder.name.setText(current.name);
        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
            // The id field is expected to hold the end date; a value in another format throws
            // ParseException and is handled below.
            Date date1 = sdf.parse(current.id);
            // Positive when the end date lies ahead; the parsed date is midnight of that day.
            long dif = Objects.requireNonNull(date1).getTime() - date.getTime();
            // DAYS.convert drops partial days, so an end 36 hours ahead shows "1 Days Left" while
            // 20 hours ahead gives 0 and counts as ended.
            if(TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS)<=0){
                myHolder.daysLeft.setText("Subscription Ended");
            }
            else{
                myHolder.daysLeft.setText(TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS) + " Days Left");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Clears the text so a recycled row does not keep the previous entry's count.
            myHolder.daysLeft.setText("");
        }
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView daysLeft;
        public MyHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            // The days-left text lives in the view with id "id".
            daysLeft = v.findViewById(R.id.id);
        }

    }
}
