/*
 * Builds a tree row for a PlaceNode that shows its name and a thumbs-up or thumbs-down glyph;
 * expanding or collapsing the node changes nothing in the row.
 */
package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;

import java.util.Random;

public class PlaceNodeViewHolder extends TreeNode.BaseNodeViewHolder<PlaceNodeViewHolder.PlaceNode> {
    public PlaceNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, PlaceNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_place_node, null, false);
        TextView placeName = (TextView) view.findViewById(R.id.place_name);
        placeName.setText(value.name);

        // A new Random on each call picks either glyph with even odds, regardless of value, so the
        // same place can show a different thumb each time its view is rebuilt.
        boolean isFav = new Random().nextBoolean();
        PrintView favorite = (PrintView) view.findViewById(R.id.like);
        favorite.setIconText(context.getString(isFav ? R.string.ic_thumbs_up : R.string.ic_thumbs_down));
        return view;
    }

    @Override
    public void toggle(boolean expend) {

    }

    public static class PlaceNode {
        public String name;

        public PlaceNode(String name) {
            this.name = name;
        }
    }
}
