/*
 * Supplies a spinner with a single empty placeholder item. The closed spinner shows a RatingBar
 * set to the adapter's rating, and each dropdown row is a new TextView with the same fixed text.
 */
package com.obdelia.light;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class RatingSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    List<String> items;
    private Context context;
    /**
     * Read on every getView call, so a new value shows once the spinner asks for its view again.
     */
    Float rating = 0f;
    int selectedIndex = 0;
    RatingSpinnerAdapter(Context context){
        this.context = context;
        items = new ArrayList<String>();
        items.add("");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; inflating with a null parent drops the layout root's layout
        // parameters.
        if(convertView == null){
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.custom_spinner, null);
        }



            RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.refuel_ratingbar);
            ratingBar.setRating(rating);

            return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        //return a actual view, which you want to display in the list items
        TextView view = new TextView(context);

        String itemValue = "Napis";

        view.setText(itemValue);
        return view;
    }
}
