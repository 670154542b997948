/*
 * Shows account bill entries in a list, reading each Bill's amounts as strings in hundredths and
 * dividing them by 100 for display. The host fills or extends the backing list through
 * replaceBills, which triggers a redraw. getView then binds one Bill to a recycled row through a
 * holder kept in the row's tag.
 */
package com.beldatec.android.ui.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.Bill;
import com.beldatec.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Bill> bills;

    public BillAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        bills = new ArrayList<>();
    }

    /**
     * isClear true replaces the contents and false appends; newBills goes straight into addAll, so
     * it must not be null.
     */
    public void replaceBills(boolean isClear, List<Bill> newBills) {
        if(isClear) {
            bills.clear();
        }
        this.bills.addAll(newBills);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder viewHolder;
        // A row is inflated only when there is none to recycle, and its views are cached in the
        // tag so reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new BillViewHolder();
            convertView = inflater.inflate(R.layout.item_bill, null);
            viewHolder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.balanceTv = (TextView) convertView.findViewById(R.id.balanceTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BillViewHolder) convertView.getTag();
        }
        if(!TextUtils.isEmpty(bills.get(position).changeAmt)) {
            // The sign comes from the text, not the number. A leading minus picks black and prints
            // the raw quotient, e.g. "-250" shows ¥-2.5. Otherwise the subject color is used, e.g.
            // "250" passes 2.5 to formatDecimal behind a "¥+" prefix.
            if(bills.get(position).changeAmt.startsWith("-")) {
                viewHolder.moneyTv.setTextColor(ContextCompat.getColor(activity ,R.color.black));
                viewHolder.moneyTv.setText("¥" + Float.parseFloat(bills.get(position).changeAmt) / 100);
            } else {
                viewHolder.moneyTv.setTextColor(ContextCompat.getColor(activity ,R.color.subject_color));
                viewHolder.moneyTv.setText("¥+" + CommonUtils.formatDecimal(Float.parseFloat(bills.get(position).changeAmt) / 100));
            }
        }
        viewHolder.dateTv.setText(bills.get(position).createTm);
        viewHolder.stateTv.setText(bills.get(position).content);
        // sufAmt is parsed without an emptiness check, unlike changeAmt, so every Bill needs a
        // numeric balance string; e.g. "12345" hands about 123.45 to formatDecimal behind the
        // label.
        viewHolder.balanceTv.setText("余额:" + CommonUtils.formatDecimal(Float.parseFloat(bills.get(position).sufAmt) / 100));
        return convertView;
    }

    class BillViewHolder {
        TextView stateTv;
        TextView moneyTv;
        TextView dateTv;
        TextView balanceTv;
    }
}
