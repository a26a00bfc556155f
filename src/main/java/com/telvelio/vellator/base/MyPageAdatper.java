/*
 * Pager adapter that serves fragments and tab titles from two parallel collections set by the
 * caller. The page count comes from the fragment list alone.
 */
package com.telvelio.vellator.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPageAdatper extends FragmentPagerAdapter {

    /**
     * Starts empty, so the pager shows no pages until setData supplies fragments.
     */
    ArrayList<Fragment> data = new ArrayList<>();

    /**
     * Must have at least as many entries as data, in the same order, because getPageTitle indexes
     * it directly. It stays null until setTitle is called.
     */
    String[] title;

    public MyPageAdatper(FragmentManager fm) {
        super(fm);
    }

    public void setData(ArrayList<Fragment> data) {
        // The caller's list is stored as given, so later changes to that list are seen by getCount
        // and getItem.
        this.data = data;
    }

    public void setTitle(String[] title) {
        this.title = title;
    }

    public ArrayList<Fragment> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position);
    }
}
