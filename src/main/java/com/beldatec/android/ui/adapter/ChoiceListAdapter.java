/*
 * Shows a list of items in item_simple_text_lv rows of a RecyclerView and reports clicks to an
 * OnChoiceClickListener. Text is filled only when the type given to setData is "选择学历", in which
 * case each item is read as Dictionaries and shows its dictName. Every row's itemView carries its
 * item as a tag, so the listener, which receives only the clicked view, can read the item from
 * there.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.model.Dictionaries;

import java.util.List;

public class ChoiceListAdapter extends ItemListAdapter {

    private OnChoiceClickListener listener;

    private String type;

    public ChoiceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * after the next refresh.
     */
    @Override
    public void setData(List items, @NonNull String type) {
        this.items = items;
        this.type = type;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_simple_text_lv, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For any other type the text stays as inflated, or as a recycled row last showed it.
        if (TextUtils.equals(type, "选择学历")) {
            ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
            viewHolder.nameView.setText(((Dictionaries) items.get(position)).dictName);
        }

        ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
        // the bound item travels with the view to the click listener
        viewHolder.itemView.setTag(items.get(position));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.simpleTextTv);
        }
    }

    /**
     * Only one listener is kept; passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnChoiceClickListener listener) {
        this.listener = listener;
    }

    public interface OnChoiceClickListener {
        void onItemClick(View view);
    }
}
