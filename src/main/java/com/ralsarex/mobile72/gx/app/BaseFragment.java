package com.ralsarex.mobile72.gx.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.data.AccountData;

/** Base of the gx tab fragments: the app, its image loader and the logged-in account. */
public class BaseFragment extends Fragment {

    protected Context context;
    protected BaseApplication mApp;
    protected ImageLoader imageLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mApp = BaseApplication.getInstance();
        imageLoader = mApp.imageLoader;
    }

    public AccountData getCurAccount() {
        return mApp.getDefaultAccount();
    }

    /** Shows the title in the title bar inside the fragment's view. */
    protected void setTitle(View view, String title) {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
