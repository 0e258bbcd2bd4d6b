/*
 * Shows a loading dialog through one shared DialogManager and keeps it in a static field so
 * dismissProgressBar can close it from anywhere. Of the overloads, only the one with a String
 * message and no flag passes its text on; id and bl are never used.
 */
package com.ralsarex.mobile72.gx.utils;

import android.content.Context;

import com.ralsarex.mobile72.gx.widget.dialog.CustomerRoundLoadingDialog;
import com.ralsarex.mobile72.gx.widget.dialog.DialogManager;

public class ProgressDialogUtils {
	
    /**
     * Holds only the most recently shown dialog. Showing another one overwrites this reference, so
     * dismissProgressBar closes only the newest.
     */
    public static CustomerRoundLoadingDialog proDialog;
	public static DialogManager dm = new DialogManager();
	
    public static void showProgressDialog(int id, Context context) {
    	proDialog = dm.showLoadingRoundDialog(context);
    }
    public static void showProgressDialog(int id, Context context,Boolean bl) {
    	proDialog = dm.showLoadingRoundDialog(context);
    }
    public static void showProgressDialog(Context context) {
        proDialog = dm.showLoadingRoundDialog(context);
    }
    public static void showProgressDialog(String msg, Context context) {
    	proDialog = dm.showLoadingRoundDialog(context,msg);
    }
    public static void showProgressDialog(String msg, Context context,Boolean bl) {
    	proDialog = dm.showLoadingRoundDialog(context);
    }
    
    public static void setDialogMsg(String msg){
    }
    public static void dismissProgressBar() {
        if (proDialog != null) {
        	proDialog.dismiss();
        	proDialog.hide();
        }
    }
    

}
