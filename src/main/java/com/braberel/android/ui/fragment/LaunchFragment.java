package com.braberel.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;

/**
 * Shown by LaunchActivity while it decides where the user goes.
 */
public class LaunchFragment extends DebugFragment {

    public static LaunchFragment newInstance() {
        LaunchFragment fragment = new LaunchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launch, container, false);
    }
}
