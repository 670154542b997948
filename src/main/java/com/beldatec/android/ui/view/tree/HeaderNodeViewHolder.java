package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.b.a_2;
import com.beldatec.R;

/**
 * Header row that shows only the node label; the left icon is loaded but hidden, and so is the
 * arrow.
 */
public class HeaderNodeViewHolder extends a_2.a_3<IconNodeViewHolder.IconNode> {
    private PrintView arrowIcon;

    public HeaderNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View a(a_2 node, IconNodeViewHolder.IconNode value) {
        View view = LayoutInflater.from(d).inflate(R.layout.layout_header_node, null, false);
        TextView nodeValue = (TextView) view.findViewById(R.id.node_value);
        nodeValue.setText(value.label);

        PrintView arrowIcon = (PrintView) view.findViewById(R.id.icon);
        arrowIcon.setIconText(d.getResources().getString(value.iconRes));
        arrowIcon.setVisibility(View.GONE);

        this.arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        if (node.f()) {
            this.arrowIcon.setVisibility(View.INVISIBLE);
        }
        this.arrowIcon.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void a(boolean expend) {
        // Shows the down arrow when expanded and the right arrow when collapsed. a(node, value)
        // must run first so arrowIcon is set.
        arrowIcon.setIconText(d.getResources().getString(expend ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
