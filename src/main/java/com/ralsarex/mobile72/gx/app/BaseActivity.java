/*
 * Base of the gx screens: onCreate stores the activity as context, the BaseApplication singleton
 * and its image loader in protected fields, so subclasses can use them only after super.onCreate.
 * getCurAccount goes through BaseApplication's AccountData. getAccountName, isTeacher and
 * getDefaultAccountChild read SchoolApp's AccountManager directly and return null or false when
 * nobody is logged in. setTitle also writes the title into a title TextView when the layout has
 * one.
 */
package com.ralsarex.mobile72.gx.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.data.Person;
import com.ralsarex.mobile72.gx.datasource.DataHelper;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.ParentClass;

/** Base of the gx screens: the app, its image loader and the logged-in account. */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    protected BaseApplication mApp;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mApp = BaseApplication.getInstance();
        imageLoader = mApp.imageLoader;
    }

    /** Shows the title in the screen's title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // This lookup runs on every call, so a title set before setContentView finds no view and
        // only reaches the window title.
        TextView view = (TextView) findViewById(R.id.title);
        if (view != null) {
            view.setText(title);
        }
    }

    private Account account() {
        return SchoolApp.getInstance().getAccountManager().getAccount();
    }

    public AccountData getCurAccount() {
        return mApp.getDefaultAccount();
    }

    public DataHelper getDBHelper() {
        return DataHelper.getHelper(this);
    }

    public String getAccountName() {
        Account account = account();
        return account == null ? null : account.getAccountName();
    }

    public boolean isTeacher() {
        Account account = account();
        // Only user type 1 counts as a teacher; any other value, or no account, gives false.
        return account != null && account.getUserType() == 1;
    }

    /** The parent's first child, or null when the account has none. */
    public Person getDefaultAccountChild() {
        Account account = account();
        // Only the first ParentClass entry is used, and any later children are ignored.
        ParentClass[] children = account == null ? null : account.getParentClass();
        if (children == null || children.length == 0) {
            return null;
        }
        Person child = new Person();
        child.setId(children[0].getChildId());
        child.setName(children[0].getChildName());
        return child;
    }
}
