/*
 * Builds a tree row for an IconNode that shows only the label: the icon glyph is set from iconRes
 * and then hidden, toggle(boolean) does nothing, and the container style is overridden.
 */
package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;

public class ProfileNodeViewHolder extends TreeNode.BaseNodeViewHolder<IconNodeViewHolder.IconNode> {
    public ProfileNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconNodeViewHolder.IconNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_profile_node, null, false);
        TextView nodeValue = (TextView) view.findViewById(R.id.node_value);
        nodeValue.setText(value.label);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconRes));
        // The icon is hidden, yet getString has already run, so iconRes must still be a valid
        // string resource id.
        iconView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void toggle(boolean expend) {

    }

    /**
     * Returns 0 in place of whatever style the base holder would supply for the node container.
     */
    @Override
    public int getContainerStyle() {
        return 0;
    }

}
