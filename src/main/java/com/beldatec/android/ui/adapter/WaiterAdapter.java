/*
 * Lists dictionary entries in a RecyclerView and routes row clicks to one listener. Items only
 * grow, through addItems. Each bind writes the entry's dictName into the row and stores the entry
 * as the row's tag. The adapter itself is the click and long-click listener of every row and
 * forwards the row view, so a listener can read the entry back with getTag.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.model.Dictionaries;

import java.util.LinkedList;
import java.util.List;

public class WaiterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{
    private Context context;
    private List<Dictionaries> items;

    public WaiterAdapter(Context context) {
        this.context = context;
        items = new LinkedList<>();
    }

    /**
     * Append only; nothing here removes items. newItems must not be null.
     */
    public void addItems(List<Dictionaries> newItems){
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches rows itself.
        View view= LayoutInflater.from(this.context).inflate(R.layout.item_waiter,parent,false);
        holder =new WaiterViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof WaiterViewHolder){
            ((WaiterViewHolder)holder).waiterTv.setText(items.get(position).dictName);
            // The tag is rewritten on every bind, so a reused row reports the entry it now shows.
            holder.itemView.setTag(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private WaiterClickListener listener;

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, either before setOnItemClickListener or
        // after it is given null.
        if(this.listener!=null){
            this.listener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(this.listener!=null){
            this.listener.onItemLongClick(v);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void setOnItemClickListener(WaiterClickListener listener) {
        this.listener=listener;
    }

    public static interface WaiterClickListener {
        public void onItemClick(View v);

        public void onItemLongClick(View v);
    }

    class WaiterViewHolder extends RecyclerView.ViewHolder {
        private TextView waiterTv;
        public WaiterViewHolder(View itemView) {
            super(itemView);
            waiterTv=(TextView)itemView.findViewById(R.id.waiterTv);
        }
    }
}
