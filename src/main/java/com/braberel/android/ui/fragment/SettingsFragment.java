/*
 * Builds the settings screen: it fills the section headings, then fills each option row's title
 * (and, for two rows, a subtitle) and gives the row a click listener that forwards the press to
 * the hosting activity through the Interaction callbacks. The activity is captured as the listener
 * in onAttach and cleared in onDetach, and every click handler checks it for null, so a press
 * after detach does nothing. The send-bug-report title is built at view creation from a format
 * string and the last incident id kept in shared preferences. Because the instance is retained,
 * the same fragment object outlives activity re-creation while its view is rebuilt in onCreateView
 * each time.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.util.AppSharedPreferencesUtil;

public class SettingsFragment extends Fragment {

    /**
     * Contract the host activity must implement; onAttach casts the activity to it, and the option
     * rows set up below each call one of these methods when clicked.
     */
    public interface Interaction {
        void onInviteFriendsPressed();

        void onRestoreDismissedPhotosPressed();

        void onHelpCenterPressed();

        void onReplayTutorialPressed();

        void onSendBugReportPressed();

        void onEmailSupportPressed();

        void onSendFeedbackPressed();

        void onRateThisAppPressed();

        void onCellularDataToggled(boolean isChecked);

        void onUnlinkPressed();
    }

    /**
     * Hosting activity seen as Interaction; it is non-null only between onAttach and onDetach,
     * which is why each click handler checks it before calling.
     */
    private Interaction mListener;

    public static SettingsFragment newInstance() {
        Bundle bundle = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        // An empty bundle is attached; nothing in this class reads arguments back.
        fragment.setArguments(bundle);
        // Keeps this object across activity re-creation; onAttach then runs again with the new
        // activity and replaces mListener.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here turns a host that lacks the interface into a crash at attach time, with a
        // message naming the activity, instead of a later failure on the first click.
        try {
            mListener = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a retained fragment holds no reference to an old activity and so that
        // clicks arriving after detach are ignored.
        mListener = null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Headings and option rows touch separate views, so these two calls can run in either
        // order.
        setupHeaderViews(fragmentView);
        setupOptionViews(fragmentView);

        return fragmentView;
    }

    private void setupHeaderViews(View fragmentView) {
        setupSendAndSaveHeader(fragmentView);
        setupHelpHeader(fragmentView);
        setupFeedbackHeader(fragmentView);
        setupApplicationHeader(fragmentView);
    }

    /**
     * Heading rows get fixed texts only and no click listeners.
     */
    private void setupSendAndSaveHeader(View fragmentView) {
        TextView heading = (TextView) fragmentView.findViewById(R.id.heading_send_and_save);
        heading.setText(R.string.fragment_settings_string_send_and_save);
    }

    private void setupHelpHeader(View fragmentView) {
        TextView heading = (TextView) fragmentView.findViewById(R.id.heading_help);
        heading.setText(R.string.fragment_settings_string_help_header);
    }

    private void setupFeedbackHeader(View fragmentView) {
        TextView heading = (TextView) fragmentView.findViewById(R.id.heading_feedback);
        heading.setText(R.string.fragment_settings_string_feedback_header);
    }

    private void setupApplicationHeader(View fragmentView) {
        // The application heading is a group holding its own title and subtitle views; the lookups
        // below search from this group because the option rows reuse the same child ids, and a
        // search from the whole fragment view could return another row's child.
        ViewGroup group = (ViewGroup) fragmentView.findViewById(R.id.heading_application);

        TextView name = (TextView) group.findViewById(R.id.text_view_title);
        name.setText(R.string.fragment_settings_string_application);

        TextView version = (TextView) group.findViewById(R.id.text_view_subtitle);
        version.setText("Version 1.2.2 (64)");
    }

    /**
     * Each option row is found by its own id and its title child is then looked up within that
     * row, for the same reason as the application heading; a row missing from the layout makes the
     * following dereference throw a NullPointerException.
     */
    private void setupOptionViews(View fragmentView) {
        setupInviteFriendsView(fragmentView);
        setupRestoreDismissedPhotosView(fragmentView);
        setupHelpCenterView(fragmentView);
        setupReplayTutorialView(fragmentView);
        setupSendBugReportView(fragmentView);
        setupEmailSupportView(fragmentView);
        setupSendFeedbackView(fragmentView);
        setupRateThisAppView(fragmentView);
        setupUnlinkView(fragmentView);
    }

    /**
     * Unlink row: title only, and a click calls onUnlinkPressed on the host.
     */
    private void setupUnlinkView(View view) {
        View unlinkView = view.findViewById(R.id.option_unlink);

        TextView title = (TextView) unlinkView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_unlink);

        unlinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUnlinkPressed();
                }
            }
        });
    }

    private void setupReplayTutorialView(View fragmentView) {
        View replayTutorialView = fragmentView.findViewById(R.id.option_replay_tutorial);

        TextView title = (TextView) replayTutorialView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_replay_tutorial_title);

        replayTutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReplayTutorialPressed();
                }
            }
        });
    }

    private void setupHelpCenterView(View fragmentView) {
        View helpCenterView = fragmentView.findViewById(R.id.option_help_center);

        TextView title = (TextView) helpCenterView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_help_center_title);

        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHelpCenterPressed();
                }
            }
        });
    }

    /**
     * One of the two rows with a subtitle; the restore-dismissed-photos row is built the same way.
     */
    private void setupInviteFriendsView(View view) {
        View inviteFriendsView = view.findViewById(R.id.option_invite_friends);

        TextView title = (TextView) inviteFriendsView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_invite_friends);

        TextView subtitle = (TextView) inviteFriendsView.findViewById(R.id.text_view_subtitle);
        subtitle.setText(R.string.fragment_settings_string_invite_friends_subtitle);

        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onInviteFriendsPressed();
                }
            }
        });
    }

    /**
     * A click here only notifies the host through onRestoreDismissedPhotosPressed.
     */
    private void setupRestoreDismissedPhotosView(View view) {
        View restoreDismissedPhotosView = view.findViewById(R.id.option_restore_dismissed_photos);

        TextView title = (TextView) restoreDismissedPhotosView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_restore_dismissed_photos);

        TextView subtitle = (TextView) restoreDismissedPhotosView.findViewById(R.id.text_view_subtitle);
        subtitle.setText(R.string.fragment_settings_string_restore_dismissed_photos_subtitle);

        restoreDismissedPhotosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRestoreDismissedPhotosPressed();
                }
            }
        });
    }

    private void setupSendBugReportView(View view) {
        View sendBugReportView = view.findViewById(R.id.option_send_bug_report);

        TextView title = (TextView) sendBugReportView.findViewById(R.id.text_view_title);
        // The resource is used as a format string taking one argument, filled in below with either
        // nothing or the bracketed incident id.
        String sendBugReportTitle = getResources().getString(
                R.string.fragment_settings_string_send_bug_report);

        // The default is null when no incident id has been stored yet.
        String lastLoggedIncident = AppSharedPreferencesUtil.getString(
                "key_string_last_incident_id", null);

        // TextUtils.isEmpty treats null and "" alike, so either case formats the title with an
        // empty string and no brackets are shown.
        if (TextUtils.isEmpty(lastLoggedIncident)) {
            title.setText(String.format(sendBugReportTitle, ""));
        } else {
            // Char plus String concatenates, so an incident id of "A1" gives "(A1)", which is put
            // into the title in place of the format argument.
            title.setText(String.format(sendBugReportTitle, '(' + lastLoggedIncident + ')'));
        }

        // The title is fixed when the view is built, so an incident id stored after that appears
        // only once onCreateView runs again.
        sendBugReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSendBugReportPressed();
                }
            }
        });
    }

    private void setupEmailSupportView(View view) {
        View emailSupportView = view.findViewById(R.id.option_email_support);

        TextView title = (TextView) emailSupportView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_email_support);

        emailSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmailSupportPressed();
                }
            }
        });
    }

    private void setupSendFeedbackView(View view) {
        View sendFeedbackView = view.findViewById(R.id.option_feedback);

        TextView title = (TextView) sendFeedbackView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_feedback_button);

        sendFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSendFeedbackPressed();
                }
            }
        });
    }

    /**
     * Rate-this-app row: title only, and a click calls onRateThisAppPressed on the host.
     */
    private void setupRateThisAppView(View view) {
        View rateThisAppView = view.findViewById(R.id.option_rate_this_app);

        TextView title = (TextView) rateThisAppView.findViewById(R.id.text_view_title);
        title.setText(R.string.fragment_settings_string_rate_this_app);

        rateThisAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRateThisAppPressed();
                }
            }
        });
    }
}
