/*
 * Wraps the project's custom dialog builders in one-call helpers that configure, create and
 * immediately show a dialog. Text dialogs copy the builder's entered message into a caller's
 * TextView when the confirm-labelled button is clicked. List dialogs hand that TextView to the
 * builder's adapter, and command dialogs pass a list and an id together with an item-click
 * callback. The loading helpers return the shown dialog so the caller can dismiss it later. The
 * class keeps no fields, so one instance can serve any number of dialogs.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DialogManager {
	
	public void showTextDialog(final TextView tvSource,Context context,
			String title,String subTitle,CustomerTextDialog.Builder.OnClickAfter onClickAfter){
		// Defaults isEdit to true.
		showTextDialog(tvSource,context, title, subTitle,true,onClickAfter);
	}
	
	public void showTextDialog(final TextView tvSource,Context context,
			String title,String subTitle,boolean isEdit , CustomerTextDialog.Builder.OnClickAfter onClickAfter){
		final CustomerTextDialog.Builder customBuilder = new CustomerTextDialog.Builder(
				context,onClickAfter);
		// The negative button carries the confirm label and does the write-back, while the
		// positive button carries the cancel label and only dismisses.
		customBuilder.setTitle(title)
					 .setSubTitle(subTitle)
					 .setIsEdit(isEdit)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The message is read at click time, so it holds whatever the
								// builder collected by then; an empty message leaves the TextView
								// unchanged.
								if(customBuilder.message.length()>0){
									tvSource.setText(customBuilder.message);
								}
								dialog.dismiss();
							}
						}).setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		CustomerTextDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * Shows the round loading dialog with the layout's own text; the returned dialog stays open
	 * until the caller dismisses it.
	 */
	public CustomerRoundLoadingDialog showLoadingRoundDialog(Context context){
		CustomerRoundLoadingDialog.Builder customBuilder = new CustomerRoundLoadingDialog.Builder(context);
		CustomerRoundLoadingDialog dialog = customBuilder.create();
		dialog.show();
		return dialog;
	}
	
	public CustomerRoundLoadingDialog showLoadingRoundDialog(Context context,String msg){
		CustomerRoundLoadingDialog.Builder customBuilder = new CustomerRoundLoadingDialog.Builder(context);
		// Same as the overload above, except that msg replaces the text of the layout's tvMsg
		// view.
		CustomerRoundLoadingDialog dialog = customBuilder.create(msg);
		dialog.show();
		return dialog;
	}
	
	public CustomerLoadingDialog showLoadingDialog(Context context,String msg){
		CustomerLoadingDialog.Builder customBuilder = new CustomerLoadingDialog.Builder(context);
		// The plain loading builder receives msg as its title.
		customBuilder.setTitle(msg);
		CustomerLoadingDialog dialog = customBuilder.create();
		dialog.show();
		return dialog;
	}
	
	public void showTextDialog(final TextView tvSource,Context context,
			String title,String subTitle){
		// The null callback matches only the five-argument OnClickAfter overload, which in turn
		// sets isEdit to true.
		showTextDialog(tvSource,context, title, subTitle,null);
	}
	
	public void showListDialog(final TextView tvSource,Context context,
			String title,List<HashMap> list){
		// Delegates with a null item-click callback.
		showListDialog(tvSource,context, title, list,null);
	}
	
	public void showCommandDialog(Context context, String title,
			List<HashMap> list,String id, CustomerCommandDialog.Builder.OnItemClickAfter onItemClickAfter) {
		CustomerCommandDialog.Builder customBuilder = new CustomerCommandDialog.Builder(
				context,onItemClickAfter);
		customBuilder.setTitle(title)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setDataAdapter(list,id);
		CustomerTextDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	public void showListDialog(final TextView tvSource,Context context,
			String title,List<HashMap> list,CustomerListDialog.Builder.OnItemClickAfter onItemClickAfter){

		CustomerListDialog.Builder customBuilder = new CustomerListDialog.Builder(
				context,onItemClickAfter);
		customBuilder.setTitle(title)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setDataAdapter(list,tvSource);
		// Nothing is returned, so this dialog can only be closed through its own buttons or the
		// builder's handling.
		CustomerTextDialog dialog = customBuilder.create();
		dialog.show();
	}
}
