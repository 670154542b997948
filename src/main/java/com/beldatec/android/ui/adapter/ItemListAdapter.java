/*
 * Base for RecyclerView adapters that keep a context, a typed item list and a selected item, and
 * that receive new data together with a type string through setData.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter {

    protected Context context;
    protected List<T> items;
    protected T selectedItem;

    public abstract void setData(List<T> items, @NonNull String type);
}
