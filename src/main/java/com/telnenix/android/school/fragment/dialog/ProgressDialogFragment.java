/*
 * Builds a progress dialog from a CustomDialog that a touch outside cannot close, using the title
 * and message that subclasses return from getTitle and getMessage. A cancel reaches the
 * no-argument onCancel hook only while the fragment is cancelable.
 */
package com.telnenix.android.school.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telnenix.android.school.widget.CustomDialog;

public class ProgressDialogFragment extends SchoolDialogFragment {

	/**
	 * Subclasses override this to react to a user cancel. It does nothing by default.
	 */
	protected void onCancel() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A fragment made non-cancelable never reaches the hook, even if the dialog still reports
		// a cancel.
		if (isCancelable()) {
			onCancel();
		}
	}
	
	protected String getTitle() {
		return null;
	}
	
	protected String getMessage() {
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomDialog dialog = new CustomDialog(getBaseActivity());
		Dialog realDialog = dialog.getDialog();
		realDialog.setCanceledOnTouchOutside(false);
		if (isCancelable()) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialogFragment.this.onCancel();
				}
			});
		}
		String title = getTitle();
		String message = getMessage();
		// A null title or message leaves whatever CustomDialog shows by default.
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setProgressMessage(message);
		}
		return realDialog;
	}

}
