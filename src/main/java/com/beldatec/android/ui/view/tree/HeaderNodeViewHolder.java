/*
 * Builds the row view for a header node of a tree from an IconNode value. It inflates the header
 * layout, shows the label, sets the icon glyph from the value's string resource and then hides
 * that icon. It keeps the arrow icon in a field so toggle(boolean) can later swap its glyph
 * between down and right arrows.
 */
package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;

public class HeaderNodeViewHolder extends TreeNode.BaseNodeViewHolder<IconNodeViewHolder.IconNode> {
    private PrintView arrowIcon;

    public HeaderNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconNodeViewHolder.IconNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_header_node, null, false);
        TextView nodeValue = (TextView) view.findViewById(R.id.node_value);
        nodeValue.setText(value.label);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconRes));
        iconView.setVisibility(View.GONE);

        this.arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        if (node.isLeaf()) {
            this.arrowIcon.setVisibility(View.INVISIBLE);
        }
        // After this line the arrow is invisible for leaf and non-leaf nodes alike;
        // toggle(boolean) changes only its glyph.
        this.arrowIcon.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void toggle(boolean expend) {
        // Shows the down arrow when expanded and the right arrow when collapsed. createNodeView
        // must run first so arrowIcon is set.
        arrowIcon.setIconText(context.getResources().getString(expend ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
