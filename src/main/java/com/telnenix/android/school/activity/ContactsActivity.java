/*
 * Shows the address book screen by placing a ContactsFragment, created with 3, into the layout's
 * container.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.fragment.main.ContactsFragment;

public class ContactsActivity extends SchoolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactsactivity);

        setTitle(R.string.address_book);

        // replace swaps out any fragment already in the container, so each onCreate leaves a
        // single ContactsFragment there.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, ContactsFragment.newInstance(3));
        ft.commit();

    }
}
