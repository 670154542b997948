/*
 * Builds selectable tree rows for SocialNode values, each showing an icon glyph and the dictionary
 * name. Tapping a name moves a single highlight: the previously highlighted text and image, held
 * in static fields of Job2Activity, are reset, and this row's pair takes their place. The node is
 * then added to Job2Activity.selectedLeaves after any entry with the same dictionary id is
 * removed.
 */
package com.beldatec.android.ui.view.tree;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.activity.Job2Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocialNodeViewHolder extends TreeNode.BaseNodeViewHolder<SocialNodeViewHolder.SocialNode> {

    private final static String[] superheroNames = {"Bruce Wayne", "Clark Kent", "Barry Allen", "Hal Jordan"};

    private TextView valueText;
    private ImageView selectedImage;

    public SocialNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final SocialNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_social_node, null, false);
        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconRes));

        selectedImage = (ImageView) view.findViewById(R.id.selectedIv);
        valueText = (TextView) view.findViewById(R.id.finalValueTv);
        valueText.setText(value.dictionary.dictName);

        // The listener reads the fields valueText and selectedImage when the tap happens, not
        // copies made at creation, so it acts on the views of the last row this holder created.
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text view is null-checked; the image view is stored with it below, so
                // once any row has been tapped both are set.
                if (Job2Activity.placeholderTextView != null) {
                    Job2Activity.placeholderImageView.setVisibility( View.INVISIBLE );
                    Job2Activity.placeholderTextView.setTextColor( Color.parseColor("#000000") );

                }

                Job2Activity.placeholderTextView = valueText;
                Job2Activity.placeholderImageView = selectedImage;

                selectedImage.setVisibility( View.VISIBLE );
                valueText.setTextColor( Color.parseColor("#61CDCD") );
                addSelected( value );
            }
        } );

        return view;
    }

    /**
     * Uses the iterator's remove so entries can be dropped during the loop; TextUtils.equals
     * treats two nulls as equal, so a null id removes entries whose id is null.
     */
    private void removeById(List<SocialNodeViewHolder.SocialNode> selectedLeaves, String id) {
        if (selectedLeaves == null) {
            return;
        }

        Iterator<SocialNode> iterator = selectedLeaves.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().dictionary.id, id)) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps one entry per dictionary id, with the newest last: with [A(id 1), B(id 2)], selecting
     * another node of id 1 gives [B, new node].
     */
    private void addSelected(SocialNodeViewHolder.SocialNode socialNode){
        if (Job2Activity.selectedLeaves == null) {
            Job2Activity.selectedLeaves = new ArrayList<>();
        }

        removeById( Job2Activity.selectedLeaves, socialNode.dictionary.id );
        Job2Activity.selectedLeaves.add(socialNode);
    }

    @Override
    public void toggle(boolean expend) {

    }


    public static class SocialNode implements Serializable {
        public int iconRes;
        public Dictionaries dictionary;

        public SocialNode( int iconRes,  Dictionaries dictionary) {
            this.iconRes = iconRes;
            this.dictionary = dictionary;
        }
    }
}
