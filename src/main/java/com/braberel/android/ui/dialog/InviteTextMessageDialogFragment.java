/*
 * Asks the user to confirm SMS invites to a list of friends carried in the fragment arguments. The
 * positive button builds an SMS intent through IntentUtil, marks each friend who is neither
 * invited nor a pool user as invited in the friends content provider, logs analytics and starts
 * the intent. The negative button only logs a decline. Both the fragment and the dialog are
 * non-cancelable, so the user has to press one of the two buttons.
 */
package com.braberel.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.IntentUtil;
import com.braberel.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteTextMessageDialogFragment extends DebugDialogFragment implements
		DialogInterface.OnClickListener {

	private static final String EXTRA_PARCELABLE_FRIEND_LIST = "com.braberel.android.ui.invite_friends.extra.FRIEND_LIST";

	public static InviteTextMessageDialogFragment newInstance(ArrayList<Friend> selectedFriendList) {
		InviteTextMessageDialogFragment dialogFragment = new InviteTextMessageDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_FRIEND_LIST, selectedFriendList);
		dialogFragment.setArguments(bundle);
		dialogFragment.setCancelable(false);
		return dialogFragment;
	}

	/**
	 * Hides the inherited public TAG field; the logger below uses this static one.
	 */
	private static final String TAG = InviteTextMessageDialogFragment.class.getSimpleName();
	private final AppLogger logger = new AppLogger(TAG);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		logger.debug("onCreateDialog() called");
		List<Friend> friendList = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_FRIEND_LIST);
		// The list size picks the plural form, so in English one friend selects the singular text
		// and three select the plural. The first-name string from StringUtil is the format
		// argument.
		String message = getResources().getQuantityString(R.plurals.dialog_fragment_invite_share_message,
				friendList.size(), StringUtil.getFirstNameStringFromFriendList(friendList));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_fragment_invite_share_title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_fragment_invite_share_positive_button, this)
				.setNegativeButton(R.string.dialog_fragment_invite_share_negative_button, this)
				.setCancelable(false).create();
	}

	private void handlePositiveButton() {
		List<Friend> friendList = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_FRIEND_LIST);
		if (friendList == null) {
			logger.warning("handlePositiveButton friendList == null");
		} else {
			Intent intent = IntentUtil.newIntentForSmsInvite(friendList, getResources());
			// A null intent means nothing is sent and no friend is marked. Rows are updated before
			// startActivity hands control to the SMS activity.
			if (intent != null) {
				updateSharedToFriends(friendList);
				startActivity(intent);
			}
		}
	}

	private void handleNegativeButton() {
		List<Friend> friendList = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_FRIEND_LIST);
		if (friendList == null) {
			logger.warning("handleNegativeButton friendList == null");
		} else {
			AnalyticsUtil.logDeclinePromptToInviteFriends();
		}
	}

	private void updateSharedToFriends(List<Friend> friendList) {
		// The accept event is logged once per click. The per-friend event is logged only for
		// friends who pass the check below and are then marked invited.
		AnalyticsUtil.logAcceptPromptToInviteFriends();
		for (Friend friend : friendList) {
			if (!friend.isInvited() && !friend.isPoolUser()) {
				AnalyticsUtil.logInvitedFriendFirstTimeByCardShareManual();
				setFriendAsInvited(friend.getId());
			}
		}
	}

	private void setFriendAsInvited(long friendId) {
		// With no attached activity there is no ContentResolver to use, so the update is skipped
		// without notice.
		if (getActivity() != null) {
			ContentValues values = new ContentValues();
			values.put("invited", "1");

			// The id is bound as a selection argument, so only the row whose _id equals friendId
			// gets invited set to 1.
			String accountSelection = "_id = ?";
			String[] accountValues = { String.valueOf(friendId) };
			getActivity().getContentResolver().update(AccountProvider.URI_FRIENDS, values,
					accountSelection, accountValues);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only these two buttons are set on the dialog, and AlertDialog dismisses itself after
		// either one is pressed.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				handlePositiveButton();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				handleNegativeButton();
				break;
		}
	}
}
