package com.braberel.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braberel.android.PoolError;
import com.braberel.android.R;
import com.braberel.android.services.intent_service.BugReportIntentService;

/**
 * Takes the user's description of a problem and sends it as a bug report. The host hears of the
 * report's progress through BugReportBroadcastReceiver.
 */
public class BugReportDialogFragment extends DebugDialogFragment implements DialogInterface.OnClickListener {

	private EditText mEditText;

	public static BugReportDialogFragment newInstance() {
		return new BugReportDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_bug_report, null);
		mEditText = (EditText) view.findViewById(R.id.edit_text_bug_report);

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.dialog_fragment_bug_report_title)
				.setPositiveButton(R.string.dialog_fragment_bug_report_positive_button, this)
				.setNegativeButton(R.string.dialog_fragment_bug_report_negative_button, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String description = mEditText.getText().toString();
			PoolError poolError = new PoolError(description, PoolError.Error.USER_REPORTED_FROM_BUG_REPORT_TOOL);
			BugReportIntentService.startActionBugReport(getActivity(), poolError);
		}
	}
}
