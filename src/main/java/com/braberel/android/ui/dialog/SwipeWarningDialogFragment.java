/*
 * Confirms a swipe or tap action on a card before it takes effect. It covers four cases: saving or
 * dismissing an incoming card, and sharing or dismissing an outgoing one. Each static factory
 * packs the cluster, media, friend data and action direction into the arguments. onCreateDialog
 * uses the cluster's share direction together with that action direction to pick the texts and
 * write a shared-preference flag for the case shown. A positive click replays the matching action
 * through the host's Interaction, and a negative click calls onRevertAction.
 */
package com.braberel.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.ui.fragment.AbstractCardInteractionFragment;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SwipeWarningDialogFragment extends DebugDialogFragment
		implements DialogInterface.OnClickListener {
	/**
	 * Adds onRevertAction to the card callbacks inherited from
	 * AbstractCardInteractionFragment.Interaction. The positive path calls those inherited
	 * methods.
	 */
	public interface Interaction extends AbstractCardInteractionFragment.Interaction {
		public abstract void onRevertAction(Cluster cluster);
	}

	/**
	 * Only the share and save factories write this id list, so only the two positive branches of
	 * onPositiveClicked read it.
	 */
	private static final String EXTRA_SERIALIZABLE_ARRAY_LIST_HIDDEN_MEDIA = "extra_array_list_hidden_media";
	private static final String EXTRA_INT_ACTION_DIRECTION = "extra_int_action_direction";
	private static final String EXTRA_INT_ACTION_TYPE = "extra_int_action_type";
	private static final String EXTRA_PARCELABLE_FRIEND = "extra_parcelable_friend";
	private static final String EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS = "extra_array_list_cluster_friends";
	private static final String EXTRA_PARCELABLE_CLUSTER = "extra_parcelable_cluster";
	private static final String EXTRA_PARCELABLE_ARRAY_LIST_MEDIA = "extra_array_list_media";
	/**
	 * Stored under EXTRA_INT_ACTION_DIRECTION. Together with the cluster's share direction it
	 * selects one of four branches, in both getDialogFields and onPositiveClicked.
	 */
	public static final int ACTION_DIRECTION_NEGATIVE = 0;
	public static final int ACTION_DIRECTION_POSITIVE = 1;

	/**
	 * The fragment instance is retained across activity recreation and is non-cancelable. Back
	 * presses and outside taps cannot close it, so the user must pick a button.
	 */
	private static DialogFragment newInstance(Bundle bundle) {
		SwipeWarningDialogFragment dialogFragment = new SwipeWarningDialogFragment();
		dialogFragment.setArguments(bundle);
		dialogFragment.setRetainInstance(true);
		dialogFragment.setCancelable(false);
		return dialogFragment;
	}

	public static DialogFragment newInstanceForShareOutgoingCard(Cluster cluster,
			List<Media> mediaList, List<ClusterFriend> selectedFriends,
			List<Long> mediaStillBeingUploadedIds, int interactionType) {
		// A null id list is replaced with an empty one, so the stored list, and the value later
		// passed to onShareOutgoingCard, is never null.
		if (mediaStillBeingUploadedIds == null) {
			mediaStillBeingUploadedIds = new ArrayList<Long>();
		}
		Bundle bundle = new Bundle();

		bundle.putInt(EXTRA_INT_ACTION_DIRECTION, ACTION_DIRECTION_POSITIVE);
		bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
		// Copied into ArrayList because the Bundle takes only that type. mediaList and
		// selectedFriends must be non-null, or the ArrayList constructor throws
		// NullPointerException.
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA, new ArrayList<Media>(
				mediaList));
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS,
				new ArrayList<ClusterFriend>(selectedFriends));
		bundle.putSerializable(EXTRA_SERIALIZABLE_ARRAY_LIST_HIDDEN_MEDIA,
				new ArrayList<Long>(mediaStillBeingUploadedIds));
		bundle.putInt(EXTRA_INT_ACTION_TYPE, interactionType);

		return newInstance(bundle);
	}

	/**
	 * The dismiss factories store no hidden-media list, because the dismiss callbacks in
	 * onPositiveClicked take none.
	 */
	public static DialogFragment newInstanceForDismissOutgoingCard(Cluster cluster,
			List<Media> mediaList, List<ClusterFriend> selectedFriends, int interactionType) {
		Bundle bundle = new Bundle();

		bundle.putInt(EXTRA_INT_ACTION_DIRECTION, ACTION_DIRECTION_NEGATIVE);
		bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA, new ArrayList<Media>(
				mediaList));
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS,
				new ArrayList<ClusterFriend>(selectedFriends));
		bundle.putInt(EXTRA_INT_ACTION_TYPE, interactionType);

		return newInstance(bundle);
	}

	public static DialogFragment newInstanceForSaveIncomingCard(Cluster cluster,
			List<Media> mediaList, Friend friend, List<Long> mediaStillBeingUploadedIds,
			int interactionType) {
		// Handles a null id list the same way as the outgoing share factory. This factory stores a
		// single Friend instead of a selected-friends list.
		if (mediaStillBeingUploadedIds == null) {
			mediaStillBeingUploadedIds = new ArrayList<Long>();
		}

		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_INT_ACTION_DIRECTION, ACTION_DIRECTION_POSITIVE);
		bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA, new ArrayList<Media>(
				mediaList));
		bundle.putParcelable(EXTRA_PARCELABLE_FRIEND, friend);
		bundle.putSerializable(EXTRA_SERIALIZABLE_ARRAY_LIST_HIDDEN_MEDIA,
				new ArrayList<Long>(mediaStillBeingUploadedIds));
		bundle.putInt(EXTRA_INT_ACTION_TYPE, interactionType);

		return newInstance(bundle);
	}

	public static DialogFragment newInstanceForDismissIncomingCard(Cluster cluster,
			List<Media> mediaList, Friend friend, int interactionType) {
		Bundle bundle = new Bundle();

		bundle.putInt(EXTRA_INT_ACTION_DIRECTION, ACTION_DIRECTION_NEGATIVE);
		bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
		bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA, new ArrayList<Media>(
				mediaList));
		bundle.putParcelable(EXTRA_PARCELABLE_FRIEND, friend);
		bundle.putInt(EXTRA_INT_ACTION_TYPE, interactionType);

		return newInstance(bundle);
	}

	/**
	 * Set in onAttach and cleared in onDetach. Both click handlers do nothing while it is null.
	 */
	private Interaction interaction;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement Interaction fails at attach time with a
			// ClassCastException that names the activity.
			interaction = (Interaction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Interaction");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		interaction = null;
	}

	@Override
	public Dialog onCreateDialog(final Bundle arguments) {
		// Every input comes from the fragment arguments set by the factories, so a rebuilt dialog
		// shows the same texts.
		Cluster cluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
		ShareDirection shareDirection = cluster.getShareDirection(ShareDirection.OUTGOING);
		int interactionType = getArguments().getInt(EXTRA_INT_ACTION_TYPE);
		int actionDirection = getArguments().getInt(EXTRA_INT_ACTION_DIRECTION);
		// Only the outgoing factories store this list, so it is null for incoming cards. Only the
		// outgoing-share branch uses it.
		List<Friend> selectedFriends = getArguments().getParcelableArrayList(
				EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS);

		DialogFields dialogFields = getDialogFields(shareDirection, interactionType,
				actionDirection, selectedFriends);

		// Fall back to empty fields when no combination matched.
		if (dialogFields == null) {
			dialogFields = new DialogFields();
			dialogFields.title = "";
			dialogFields.message = "";
			dialogFields.negativeButton = "";
			dialogFields.positiveButton = "";
		}

		return new AlertDialog.Builder(getActivity()).setTitle(dialogFields.title)
				.setMessage(dialogFields.message)
				.setNegativeButton(dialogFields.negativeButton, this)
				.setPositiveButton(dialogFields.positiveButton, this).create();
	}

	/**
	 * Picks the texts from the share direction and the action direction. For example, INCOMING
	 * with ACTION_DIRECTION_NEGATIVE (0) gives the dismissed-receiving texts and writes
	 * key_boolean_swipe_warning_negative_receive_shown as true. If the direction is neither
	 * INCOMING nor OUTGOING, or the action direction is neither 0 nor 1, nothing is written and
	 * null is returned.
	 */
	private DialogFields getDialogFields(ShareDirection shareDirection, int interactionType,
			int actionDirection, List<Friend> selectedFriends) {
		DialogFields dialogFields = null;
		if (shareDirection.equals(ShareDirection.INCOMING) && actionDirection == ACTION_DIRECTION_NEGATIVE) {
			dialogFields = getDialogFieldsForDismissedReceiving(interactionType);
			AppSharedPreferencesUtil.putBoolean(
					"key_boolean_swipe_warning_negative_receive_shown", true);
		} else if (shareDirection.equals(ShareDirection.INCOMING) && actionDirection == ACTION_DIRECTION_POSITIVE) {
			dialogFields = getDialogFieldsForSavedReceiving(interactionType);
			AppSharedPreferencesUtil.putBoolean(
					"key_boolean_swipe_warning_positive_receive_shown", true);
		} else if (shareDirection.equals(ShareDirection.OUTGOING) && actionDirection == ACTION_DIRECTION_NEGATIVE) {
			dialogFields = getDialogFieldsForDismissedSending(interactionType);
			AppSharedPreferencesUtil.putBoolean(
					"key_boolean_swipe_warning_negative_share_shown", true);
		} else if (shareDirection.equals(ShareDirection.OUTGOING) && actionDirection == ACTION_DIRECTION_POSITIVE) {
			dialogFields = getDialogFieldsForSharedSending(interactionType, selectedFriends);
			AppSharedPreferencesUtil.putBoolean(
					"key_boolean_swipe_warning_positive_share_shown", true);
		}
		return dialogFields;
	}

	/**
	 * Plain holder for the title, message and button texts handed to AlertDialog.Builder.
	 */
	private class DialogFields {
		String title;
		String message;
		String negativeButton;
		String positiveButton;
	}

	/**
	 * Each text builder has the same shape: a fixed title and fixed buttons, with the message
	 * chosen by interaction type. ACTION_TYPE_SWIPE gets the swipe wording, and every other value
	 * falls back to the tap wording.
	 */
	private DialogFields getDialogFieldsForDismissedReceiving(int interactionType) {
		DialogFields dialogFields = new DialogFields();

		dialogFields.title = getString(R.string.swipe_warning_dismiss_title_receiving);

		switch (interactionType) {
			case ClusterActionHelper.ACTION_TYPE_SWIPE:
				dialogFields.message = getString(R.string.swipe_warning_dismiss_swipe_receiving);
				break;
			default:
				dialogFields.message = getString(R.string.swipe_warning_dismiss_tap_receiving);
				break;
		}

		dialogFields.negativeButton = getString(R.string.swipe_warning_dismiss_negative_button_receiving);
		dialogFields.positiveButton = getString(R.string.swipe_warning_dismiss_positive_button_receiving);

		return dialogFields;
	}

	private DialogFields getDialogFieldsForSavedReceiving(int interactionType) {
		DialogFields dialogFields = new DialogFields();

		dialogFields.title = getString(R.string.swipe_warning_save_title_receiving);

		switch (interactionType) {
			case ClusterActionHelper.ACTION_TYPE_SWIPE:
				dialogFields.message = getString(R.string.swipe_warning_save_swipe_receiving);
				break;
			default:
				dialogFields.message = getString(R.string.swipe_warning_save_tap_receiving);
				break;
		}
		dialogFields.negativeButton = getString(R.string.swipe_warning_save_negative_button_receiving);
		dialogFields.positiveButton = getString(R.string.swipe_warning_save_positive_button_receiving);

		return dialogFields;
	}

	private DialogFields getDialogFieldsForDismissedSending(int interactionType) {
		DialogFields dialogFields = new DialogFields();

		dialogFields.title = getString(R.string.swipe_warning_dismiss_title_sending);

		switch (interactionType) {
			case ClusterActionHelper.ACTION_TYPE_SWIPE:
				dialogFields.message = getString(R.string.swipe_warning_dismiss_swipe_sending);
				break;
			default:
				dialogFields.message = getString(R.string.swipe_warning_dismiss_tap_sending);
				break;
		}
		dialogFields.negativeButton = getString(R.string.swipe_warning_dismiss_negative_button_sending);
		dialogFields.positiveButton = getString(R.string.swipe_warning_dismiss_positive_button_sending);

		return dialogFields;
	}

	private DialogFields getDialogFieldsForSharedSending(int interactionType,
			List<Friend> selectedFriends) {
		DialogFields dialogFields = new DialogFields();

		dialogFields.title = getString(R.string.swipe_warning_share_title_sending);

		// This case is the only one that formats a value into the message: the first names of the
		// selected friends, in both the swipe and the tap wording.
		String frindListString = StringUtil.getFirstNameStringFromFriendList(selectedFriends);
		switch (interactionType) {
			case ClusterActionHelper.ACTION_TYPE_SWIPE:
				dialogFields.message = getString(R.string.swipe_warning_share_swipe_sending,
						frindListString);
				break;
			default:
				dialogFields.message = getString(R.string.swipe_warning_share_tap_sending,
						frindListString);
				break;
		}
		dialogFields.negativeButton = getString(R.string.swipe_warning_share_negative_button_sending);
		dialogFields.positiveButton = getString(R.string.swipe_warning_share_positive_button_sending);

		return dialogFields;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Other button ids are ignored, and AlertDialog dismisses itself after either click.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				onPositiveClicked();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				onNegativeClicked();
				break;
		}
	}

	/**
	 * Follows the same four branches as getDialogFields. It re-reads the arguments and calls the
	 * host method for the confirmed action with the same data the factory stored, so the action
	 * runs only after the user agrees.
	 */
	private void onPositiveClicked() {
		if (interaction != null) {
			Cluster cluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
			ShareDirection shareDirection = cluster.getShareDirection(ShareDirection.OUTGOING);
			int interactionType = getArguments().getInt(EXTRA_INT_ACTION_TYPE);
			int actionDirection = getArguments().getInt(EXTRA_INT_ACTION_DIRECTION);
			List<Media> mediaList = getArguments().getParcelableArrayList(
					EXTRA_PARCELABLE_ARRAY_LIST_MEDIA);

			if (shareDirection.equals(ShareDirection.INCOMING) && actionDirection == ACTION_DIRECTION_NEGATIVE) {
				// Only the incoming factories store a Friend, which matches these two branches.
				Friend friend = getArguments().getParcelable(EXTRA_PARCELABLE_FRIEND);
				interaction.onDismissIncomingCard(cluster, mediaList, friend, interactionType);
			} else if (shareDirection.equals(ShareDirection.INCOMING) && actionDirection == ACTION_DIRECTION_POSITIVE) {
				Friend friend = getArguments().getParcelable(EXTRA_PARCELABLE_FRIEND);
				@SuppressWarnings("unchecked")
				List<Long> mediaStillBeingUploadedIds = (List<Long>) getArguments().getSerializable(
						EXTRA_SERIALIZABLE_ARRAY_LIST_HIDDEN_MEDIA);
				interaction.onSaveIncomingCard(cluster, mediaList, friend,
						mediaStillBeingUploadedIds, interactionType);
			} else if (shareDirection.equals(ShareDirection.OUTGOING) && actionDirection == ACTION_DIRECTION_NEGATIVE) {
				List<ClusterFriend> selectedFriends = getArguments().getParcelableArrayList(
						EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS);
				interaction.onDismissOutgoingCard(cluster, mediaList, selectedFriends,
						interactionType);
			} else if (shareDirection.equals(ShareDirection.OUTGOING) && actionDirection == ACTION_DIRECTION_POSITIVE) {
				List<ClusterFriend> selectedFriends = getArguments().getParcelableArrayList(
						EXTRA_PARCELABLE_ARRAY_LIST_CLUSTER_FRIENDS);
				@SuppressWarnings("unchecked")
				List<Long> mediaStillBeingUploadedIds = (List<Long>) getArguments().getSerializable(
						EXTRA_SERIALIZABLE_ARRAY_LIST_HIDDEN_MEDIA);

				interaction.onShareOutgoingCard(cluster, mediaList, selectedFriends,
						mediaStillBeingUploadedIds, interactionType);
			}
		}
	}

	private void onNegativeClicked() {
		if (interaction != null) {
			// Declining passes just the cluster to onRevertAction; the media, friend and type
			// arguments are not used on this path.
			Cluster cluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
			interaction.onRevertAction(cluster);
		}
	}
}
