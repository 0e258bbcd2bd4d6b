/*
 * Shows a page of partner entries, each of which opens an embedded web page, starts an installed
 * companion app, or offers to download it. initViews wires every row and button. Web entries wrap
 * a URL in an Article and open it with Html5Activity; for two of them, getUrl first appends the
 * account's grades, city codes, role, user id and a fresh token. App entries check installation
 * with isExsitApk, then either launch a launcher activity with user extras or show a dialog that
 * opens the download address. The fields grades, cityCodes and className are overwritten by the
 * methods that fill them and are read by the launch code that follows.
 */
package com.telnenix.android.school.fragment.main;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.OtherAppDetailActivity;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.utils.DESPlus72;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.CustomDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Although the fragment is registered as an OnClickListener, every row and button in initViews
 * gets its own anonymous listener.
 */
public class NewApplicationFragment extends SchoolFragment implements OnClickListener {
    private View rootView;
    private Button lft_btn, bbqnr_btn, yry_btn, czda_start_btn,
            yab_start_btn, qkt_start_btn;
    private LinearLayout layout_LFT, layout_BBQN, layout_YRY, layout_CZDA,
            layout_YAB, layout_QKT, layout_ZIJIN;
    
    /**
     * Each package name is used twice: isExsitApk looks it up, and it becomes the package half of
     * the ComponentName at launch.
     */
    private final static String PACKNAME_LFT = "com.lftFdwForPhone";
    private final static String PACKNAME_BBQN = "com.talkweb.dadwheregoing2";
    private final static String PACKNAME_YRY = "net.bhyf.babytrain";
    /**
     * These download addresses are used only when the matching package is not installed, and are
     * passed unchanged to downloadAPK.
     */
    private final static String DOWNAPK_LFT = "http://www.52fdw.com/new/down/lft_znjj.apk";
    private final static String DOWNAPK_BBQN = "http://oss.babystory365.net/apk/xxt/wheregoing_xxt_gx.apk";
    private final static String DOWNAPK_YRY = "http://a.app.qq.com/o/simple.jsp?pkgname=net.bhyf.babytrain&g_f=991653";
    /**
     * These are explicit launcher activity names for two of the apps. The third app has none here,
     * so execAPK relies on the className that isExsitApk discovers at runtime.
     */
    private final static String LAUNCHER_BBQN = "com.talkweb.daddygowhere.ui.ActivitySplash";
    private final static String LAUNCHER_YRY = "net.youjiaoyun.mobile.ui.protal.LoginActivity_";

    /**
     * YAB_URL and QKT_URL get a query string from getUrl, which appends "?" and so expects a base
     * with no query of its own. ZIJIN_URL is opened unchanged.
     */
    private static final String YAB_URL = "http://www.youanbao.com.cn/Adc/Api/gxcm";
    private static final String ZIJIN_URL = "http://www.zijinshe.com/cms/weixin/hw/items";
    private static final String QKT_URL = "http://zw.qk100.com/gxxxt/msrv.do";
    /**
     * getUrl and execBBQNAPK rebuild both arrays on every call. Parents get one entry per class;
     * any other account gets a single entry.
     */
    int[] grades, cityCodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_application, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        view.findViewById(R.id.title_btn_left).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.title_name)).setText("应用");

        layout_LFT = (LinearLayout) view.findViewById(R.id.lft_layout);
        layout_LFT.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each app row opens the detail screen with its own index: 1 here, then 2 and 3
                // for the next two rows.
                startActivity(OtherAppDetailActivity.getIntent(getActivity(), 1));
            }
        });

        layout_BBQN = (LinearLayout) view.findViewById(R.id.bbqnr_layout);
        layout_BBQN.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(OtherAppDetailActivity.getIntent(getActivity(), 2));

            }
        });

        layout_YRY = (LinearLayout) view.findViewById(R.id.yry_layout);
        layout_YRY.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(OtherAppDetailActivity.getIntent(getActivity(), 3));
                // This row records visit id 4, the same id execYRYApk records on a launch. The
                // other two app rows record no visit.
                getTaskManager().addThirdAppVisit(4);

            }
        });

        layout_ZIJIN = (LinearLayout) view.findViewById(R.id.zijin_layout);
        layout_ZIJIN.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Article article = new Article();
                // ZIJIN_URL skips getUrl, so this page receives no account or token parameters.
                article.setContent(ZIJIN_URL);
                Html5Activity.start(getActivity(), article, "子衿");
                getTaskManager().addThirdAppVisit(3);
            }
        });

        layout_YAB = (LinearLayout) view.findViewById(R.id.yab_layout);
        layout_YAB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Article article = new Article();
                // The YAB row and its start button run identical code, and so do the QKT row and
                // its button. Change each pair together.
                article.setContent(getUrl(YAB_URL));
                Html5Activity.start(getActivity(), article, "幼安宝");
                getTaskManager().addThirdAppVisit(5);
            }
        });

        yab_start_btn = (Button) view.findViewById(R.id.yab_start_btn);
        yab_start_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Article article = new Article();
                article.setContent(getUrl(YAB_URL));
                Html5Activity.start(getActivity(), article, "幼安宝");
                getTaskManager().addThirdAppVisit(5);
            }
        });

        layout_QKT = (LinearLayout) view.findViewById(R.id.qkt_layout);
        layout_QKT.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Article article = new Article();
                article.setContent(getUrl(QKT_URL));
                Html5Activity.start(getActivity(), article, "全课通");
                getTaskManager().addThirdAppVisit(6);
            }
        });

        qkt_start_btn = (Button) view.findViewById(R.id.qkt_start_btn);
        qkt_start_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Article article = new Article();
                article.setContent(getUrl(QKT_URL));
                Html5Activity.start(getActivity(), article, "全课通");
                getTaskManager().addThirdAppVisit(6);
            }
        });

        layout_CZDA = (LinearLayout) view.findViewById(R.id.czda_layout);
        layout_CZDA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CZDA row and its button only show a toast and record no visit.
                UIUtilities.showToast(getActivity(), R.string.jqqd);
            }
        });

        czda_start_btn = (Button) view.findViewById(R.id.czda_start_btn);
        czda_start_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtilities.showToast(getActivity(), R.string.jqqd);
            }
        });

        lft_btn = (Button) view.findViewById(R.id.lft_start_btn);
        // The label is chosen once, when the view is built, and is not refreshed afterwards. Each
        // click checks installation again, so what a click does follows the current state.
        if (isExsitApk(PACKNAME_LFT)) {
            lft_btn.setText("打开");
        } else {
            lft_btn.setText("下载");
        }
        lft_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                execLftApk();
            }
        });

        bbqnr_btn = (Button) view.findViewById(R.id.bbqnr_start_btn);
        if (isExsitApk(PACKNAME_BBQN)) {
            bbqnr_btn.setText("打开");
        } else {
            bbqnr_btn.setText("下载");
        }
        bbqnr_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                execBBQNApk();
            }
        });

        yry_btn = (Button) view.findViewById(R.id.yry_start_btn);
        if (isExsitApk(PACKNAME_YRY)) {
            yry_btn.setText("打开");
        } else {
            yry_btn.setText("下载");
        }
        yry_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                execYRYApk();
            }
        });
    }

    private String getUrl(String url){
        // Parents get one grade and one city code per parent class, in getParentClass order. Other
        // accounts use their own school type and mobile id.
        if(isParent()){
            grades = new int[getAccountManager().getAccount().getParentClass().length];
            cityCodes = new int[getAccountManager().getAccount().getParentClass().length];
            for (int i=0;i<getAccountManager().getAccount().getParentClass().length;i++){
                grades[i] = getAccountManager().getAccount().getParentClass()[i].getSchooltype();
                cityCodes[i]= getAccountManager().getAccount().getParentClass()[i].getMobileid();
            }
        }else{
            grades = new int[]{getAccountManager().getAccount().getSchooltype()};
            cityCodes = new int[]{getAccountManager().getAccount().getMobileid()};
        }
        // Arrays.toString writes brackets and comma-space separators. For example, a parent with
        // classes of school type 2 and 3, both with mobile id 10, and user id 7 gives "?grades=[2,
        // 3]&cityCodes=[10, 10]&roleScope=3&uId=7&token=...". roleScope is 1 only for teachers.
        url = url + "?grades=" + Arrays.toString(grades) + "&cityCodes=" +Arrays.toString(cityCodes)
                + "&roleScope=" + (isTeacher() ? "1" : "3")
                + "&uId=" + getAccount().getUserId() + "&token=" + getToken();
        return url;
    }

    /**
     * A visit is recorded only when the app is launched. If the package is missing, the user just
     * gets the download dialog.
     */
    private void execYRYApk() {
        if (isExsitApk(PACKNAME_YRY)) {
            execYRYAPK(PACKNAME_YRY);
            getTaskManager().addThirdAppVisit(4);
        } else {
            downloadAPK(DOWNAPK_YRY);
        }
    }

    private void execLftApk() {
        // isExsitApk must run right before execAPK, because it sets the className that execAPK
        // uses as the launch target.
        if (isExsitApk(PACKNAME_LFT)) {
            execAPK(PACKNAME_LFT);
            getTaskManager().addThirdAppVisit(1);
        } else {
            downloadAPK(DOWNAPK_LFT);
        }
    }

    private void execBBQNApk() {
        if (isExsitApk(PACKNAME_BBQN)) {
            execBBQNAPK(PACKNAME_BBQN);
            getTaskManager().addThirdAppVisit(2);
        } else {
            downloadAPK(DOWNAPK_BBQN);
        }
    }

    /**
     * Sends the user id as a string and a fresh token as extras, and targets the fixed
     * LAUNCHER_YRY activity rather than className.
     */
    private void execYRYAPK(String packname) {
        Intent mainIntent = new Intent();
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
        mainIntent.putExtra("xxt_token", getToken());
        Log.d("devlog", String.valueOf(getAccount().getUserId()) + "");
        ComponentName cn = new ComponentName(packname,
                LAUNCHER_YRY);
        mainIntent.setComponent(cn);
        startActivity(mainIntent);
    }

    private void execBBQNAPK(String packname) {

        // Builds the arrays the same way getUrl does, so a parent's classes map index by index to
        // city codes.
        if (isParent()) {
            grades = new int[getAccountManager().getAccount().getParentClass().length];
            cityCodes = new int[getAccountManager().getAccount().getParentClass().length];
            for (int i = 0; i < getAccountManager().getAccount().getParentClass().length; i++) {
                grades[i] = getAccountManager().getAccount().getParentClass()[i].getSchooltype();
                cityCodes[i] = getAccountManager().getAccount().getParentClass()[i].getMobileid();
            }
        } else {
            grades = new int[]{getAccountManager().getAccount().getSchooltype()};
            cityCodes = new int[]{getAccountManager().getAccount().getMobileid()};
        }
        Intent mainIntent = new Intent();
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
        mainIntent.putExtra("xxt_token", getToken());
        // cityCodes is sent as an int array extra, so the receiving app must read it as an int
        // array rather than a string.
        mainIntent.putExtra("cityCodes", cityCodes);
        Log.d("devlog", String.valueOf(getAccount().getUserId()) + "");
        ComponentName cn = new ComponentName(packname,
                LAUNCHER_BBQN);
        mainIntent.setComponent(cn);
        startActivity(mainIntent);
    }

    /**
     * The plain token is the user id, a "|", and the current time in milliseconds. For user 42 at
     * time t, that is "42|t", encrypted by a DESPlus72 built on each call. If anything throws, the
     * trace is printed and the initial value is returned.
     */
    private String getToken() {
        String token = "";
        try {
            DESPlus72 des = new DESPlus72("CHANGEME");
            token = String.valueOf(getAccount().getUserId()) + "|" + (new Date()).getTime();
            token = des.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Only isExsitApk writes this field and only execAPK reads it, so its value comes from the
     * most recent installation check.
     */
    private String className;

    // Also remembers the launcher activity of the package in className.
    private boolean isExsitApk(String packname) {
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        // Flags 0 and no category make this list every activity that handles ACTION_MAIN, not only
        // launcher entries.
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

        try {
            PackageInfo packageInfo = new PackageInfo();
            // Whether the app counts as installed depends only on this lookup.
            // NameNotFoundException means not installed, and the activity scan never changes the
            // result.
            packageInfo = pm.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
            ResolveInfo mResolveInfo;
            // The first matching entry in list order wins. If no activity of the package handles
            // MAIN, className keeps its previous value and the method still returns true.
            for (int i = 0; i < list.size(); i++) {
                mResolveInfo = list.get(i);
                String nameapp = mResolveInfo.activityInfo.name;
                String namepack = mResolveInfo.activityInfo.packageName;
                if (packname.equals(namepack)) {
                    className = nameapp;
                    break;
                }
            }
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it. Returns 0 once that activity
     * has started, or -1 if startActivity throws, for example ActivityNotFoundException when no
     * app can handle the URI.
     */
    private int download(String url) {
        int result = -1;
        try {
            Uri uri = Uri
                    .parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    uri);
            startActivity(intent);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The download starts only after the positive button is pressed; the listener calls download
     * and then dismisses the dialog.
     */
    private void downloadAPK(final String url) {
        new CustomDialog(getSchoolActivity())
                .setTitle(R.string.download)
                .setMessage(getResources().getString(R.string.download_wanted))
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Unlike the other two launchers, this one passes only the user id, with no token, and depends
     * on className from the preceding isExsitApk call.
     */
    private void execAPK(String packname) {
        Intent mainIntent = new Intent();
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
        ComponentName cn = new ComponentName(packname, className);
        mainIntent.setComponent(cn);
        startActivity(mainIntent);
    }

    @Override
    public void onClick(View v) {
        if (isParent()) {
            v.getId();
        } else if (isTeacher()) {
            v.getId();
        }
    }
}
