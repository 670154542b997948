/*
 * Fills simple_text rows with the dictName of each Dictionaries entry; setDictionaries swaps in a
 * new list and refreshes the view.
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

public class DictionaryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Dictionaries> dictionaries;


    public DictionaryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        dictionaries = new ArrayList<>();

    }

    /**
     * The caller's list is kept by reference, not copied; a null list makes getCount throw.
     */
    public void setDictionaries(List<Dictionaries> dictionaries) {
        this.dictionaries = dictionaries;

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dictionaries.size();
    }

    @Override
    public Object getItem(int position) {
        return dictionaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictionaryViewHolder holder;
        View v;
        // A new view looks up its TextView once; a recycled one takes the holder back from
        // tag_first.
        if (convertView == null) {
            holder = new DictionaryViewHolder();
            v = inflater.inflate(R.layout.simple_text, null);

            holder.nameView = (TextView) v.findViewById(R.id.tv);

            v.setTag(R.id.tag_first, holder);
            // tag_second is written only when a view is inflated, so on a recycled view it holds
            // the entry the view was first created for, not the one now shown.
            v.setTag(R.id.tag_second, dictionaries.get(position));

        } else {
            v = convertView;
            holder = (DictionaryViewHolder) v.getTag(R.id.tag_first);
        }
        // The name is set on every bind, whether the view is new or recycled.
        holder.nameView.setText(dictionaries.get(position).dictName);

        return v;
    }

    class DictionaryViewHolder {
        TextView nameView;
    }
}
