/*
 * Builds a loading dialog from the round-loading layout, styled with the Dialog theme. The nested
 * Builder holds the context and creates the dialog without showing it. Touching outside the dialog
 * does not close it. The two create variants differ only in whether a message is written into the
 * layout's tvMsg text view.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

public class CustomerRoundLoadingDialog extends Dialog {


	public CustomerRoundLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomerRoundLoadingDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter returns this builder so calls chain, and each create call builds a new dialog
	 * instance.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		
		public Builder(Context context) {
			// The context resolves string resources, supplies the layout inflater and becomes the
			// dialog's context.
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			// Resolves the resource through the context's getText and stores the result as a
			// String.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomerRoundLoadingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomerRoundLoadingDialog dialog = new CustomerRoundLoadingDialog(context, R.style.Dialog);
			// Touches outside the window do not dismiss the dialog, so the caller has to dismiss
			// it when loading ends.
			dialog.setCanceledOnTouchOutside(false);
			
			// Inflated with no parent, so the root's XML layout params are not applied; explicit
			// params are supplied when the view is added.
			View layout = inflater.inflate(R.layout.customer_dialog_layout_round_loading, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(layout);
			return dialog;
		}
		
		public CustomerRoundLoadingDialog create(String msg) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomerRoundLoadingDialog dialog = new CustomerRoundLoadingDialog(context, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			
			View layout = inflater.inflate(R.layout.customer_dialog_layout_round_loading, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The layout must contain a TextView with id tvMsg, and its text is replaced by msg
			// before the dialog is returned.
			TextView tvMsg = (TextView)layout.findViewById(R.id.tvMsg);
			tvMsg.setText(msg);
			
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
