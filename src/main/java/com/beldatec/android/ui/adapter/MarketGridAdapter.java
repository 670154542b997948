/*
 * Holds a list of Dictionaries and shows each one as a grid cell with its dictName. Each cell
 * keeps its holder under tag_first and the item it shows under tag_second. This lets a click
 * handler read the selected entry straight from the view instead of looking it up by position.
 * type is fixed at construction.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.model.Dictionaries;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid of the market tab: the dictionary names, each row tagged with its Dictionaries under
 * tag_second for the click that opens the filtered list.
 */
public class MarketGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Which grid: 1 task by industry, 2 task by job, 3 free by industry, 4 free by job.
     */
    private int type;

    /**
     * Owned by the adapter and changed only through updateItems.
     */
    private List<Dictionaries> items;

    public MarketGridAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    /**
     * isClear true replaces the items; false appends newItems after them.
     */
    public void updateItems(boolean isClear, List<Dictionaries> newItems) {
        if (isClear) {
            items.clear();
        }
        // newItems must be non-null, because addAll is called on it.
        items.addAll(newItems);
        notifyDataSetChanged();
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
        // Ids are positions, so they shift whenever updateItems clears or appends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.item_market_grid, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_market_grid_tv);
            // Keyed tags keep the holder and the bound item in separate slots on the same view.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (GridViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Set on every bind, so a reused view carries the item it now shows.
        convertView.setTag(R.id.tag_second, items.get(position));
        // The text is replaced on every bind, so a recycled cell never keeps the name it showed
        // before.
        holder.nameView.setText(items.get(position).dictName);
        return convertView;
    }

    class GridViewHolder {
        TextView nameView;
    }
}
