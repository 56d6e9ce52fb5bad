/*
 * Shows the welcome tour screen with a continue button and a terms-of-service line whose trailing
 * part is underlined. Both taps are passed to the host activity, which must implement Interaction
 * or attaching fails. The terms listener is attached only while the fragment is resumed and
 * removed on pause. The text view is captured in onCreateView so that the resume and pause hooks
 * can reach it.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braberel.android.R;

public class WelcomeTourFragment extends DebugFragment {

    private Interaction mListener;
    private TextView tosTextView;

    public WelcomeTourFragment() {
    }

    public static WelcomeTourFragment newInstance() {
        WelcomeTourFragment fragment = new WelcomeTourFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Interaction triggers a ClassCastException with a
            // clearer message instead of a later failure on the first tap.
            mListener = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the click listeners must not fire after this point.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (tosTextView != null) {
            // The terms listener is set here instead of in onCreateView, so taps reach the
            // activity only between resume and pause.
            setTosClickListener(tosTextView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tosTextView != null) {
            tosTextView.setOnClickListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_tour, container, false);

        Button continueButton = (Button) rootView.findViewById(R.id.button_continue);
        setContinueButtonClickListener(continueButton);

        tosTextView = (TextView)rootView.findViewById(R.id.text_view_tos);

        setupTosUnderline(tosTextView);

        return rootView;
    }

    private void setupTosUnderline(TextView tosTextView) {
        String tosString = getString(R.string.welcome_tour_tos);
        String underlinePortion = getString(R.string.welcome_tour_tos_underline_portion);
        int indexOfUnderlinePortion = tosString.indexOf(underlinePortion);
        // The span end is the length of the whole string, not the end of the matched portion, so
        // everything from the portion's start onward is underlined; with the portion starting at
        // 10 in a 30-character string, characters 10 to 29 are underlined.
        int underlineLastIndexExlusive = tosString.length();

        Spannable spannable = new SpannableString(tosString);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(underlineSpan,indexOfUnderlinePortion,underlineLastIndexExlusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tosTextView.setText(spannable);
    }

    private void setTosClickListener(View tosView) {
        tosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTosClicked();
            }
        });
    }

    private void setContinueButtonClickListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onContinueClicked();
            }
        });
    }

    /**
     * This interface must be implemented by Activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface Interaction {
        void onContinueClicked();
        void onTosClicked();
    }

}
