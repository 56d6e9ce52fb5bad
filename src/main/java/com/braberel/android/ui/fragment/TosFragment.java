package com.braberel.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;

/**
 * The terms of service, declared as tos_fragment in activity_welcome_tour. WelcomeTourActivity
 * hides it at start and shows it when the terms are tapped.
 */
public class TosFragment extends DebugFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tos, container, false);
    }
}
