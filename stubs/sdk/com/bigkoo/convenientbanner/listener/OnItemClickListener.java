/*
 * Stand-in for ConvenientBanner's click listener (com.bigkoo.convenientbanner.listener.OnItemClickListener;
 * the ConvenientBanner library is not served by any registry reached here).
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** position: the tapped item's index in the list given to setPages. */
    void onItemClick(int position);
}
