/*
 * Turns named app moments into analytics events. Each public static method picks a fixed category,
 * action and label from the three private string tables and passes them to Event.logEvent,
 * sometimes with an int value; most also write a verbose logcat line first. Four methods choose a
 * label at run time. logAppInfo uses the install, upgrade and crash state kept by AppUtil. The
 * card-creation and friend-suggestion loggers check whether the stored login time falls within a
 * resource-defined window of seconds. The class keeps no state of its own and cannot be
 * instantiated.
 */
package com.braberel.android.util;

import android.util.Log;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.database.analytics.Event;

/**
 * Every event recorded here is built only from the constant strings below, so changing a
 * constant's text changes what gets recorded for every method that uses it.
 */
public final class AnalyticsUtil {

    /**
     * Resolves to "AnalyticsUtil" and tags each Log.v line written below, so all of them can be
     * filtered under one tag.
     */
    private static final String TAG = AnalyticsUtil.class.getSimpleName();

    /**
     * Fields declared in an interface are implicitly public static final, so this private
     * interface serves only as a group of constants. Its values are the first argument to
     * Event.logEvent.
     */
    private interface Category {
        String APP_INFO = "App Info";
        String ONBOARDING = "Onboarding";
        String INVITE = "Invite";
        String PHONE_LINKING = "Phone Linking";
        String CARD_OUTGOING = "Card - Outgoing";
        String CARD_INCOMING = "Card - Incoming";
        String LOCAL_MEDIA = "Local Media";
        String CLOUD_MEDIA = "Cloud Media";
        String SETTINGS = "Settings";
    }

    /**
     * Supplies the second argument to Event.logEvent. One action string can appear under several
     * categories; for example, SWIPE is used by both the outgoing and the incoming card methods,
     * and only the category tells those events apart.
     */
    private interface Action {
        String INSTALL = "Install";
        String UPDATE = "Update";
        String CRASH = "Crash";
        String FRIEND_INVITATION_SENT = "Friend Invitation Sent";
        String FRIEND_INVITATION_ACCEPTED = "Friend Invitation Accepted";
        String CARD_SHARE_PROMPT = "Card Share Prompt";
        String REPORT_BUG = "Report Bug";
        String RESTORE_DISMISSED_MEDIA = "Restore Dismissed Media";
        String AUTHORIZATION_APPROVED = "Authorization Approved";
        String AUTHORIZATION_REJECTED = "Authorization Rejected";
        String CODE_REQUEST_FAILURE = "Code Request Failure";
        String CODE_REQUEST_SUCCESS = "Code Request Success";
        String CODE_SUBMIT_FAILURE = "Code Submit Failure";
        String CODE_SUBMIT_SUCCESS = "Code Submit Success";
        String CREATION = "Creation";
        String SUGGEST = "Suggest";
        String SWIPE = "Swipe";
        String TAP = "Tap";
        String DISMISS = "Dismiss";
        String EDIT = "Edit";
        String ADD_FRIEND = "Add Friend";
        String REMOVE_FRIEND = "Remove Friend";
        String PHOTO_SELECT = "Photo Select";
        String PHOTO_DESELECT = "Photo Deselect";
        String SEND = "Send";
        String SAVE = "Save";
        String PHOTO_SEND = "Photo Send";
        String BATCH_SEND = "Batch Send";
        String BATCH_TIER_SEND = "Batch Tier Send";
        String PHOTO_SAVE = "Photo Save";
        String BATCH_SAVE = "Batch Save";
        String BATCH_TIER_SAVE = "Batch Tier Save";
        String PHOTO_VIEW = "Photo View";
        String UNDO_DISMISS = "Undo Dismiss";
        String EMAIL_SUPPORT = "Email Support";
        String EMAIL_FEEDBACK = "Email Feedback";
    }

    /**
     * Supplies the third argument to Event.logEvent. Most entries are fixed text, but
     * UPDATED_FROM_PREVIOUS_VERSION must be formatted before use.
     */
    private interface Label {
        String CONTAINS_SUGGESTED_FRIENDS = "Contains Suggested Friends";
        String CONTAINS_ONLY_MANUAL_FRIENDS = "Contains Only Manual Friends";
        String CONTAINS_NO_FRIENDS = "Contains No Friends";
        String NEW_MEDIA = "New Media";
        String NEW_INTERSECTION = "New Intersection";
        String FIRST_RUN = "First Run";
        String SEND_SUCCESS = "Send Success";
        String SEND_FAILURE = "Send Failure";
        String SEND_NO_MEDIA_FAILURE = "Send No Media Failure";
        String SEND_NO_FRIENDS_FAILURE = "Send No Friends Failure";
        String DISMISS_SUCCESS = "Dismiss Success";
        String DISMISS_FAILURE = "Dismiss Failure";
        String NEW_INSTALL = "New Install";
        String ANY_CRASH = "Any Crash";
        String BY_DIRECT_SMS = "By Direct SMS";
        String BY_CARD_SHARE = "By Card Share";
        String ACCPETED_PROMPT = "Accepted Prompt";
        String DECLINED_PROMPT = "Declined Prompt";
        String FROM_INVITER_DETECTION = "From Inviter Detection";
        String API_ERROR = "Api Error";
        String SUCCESS = "Success";
        String FAILURE = "Failure";
        String PHONE_NUMBER_INVALID = "Phone Number Invalid";
        String CODE_INVALID = "Code Invalid";
        String ON_CARD = "On Card";
        String IN_VIEWER = "In Viewer";
        String INCOMING_SAVE = "Incoming Save";
        String INCOMING_DISMISS = "Incoming Dismiss";
        String NEW_ARRIVAL = "New Arrival";
        String SAVE_SUCCESS = "Save Success";
        String SAVE_FAILURE = "Save Failure";
        String SAVE_NO_MEDIA_FAILURE = "Save No Media Failure";
        String VIA_TAP = "Via Tap";
        String IN_CARD_SAVE = "In Card Save";
        String IN_CARD_SEND = "In Card Send";
        String BY_CARD_SHARE_DIRECT_SMS = "By Card Share Direct SMS";
        String SUGGESTED = "Suggested";
        String MANUAL = "Manual";
        /**
         * These four tier labels only name count ranges. Nothing in this class counts items, so
         * the caller must call the tier method that matches its batch size.
         */
        String ITEM_TIER_1 = "1 Item Tier";
        String ITEM_TIER_2_TO_5 = "2-5 Item Tier";
        String ITEM_TIER_6_TO_15 = "6-15 Item Tier";
        String ITEM_TIER_16_PLUS = "16+ Item Tier";
        String BY_CARD_TAP = "By Card Tap";
        String BY_VIEWER_SWIPE = "By Viewer Swipe";
        String CARD_FULL_BATCH = "Card Full Batch";
        String CARD_SUBSET_BATCH = "Card Subset Batch";
        String SHARE_SUCCESS = "Share Success";
        String SHARE_FAILURE = "Share Failure";
        String VIA_NOTIFICATION = "Via Notification";
        /**
         * This is a format template, not a plain label. Pass it through String.format with one
         * integer; 60 gives "Updated From 60".
         */
        String UPDATED_FROM_PREVIOUS_VERSION = "Updated From %d";
        String NOTIFICATIONS = "Notification";
        String LOCATION = "Location";
        String SDK_ERROR = "Java SDK Error";
        String VIA_SETTINGS = "Via Settings";
    }

    /**
     * An empty private constructor means the class can never be instantiated, even from
     * subclasses, so its methods can only be called statically.
     */
    private AnalyticsUtil() {

    }

    /**
     * Call this at app start. It logs at most one of install or update, and then, separately, a
     * crash if the previous run ended in one.
     */
    public static void logAppInfo() {
        // The new-install check comes first and the upgrade check sits in an else branch, so a
        // fresh install is never also reported as an update.
        if (AppUtil.isNewInstall()) {
            Log.v(TAG, "log new install");
            Event.logEvent(Category.APP_INFO, Action.INSTALL, Label.NEW_INSTALL);
        } else if (AppUtil.isUpgraded()) {
            Log.v(TAG, "log app upgraded");
            // The stored version is still the one installed before, e.g. "Updated From 60".
            String label = String.format(Label.UPDATED_FROM_PREVIOUS_VERSION,
                    AppSharedPreferencesUtil.getInt("key_int_version_code", -1));
            Event.logEvent(Category.APP_INFO, Action.UPDATE, label);
            // This runs only in the upgrade branch and only after the label has been built from
            // the stored value, so the label has already read the key before this update call.
            AppUtil.updateStoredVersion();
        }

        // The crash check does not depend on the install/update branch above, so a single launch
        // can record both an update event and a crash event.
        if (AppUtil.isAppRestartingAfterCrash()) {
            // The crash flag is cleared before the event is logged, so the flag is already reset
            // even if logging the event throws.
            AppUtil.setAppCrashed(false);
            logAppCrash();
        }
    }

    /**
     * Reached only from logAppInfo. It records every crash under one fixed label with no detail
     * about the crash itself.
     */
    private static void logAppCrash() {
        Log.v(TAG, "logAppCrash");
        Event.logEvent(Category.APP_INFO, Action.CRASH, Label.ANY_CRASH);
    }

    /**
     * The three invitation-sent methods share one action and differ only in the label, which
     * records how the invitation went out: direct SMS, automatic card share, or card share sent
     * manually by SMS.
     */
    public static void logInvitedFriendFirstTimeByDirectSms() {
        Log.v(TAG, "logInvitedFriendFirstTimeByDirectSms");
        Event.logEvent(Category.INVITE, Action.FRIEND_INVITATION_SENT, Label.BY_DIRECT_SMS);
    }

    public static void logInvitedFriendFirstTimeByCardShareAutomatically() {
        Log.v(TAG, "logInvitedFriendFirstTimeByCardShareAutomatically");
        Event.logEvent(Category.INVITE, Action.FRIEND_INVITATION_SENT, Label.BY_CARD_SHARE);
    }

    public static void logInvitedFriendFirstTimeByCardShareManual() {
        Log.v(TAG, "logInvitedFriendFirstTimeByCardShareManual");
        Event.logEvent(Category.INVITE, Action.FRIEND_INVITATION_SENT, Label.BY_CARD_SHARE_DIRECT_SMS);
    }

    /**
     * The accept and decline methods share the CARD_SHARE_PROMPT action, and only the label
     * records the user's answer.
     */
    public static void logAcceptPromptToInviteFriends() {
        Log.v(TAG, "logInvitedFriendFirstTimeByCardShareManualDecline");
        Event.logEvent(Category.INVITE, Action.CARD_SHARE_PROMPT, Label.ACCPETED_PROMPT);
    }

    public static void logDeclinePromptToInviteFriends() {
        Log.v(TAG, "logInvitedFriendFirstTimeByCardShareManualDecline");
        Event.logEvent(Category.INVITE, Action.CARD_SHARE_PROMPT, Label.DECLINED_PROMPT);
    }

    public static void logFriendInvitationAccepted() {
        Log.v(TAG, "logFriendInvitationAccepted");
        Event.logEvent(Category.INVITE, Action.FRIEND_INVITATION_ACCEPTED, Label.FROM_INVITER_DETECTION);
    }

    /**
     * The bug-report pair reuses the generic SUCCESS and FAILURE labels. Here the action is what
     * ties those labels to bug reporting.
     */
    public static void logBugReportSuccess() {
        Log.v(TAG, "logBugReportSuccess");
        Event.logEvent(Category.SETTINGS, Action.REPORT_BUG, Label.SUCCESS);
    }

    public static void logBugReportFailure() {
        Log.v(TAG, "logBugReportFailure");
        Event.logEvent(Category.SETTINGS, Action.REPORT_BUG, Label.FAILURE);
    }

    /**
     * All three settings actions below share the VIA_SETTINGS label, and the action alone
     * identifies which setting was used.
     */
    public static void logRestoreDismissedMediaViaSettings() {
        Log.v(TAG, "logRestoreDismissedMediaViaSettings");
        Event.logEvent(Category.SETTINGS, Action.RESTORE_DISMISSED_MEDIA, Label.VIA_SETTINGS);
    }

    public static void logEmailSupportViaSettings() {
        Log.v(TAG, "logEmailSupportViaSettings");
        Event.logEvent(Category.SETTINGS, Action.EMAIL_SUPPORT, Label.VIA_SETTINGS);
    }

    public static void logEmailFeedbackViaSettings() {
        Log.v(TAG, "logEmailSupportViaSettings");
        Event.logEvent(Category.SETTINGS, Action.EMAIL_FEEDBACK, Label.VIA_SETTINGS);
    }

    /**
     * Phone linking happens in two stages. The pre-validate methods log CODE_REQUEST actions and
     * the register methods log CODE_SUBMIT actions. For failures, the label separates API errors
     * from invalid user input.
     */
    public static void logPreValidateApiError() {
        Log.v(TAG, "logPreValidateApiError");
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_REQUEST_FAILURE, Label.API_ERROR);
    }

    /**
     * This is the only method in this class that writes no logcat line; it sends the event only.
     */
    public static void logPreValidatePhoneNumberInvalid() {
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_REQUEST_FAILURE, Label.PHONE_NUMBER_INVALID);
    }

    public static void logPreValidateSuccess() {
        Log.v(TAG, "logPreValidateSuccess");
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_REQUEST_SUCCESS, Label.SUCCESS);
    }

    public static void logRegisterApiError() {
        Log.v(TAG, "logRegisterApiError");
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_SUBMIT_FAILURE, Label.API_ERROR);
    }

    public static void logRegisterApiCodeInvalid() {
        Log.v(TAG, "logRegisterApiCodeInvalid");
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_SUBMIT_FAILURE, Label.CODE_INVALID);
    }

    public static void logRegisterSuccess() {
        Log.v(TAG, "logRegisterSuccess");
        Event.logEvent(Category.PHONE_LINKING, Action.CODE_SUBMIT_SUCCESS, Label.SUCCESS);
    }

    /**
     * Outgoing sends are split by whether the card held suggested friends or only manual ones.
     * There is no send variant for a card with no friends; that label exists only for dismissals.
     */
    public static void logSendCardSuggestedFriends() {
        Log.v(TAG, "logSendCardSuggestedFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.SEND, Label.CONTAINS_SUGGESTED_FRIENDS);
    }

    public static void logSendCardOnlyManualFriends() {
        Log.v(TAG, "logSendCardOnlyManualFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.SEND, Label.CONTAINS_ONLY_MANUAL_FRIENDS);
    }

    public static void logDismissCardSuggestedFriends() {
        Log.v(TAG, "logDismissCardSuggestedFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.DISMISS, Label.CONTAINS_SUGGESTED_FRIENDS);
    }

    public static void logDismissCardOnlyManualFriends() {
        Log.v(TAG, "logDismissCardOnlyManualFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.DISMISS, Label.CONTAINS_ONLY_MANUAL_FRIENDS);
    }

    public static void logDismissCardNoFriends() {
        Log.v(TAG, "logDismissCardNoFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.DISMISS, Label.CONTAINS_NO_FRIENDS);
    }


    /**
     * Records the UNDO_DISMISS action under the VIA_NOTIFICATION label.
     */
    public static void logUndoDismissOfOutgoingCardViaPopUpDialog() {
        Log.v(TAG, "logUndoDismissOfOutgoingCardViaPopUpDialog");
        Event.logEvent(Category.CARD_OUTGOING, Action.UNDO_DISMISS, Label.VIA_NOTIFICATION);
    }

    /**
     * Picks FIRST_RUN when the call comes within a resource-set number of seconds after the stored
     * login time, and NEW_MEDIA when it comes later.
     */
    public static void logOutgoingCardCreated() {
        // If no login time has been stored, the 0 default places the window at the epoch, so the
        // check fails and the NEW_MEDIA branch is taken.
        long time = AppSharedPreferencesUtil.getLong("key_long_login_time", 0L);
        int seconds = PoolApplication.getContext().getResources().getInteger(R.integer.analytics_seconds_for_first_run_of_created_outgoing_card);
        // For example, with login time 1,000,000 ms and 300 seconds, the window ends at 1,300,000.
        // A call at 1,200,000 is before that point, so it logs FIRST_RUN; a call at 1,400,000 logs
        // NEW_MEDIA. The boundary is strict, so a call at exactly 1,300,000 logs NEW_MEDIA.
        boolean hitThreshold = (time + (seconds * 1000)) > System.currentTimeMillis();

        if (hitThreshold) {
            Log.v(TAG, "logOutgoingCardCreated first run");
            Event.logEvent(Category.CARD_OUTGOING, Action.CREATION, Label.FIRST_RUN);
        } else {
            Log.v(TAG, "logOutgoingCardCreated new media");
            Event.logEvent(Category.CARD_OUTGOING, Action.CREATION, Label.NEW_MEDIA);
        }
    }

    /**
     * Uses the same login-time window as logOutgoingCardCreated, but with its own seconds
     * resource. Calls after the window are labelled NEW_INTERSECTION.
     */
    public static void logFriendSuggestion() {
        long time = AppSharedPreferencesUtil.getLong("key_long_login_time", 0L);
        int seconds = PoolApplication.getContext().getResources().getInteger(R.integer.analytics_seconds_for_first_run_of_suggested_friend);
        boolean hitThreshold = (time + (seconds * 1000)) > System.currentTimeMillis();

        if (hitThreshold) {
            Log.v(TAG, "logFriendSuggestion first run");
            Event.logEvent(Category.CARD_OUTGOING, Action.SUGGEST, Label.FIRST_RUN);
        } else {
            Log.v(TAG, "logFriendSuggestion new intersection");
            Event.logEvent(Category.CARD_OUTGOING, Action.SUGGEST, Label.NEW_INTERSECTION);
        }
    }

    /**
     * For outgoing card swipes, the label carries the outcome. Send failures are split into an
     * unknown cause, no friends, and no media selected, so each failure path must call its own
     * method.
     */
    public static void logSuccessfulSwipeShareOfOutgoingCard() {
        Log.v(TAG, "logSuccessfulSwipeShareOfOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.SEND_SUCCESS);
    }

    public static void logUnsuccessfulSwipeShareOfOutgoingCardForUnknownReason() {
        Log.v(TAG, "logUnsuccessfulSwipeShareOfOutgoingCardForUnknownReason");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.SEND_FAILURE);
    }

    public static void logUnsuccessfulSwipeShareOfOutgoingCardForNoFriends() {
        Log.v(TAG, "logUnsuccessfulSwipeShareOfOutgoingCardForNoFriends");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.SEND_NO_FRIENDS_FAILURE);
    }

    public static void logUnsuccessfulSwipeShareOfOutgoingCardForNoMediaSelected() {
        Log.v(TAG, "logUnsuccessfulSwipeShareOfOutgoingCardForNoMediaSelected");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.SEND_NO_MEDIA_FAILURE);
    }

    /**
     * A successful dismiss shares the SWIPE action with sends and is told apart only by its
     * DISMISS_SUCCESS label.
     */
    public static void logSuccessfulSwipeDismissOfOutgoingCard() {
        Log.v(TAG, "logSuccessfulSwipeDismissOfOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.DISMISS_SUCCESS);
    }

    /**
     * The tap methods mirror the swipe methods, using the TAP action with the same labels, so the
     * two gestures can be counted separately.
     */
    public static void logSuccessfulTapDismissOfOutgoingCard() {
        Log.v(TAG, "logSuccessfulTapDismissOfOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.TAP, Label.DISMISS_SUCCESS);
    }

    public static void logUnsuccessfulSwipeDismissOfOutgoingCardForUnknownReason() {
        Log.v(TAG, "logUnsuccessfulSwipeDismissOfOutgoingCardForUnknownReason");
        Event.logEvent(Category.CARD_OUTGOING, Action.SWIPE, Label.DISMISS_FAILURE);
    }

    public static void logSuccessfulTapShareOfOutgoingCard() {
        Log.v(TAG, "logSuccessfulTapShareOfOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.TAP, Label.SEND_SUCCESS);
    }

    public static void logUnsuccessfulTapShareOfOutgoingCard() {
        Log.v(TAG, "logUnsuccessfulTapShareOfOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.TAP, Label.SEND_FAILURE);
    }

    /**
     * Both the outgoing and incoming edit methods use the VIA_TAP label, and only the category
     * tells them apart.
     */
    public static void logEditOutgoingCard() {
        Log.v(TAG, "logEditOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.EDIT, Label.VIA_TAP);
    }

    /**
     * Passes value unchanged as the fourth argument to Event.logEvent and also includes it in the
     * logcat line. The other three add/remove-friend methods do the same and differ only in action
     * and label.
     */
    public static void logSuggestedFriendAddedBackToCard(int value) {
        Log.v(TAG, "logSuggestedFriendAddedBackToCard [value: " + value + "]");
        Event.logEvent(Category.CARD_OUTGOING, Action.ADD_FRIEND, Label.SUGGESTED, value);
    }

    public static void logManualFriendAddedToCard(int value) {
        Log.v(TAG, "logManualFriendAddedToCard [value: " + value + "]");
        Event.logEvent(Category.CARD_OUTGOING, Action.ADD_FRIEND, Label.MANUAL, value);
    }

    public static void logSuggestedFriendRemovedFromCard(int value) {
        Log.v(TAG, "logSuggestedFriendRemovedFromCard [value: " + value + "]");
        Event.logEvent(Category.CARD_OUTGOING, Action.REMOVE_FRIEND, Label.SUGGESTED, value);
    }

    public static void logManualFriendRemovedFromCard(int value) {
        Log.v(TAG, "logManualFriendRemovedFromCard [value: " + value + "]");
        Event.logEvent(Category.CARD_OUTGOING, Action.REMOVE_FRIEND, Label.MANUAL, value);
    }

    /**
     * The four photo selection methods for outgoing cards pair a select or deselect action with
     * ON_CARD or IN_VIEWER, depending on where the change was made.
     */
    public static void logPhotoSelectedOnOutgoingCard() {
        Log.v(TAG, "logPhotoSelectedOnOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.PHOTO_SELECT, Label.ON_CARD);
    }

    public static void logPhotoSelectedForOutgoingCardInViewer() {
        Log.v(TAG, "logPhotoSelectedForOutgoingCardInViewer");
        Event.logEvent(Category.CARD_OUTGOING, Action.PHOTO_SELECT, Label.IN_VIEWER);
    }

    public static void logPhotoDeselectedOnOutgoingCard() {
        Log.v(TAG, "logPhotoDeselectedOnOutgoingCard");
        Event.logEvent(Category.CARD_OUTGOING, Action.PHOTO_DESELECT, Label.ON_CARD);
    }

    public static void logPhotoDeselectedForOutgoingCardInViewer() {
        Log.v(TAG, "logPhotoDeselectedForOutgoingCardInViewer");
        Event.logEvent(Category.CARD_OUTGOING, Action.PHOTO_DESELECT, Label.IN_VIEWER);
    }

    // incoming card analytics
    public static void logIncomingCardSaved() {
        Log.v(TAG, "logIncomingCardSaved");
        Event.logEvent(Category.CARD_INCOMING, Action.SAVE, Label.INCOMING_SAVE);
    }

    public static void logIncomingCardDismiss() {
        Log.v(TAG, "logIncomingCardDismiss");
        Event.logEvent(Category.CARD_INCOMING, Action.DISMISS, Label.INCOMING_DISMISS);
    }

    /**
     * Uses the same UNDO_DISMISS action and VIA_NOTIFICATION label as the outgoing version; only
     * the category differs.
     */
    public static void logUndoDismissOfIncomingCardViaPopUpDialog() {
        Log.v(TAG, "logUndoDismissOfIncomingCardViaPopUpDialog");
        Event.logEvent(Category.CARD_INCOMING, Action.UNDO_DISMISS, Label.VIA_NOTIFICATION);
    }

    /**
     * Applies the same strict login-time window as logOutgoingCardCreated, read from the
     * incoming-card seconds resource. Later calls are labelled NEW_ARRIVAL.
     */
    public static void logIncomingCardCreated() {
        long time = AppSharedPreferencesUtil.getLong("key_long_login_time", 0L);
        int seconds = PoolApplication.getContext().getResources().getInteger(R.integer.analytics_seconds_for_first_run_of_created_incoming_card);
        boolean hitThreshold = (time + (seconds * 1000)) > System.currentTimeMillis();

        if (hitThreshold) {
            Log.v(TAG, "logIncomingCardCreated first run");
            Event.logEvent(Category.CARD_INCOMING, Action.CREATION, Label.FIRST_RUN);
        } else {
            Log.v(TAG, "logIncomingCardCreated new arrival");
            Event.logEvent(Category.CARD_INCOMING, Action.CREATION, Label.NEW_ARRIVAL);
        }
    }

    public static void logSuccessfulSwipeSaveOfIncomingCard() {
        Log.v(TAG, "logSuccessfulSwipeSaveOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.SWIPE, Label.SAVE_SUCCESS);
    }

    public static void logUnsuccessfulSwipeSaveOfIncomingCardForUnknownReason() {
        Log.v(TAG, "logUnsuccessfulSwipeSaveOfIncomingCardForUnknownReason");
        Event.logEvent(Category.CARD_INCOMING, Action.SWIPE, Label.SAVE_FAILURE);
    }

    /**
     * Unlike outgoing swipes, incoming swipes have no no-friends failure label; the only specific
     * save failure is when no media is selected.
     */
    public static void logUnsuccessfulSwipeSaveOfIncomingCardForNoMediaSelected() {
        Log.v(TAG, "logUnsuccessfulSwipeSaveOfIncomingCardForNoMediaSelected");
        Event.logEvent(Category.CARD_INCOMING, Action.SWIPE, Label.SAVE_NO_MEDIA_FAILURE);
    }

    public static void logSuccessfulSwipeDismissOfIncomingCard() {
        Log.v(TAG, "logSuccessfulSwipeDismissOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.SWIPE, Label.DISMISS_SUCCESS);
    }

    public static void logUnsuccessfulSwipeDismissOfIncomingCardForUnknownReason() {
        Log.v(TAG, "logUnsuccessfulSwipeDismissOfIncomingCardForUnknownReason");
        Event.logEvent(Category.CARD_INCOMING, Action.SWIPE, Label.DISMISS_FAILURE);
    }

    /**
     * The tap save and dismiss methods use the same labels as the swipe versions above, with the
     * TAP action.
     */
    public static void logSuccessfulTapSaveOfIncomingCard() {
        Log.v(TAG, "logSuccessfulTapSaveOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.TAP, Label.SAVE_SUCCESS);
    }

    public static void logUnsuccessfulTapSaveOfIncomingCard() {
        Log.v(TAG, "logUnsuccessfulTapSaveOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.TAP, Label.SAVE_FAILURE);
    }

    public static void logSuccessfulTapDismissOfIncomingCard() {
        Log.v(TAG, "logSuccessfulTapDismissOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.TAP, Label.DISMISS_SUCCESS);
    }

    public static void logUnsuccessfulTapDismissOfIncomingCard() {
        Log.v(TAG, "logUnsuccessfulTapDismissOfIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.TAP, Label.DISMISS_FAILURE);
    }

    public static void logEditIncomingCard() {
        Log.v(TAG, "logEditIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.EDIT, Label.VIA_TAP);
    }

    public static void logPhotoSelectedOnIncomingCard() {
        Log.v(TAG, "logPhotoSelectedOnIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.PHOTO_SELECT, Label.ON_CARD);
    }

    public static void logPhotoSelectedForIncomingCardInViewer() {
        Log.v(TAG, "logPhotoSelectedForIncomingCardInViewer");
        Event.logEvent(Category.CARD_INCOMING, Action.PHOTO_SELECT, Label.IN_VIEWER);
    }

    public static void logPhotoDeselectedOnIncomingCard() {
        Log.v(TAG, "logPhotoDeselectedOnIncomingCard");
        Event.logEvent(Category.CARD_INCOMING, Action.PHOTO_DESELECT, Label.ON_CARD);
    }

    public static void logPhotoDeselectedForIncomingCardInViewer() {
        Log.v(TAG, "logPhotoDeselectedForIncomingCardInViewer");
        Event.logEvent(Category.CARD_INCOMING, Action.PHOTO_DESELECT, Label.IN_VIEWER);
    }

    // local media
    public static void logLocalMediaPhotosShared(int value) {
        Log.v(TAG, "logLocalMediaPhotosShared");
        Event.logEvent(Category.LOCAL_MEDIA, Action.PHOTO_SEND, Label.IN_CARD_SEND, value);
    }

    /**
     * The full and subset batch methods share BATCH_SEND and differ only in the label. The caller
     * decides whether all of the card's media went out.
     */
    public static void logAllLocalMediaShared() {
        Log.v(TAG, "logAllLocalMediaShared");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_SEND, Label.CARD_FULL_BATCH);
    }

    public static void logPartialLocalMediaShared() {
        Log.v(TAG, "logPartialLocalMediaShared");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_SEND, Label.CARD_SUBSET_BATCH);
    }

    /**
     * Exactly one tier method should be called per batch, chosen by the caller. For example, a
     * batch of 7 items falls in the 6 to 15 range, so logLocalMediaSharedBatch6to15 is the
     * matching call.
     */
    public static void logLocalMediaSharedBatch1() {
        Log.v(TAG, "logLocalMediaSharedBatch1");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_TIER_SEND, Label.ITEM_TIER_1);
    }

    public static void logLocalMediaSharedBatch2to5() {
        Log.v(TAG, "logLocalMediaSharedBatch2to5");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_TIER_SEND, Label.ITEM_TIER_2_TO_5);
    }

    public static void logLocalMediaSharedBatch6to15() {
        Log.v(TAG, "logLocalMediaSharedBatch6to15");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_TIER_SEND, Label.ITEM_TIER_6_TO_15);
    }

    public static void logLocalMediaSharedBatch16plus() {
        Log.v(TAG, "logLocalMediaSharedBatch16plus");
        Event.logEvent(Category.LOCAL_MEDIA, Action.BATCH_TIER_SEND, Label.ITEM_TIER_16_PLUS);
    }

    /**
     * The two view methods record how a photo was reached, by swiping in the viewer or by tapping
     * the card; both use the PHOTO_VIEW action.
     */
    public static void logLocalMediaViewedByViewerSwipe() {
        Log.v(TAG, "logLocalMediaViewedByViewerSwipe");
        Event.logEvent(Category.LOCAL_MEDIA, Action.PHOTO_VIEW, Label.BY_VIEWER_SWIPE);
    }

    public static void logLocalMediaViewedByCardClick() {
        Log.v(TAG, "logLocalMediaViewedByCardClick");
        Event.logEvent(Category.LOCAL_MEDIA, Action.PHOTO_VIEW, Label.BY_CARD_TAP);
    }

    // cloud media
    public static void logCloudMediaPhotosShared(int value) {
        Log.v(TAG, "logCloudMediaPhotosShared");
        Event.logEvent(Category.CLOUD_MEDIA, Action.PHOTO_SAVE, Label.IN_CARD_SAVE, value);
    }

    public static void logAllCloudMediaShared() {
        Log.v(TAG, "logAllCloudMediaShared");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_SAVE, Label.CARD_FULL_BATCH);
    }

    public static void logPartialCloudMediaShared() {
        Log.v(TAG, "logPartialCloudMediaShared");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_SAVE, Label.CARD_SUBSET_BATCH);
    }

    /**
     * As with local media, the caller chooses the tier. For example, a single saved item matches
     * logCloudMediaSharedBatch1, and 20 items match logCloudMediaSharedBatch16plus.
     */
    public static void logCloudMediaSharedBatch1() {
        Log.v(TAG, "logCloudMediaSharedBatch1");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_TIER_SAVE, Label.ITEM_TIER_1);
    }

    public static void logCloudMediaSharedBatch2to5() {
        Log.v(TAG, "logCloudMediaSharedBatch2to5");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_TIER_SAVE, Label.ITEM_TIER_2_TO_5);
    }

    public static void logCloudMediaSharedBatch6to15() {
        Log.v(TAG, "logCloudMediaSharedBatch6to15");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_TIER_SAVE, Label.ITEM_TIER_6_TO_15);
    }

    public static void logCloudMediaSharedBatch16plus() {
        Log.v(TAG, "logCloudMediaSharedBatch16plus");
        Event.logEvent(Category.CLOUD_MEDIA, Action.BATCH_TIER_SAVE, Label.ITEM_TIER_16_PLUS);
    }

    /**
     * Same view-source labels as the local-media view methods; only the category differs.
     */
    public static void logCloudMediaViewedByViewerSwipe() {
        Log.v(TAG, "logCloudMediaViewedByViewerSwipe");
        Event.logEvent(Category.CLOUD_MEDIA, Action.PHOTO_VIEW, Label.BY_VIEWER_SWIPE);
    }

    public static void logCloudMediaViewedByCardClick() {
        Log.v(TAG, "logCloudMediaViewedByCardClick");
        Event.logEvent(Category.CLOUD_MEDIA, Action.PHOTO_VIEW, Label.BY_CARD_TAP);
    }
}
