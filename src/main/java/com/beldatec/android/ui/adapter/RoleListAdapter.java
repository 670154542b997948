/*
 * Shows Dictionaries entries by dictName in item_role rows and marks the entry whose name equals
 * selectedName with a tick image and a different text colour. Taps and long taps on a row's name
 * reach an OnRoleClickListener as that row's position, which each holder keeps up to date on every
 * bind.
 */
package com.beldatec.android.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.model.Dictionaries;

import java.util.ArrayList;
import java.util.List;

public class RoleListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "aa";

    private OnRoleClickListener listener;

    private String selectedName;

    private List<Dictionaries> dictionaries;

    public RoleListAdapter() {
        dictionaries = new ArrayList<>();
    }

    /**
     * Does not refresh the list; the new selection shows only after the caller triggers a rebind.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * Copies the given entries into the adapter's own list after clearing it, so later changes to
     * the caller's list do not show through.
     */
    public void setDictionaries(List<Dictionaries> dictionaries) {

        this.dictionaries.clear();
        this.dictionaries.addAll(dictionaries);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role, parent, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RoleViewHolder roleViewHolder = (RoleViewHolder) holder;
        // The position is stored in the holder on each bind, because the click handlers read it
        // from there.
        roleViewHolder.position = position;
        roleViewHolder.nameView.setText(dictionaries.get(position).dictName);

        // Matching is by name, so every entry sharing the selected name is ticked, and a null
        // selectedName matches an entry whose dictName is null.
        if (TextUtils.equals(selectedName, dictionaries.get(position).dictName)) {
            roleViewHolder.tickView.setImageResource(R.mipmap.selected);
            roleViewHolder.nameView.setTextColor(Color.parseColor("#61CDCD"));
        } else {
            // Resource 0 clears the tick, which is needed because a recycled row may still show
            // it.
            roleViewHolder.tickView.setImageResource(0);
            roleViewHolder.nameView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return dictionaries.size();
    }


    class RoleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        public View rootView;
        public TextView nameView;
        public ImageView tickView;

        public RoleViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.roleTv);
            tickView = (ImageView) itemView.findViewById(R.id.tickIv);

            // Listeners are attached once per holder and only to the name view, so taps elsewhere
            // in the row are not reported.
            nameView.setOnClickListener(this);
            nameView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                return listener.onItemLongClick(position);
            }

            return false;
        }
    }

    public void setOnRoleClickListener(OnRoleClickListener listener) {
        this.listener = listener;
    }

    public interface OnRoleClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
