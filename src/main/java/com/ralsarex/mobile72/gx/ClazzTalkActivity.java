/*
 * Shows the class talk screen by placing a ClazzTalkFragment, built with the class tab title
 * string, into the layout's container; actionStart is the way other screens open it.
 */
package com.ralsarex.mobile72.gx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.fragment.ClazzTalkFragment;

public class ClazzTalkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_talk_container);
		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment = ClazzTalkFragment.create(R.string.tab_txt_clazz);
			fragmentTransaction.add(R.id.container, fragment);
			fragmentTransaction.commit();
		}
	}

	public static void actionStart(Context context){
		Intent intent = new Intent(context, ClazzTalkActivity.class);
		context.startActivity(intent);
	};
	
}
