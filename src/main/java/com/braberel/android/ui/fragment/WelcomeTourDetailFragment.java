package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;

/**
 * Second page of the welcome tour. Its continue button leads the host on to phone registration.
 */
public class WelcomeTourDetailFragment extends DebugFragment {

    public interface Interaction {
        void onDetailContinueClicked();
    }

    private Interaction mListener;

    public static WelcomeTourDetailFragment newInstance() {
        WelcomeTourDetailFragment fragment = new WelcomeTourDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Interaction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_tour_detail, container, false);
        rootView.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDetailContinueClicked();
                }
            }
        });
        return rootView;
    }
}
