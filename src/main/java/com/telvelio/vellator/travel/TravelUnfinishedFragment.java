/*
 * Fragment that only inflates the unfinished-trip layout; setData is empty, and the finished flag,
 * false unless the package constructor sets it, is stored without being read here.
 */
package com.telvelio.vellator.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;

public class TravelUnfinishedFragment extends BaseFragment {

    private View view;
    //标识未完成或是已完成   未完成为false ;已完成为true;默认为false;
    private boolean finished = false;

    /** The system recreates the fragment through this one (finished stays false). */
    public TravelUnfinishedFragment() {
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    TravelUnfinishedFragment(Boolean finished) {
        this.finished = finished;
    }

    @Override
    public View initUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_travel_unfinished, null);

        return view;
    }

    @Override
    public void setData() {

    }

}
