/*
 * Subclass of OrderEvaluateFragment that overrides only rowLabel with a fixed string; newInstance
 * attaches an empty argument bundle, so getArguments is never null.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;

/**
 * Lists evaluations received on orders I published (tab 1 of MyEvaluateActivity; tab 2 is
 * OrderEvaluateFragment): the same list, pull-to-refresh and load-more footer as its twin. No
 * request lists received evaluations, so the rows are fixed.
 */
public class EvaluateFragment extends OrderEvaluateFragment {

    public static EvaluateFragment newInstance() {
        Bundle args = new Bundle();
        EvaluateFragment fragment = new EvaluateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String rowLabel() {
        return "发单收到的评价";
    }
}
