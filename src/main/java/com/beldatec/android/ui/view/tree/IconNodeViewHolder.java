/*
 * Builds editable tree rows from IconNode values: each row shows a label and an icon glyph, has
 * add and delete buttons that change the tree through getTreeView(), and hides the delete button
 * on level-1 nodes. The arrow icon is kept in a field, so toggle(boolean) works only after
 * createNodeView has run and affects the arrow of the last view built. IconNode is also the value
 * type for the header and profile holders.
 */
package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;

public class IconNodeViewHolder extends TreeNode.BaseNodeViewHolder<IconNodeViewHolder.IconNode> {
    private PrintView arrowIcon;
    private TextView valueView;

    public IconNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, IconNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        valueView = (TextView) view.findViewById(R.id.node_value);
        valueView.setText(value.label);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconRes));

        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        // The arrow starts hidden; toggle(boolean) later changes only its glyph, not its visibility.
        arrowIcon.setVisibility(View.GONE);

        view.findViewById(R.id.btn_addFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap makes a fresh child labelled "New Folder" with the folder icon and
                // passes it, with this node, to getTreeView().addNode.
                TreeNode newFolder = new TreeNode(new IconNode(R.string.ic_folder, "New Folder"));
                getTreeView().addNode(node, newFolder);
            }
        });

        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the node this row was built for from the tree shown by getTreeView().
                getTreeView().removeNode(node);
            }
        });

        // With the delete button gone, a level-1 node can still get new folders but cannot be
        // removed from its own row.
        if (node.getLevel() == 1) {
            // 当前节点为根节点
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void toggle(boolean expend) {
        arrowIcon.setIconText(context.getResources().getString(expend ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    /**
     * iconRes is a string resource id whose text becomes a PrintView glyph, not a drawable id;
     * label is shown as plain text.
     */
    public static class IconNode {
        public int iconRes;
        public String label;

        public IconNode(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
