/*
 * Feeds a state-saving view pager with bill list fragments and their tab titles. setData replaces
 * both together and then refreshes the pager, so page count and titles change in one step.
 */
package com.dorrenor.module.personmodule.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrenor.module.personmodule.fragments.BillListFragment;

import java.util.ArrayList;
import java.util.List;

public class WalletFragmentPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * The adapter owns this list: setData empties it and copies in the caller's entries, so later
   * edits to the caller's list do not reach the pager.
   */
  List<BillListFragment> fragments = new ArrayList<>();

  String[] titles;
  public WalletFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    // There may be fewer titles than fragments. A position past the end of the title array gets an
    // empty title; for example, three pages with two titles leave page 2 untitled.
    if (titles.length > position) {
      return titles[position];
    }
    return "";
  }

  public void setData(List<BillListFragment> fragments ,String[] pageNames) {
    this.fragments.clear();
    this.fragments.addAll(fragments);
    this.titles = pageNames;
    notifyDataSetChanged();
  }
}
