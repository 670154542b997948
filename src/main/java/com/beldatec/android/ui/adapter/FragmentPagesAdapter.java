/*
 * Supplies a caller-given list of fragments as pager pages, one per position; setFragments must be
 * called before the pager asks for the count or an item, since both read the list directly.
 */
package com.beldatec.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagesAdapter extends FragmentPagerAdapter {
  private List<Fragment> fragments;

  public FragmentPagesAdapter(FragmentManager fm) {
    super(fm);
  }

  public void setFragments(List<Fragment> fragments) {
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
