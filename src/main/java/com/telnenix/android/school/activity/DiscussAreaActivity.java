/*
 * Shows a pull-to-refresh list of discussions, read from the local data source and refreshed from
 * the network through the task manager. By default the list is keyed by the account's class id,
 * and a class picker reloads it. When launched with a "from" extra of "myAlbum", personType
 * becomes 1 and every load, save and request uses the user id instead. Data moves in a cycle: a
 * local read fills the adapter, network results arrive in onUpdate, SaveTask writes them to the
 * data source, and on success LoadTask rereads them into the adapter. Pulling down requests the
 * first batch again; pulling up requests entries continuing from the adapter's minimum id.
 */
package com.telnenix.android.school.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.activity.utils.ClassPopupWindow;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.data.ListDiscussResult;
import com.telnenix.android.school.data.adapter.DiscussListAdapter;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.PullToRefreshBase;

import java.util.List;

public class DiscussAreaActivity extends SchoolListActivity {
    private DiscussListAdapter mAdapter;
    private FirstLoadTask mFirstLoadTask;
    private LoadTask mLoadTask;
    private SaveTask mSaveTask;

    /**
     * 0 for the class list, 1 for album mode. It is set in onCreate before any task starts, and
     * every task and request branches on it.
     */
    private int personType=0;

    /**
     * The right title button opens the discussion editor with id 0 and the current class id.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(WriteDiscussActivity.getIntent(DiscussAreaActivity.this, 0L,
                    getAccount().getClassId()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_area);
        setRightButton(R.string.new_discuss, mOnClick);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && "myAlbum".equals(getIntent().getStringExtra("from"))){//从相册过来
            // Album mode hides both right title buttons and skips the class picker, so the
            // class-change reload never applies to it.
            personType=1;
            setTitle("我的相册");
            findViewById(R.id.title_btn_right_text).setVisibility(View.GONE);
            findViewById(R.id.title_btn_right_text2).setVisibility(View.GONE);
        }else{
            ClassPopupWindow.install(this, new ClassPopupWindow.OnClassChangedListener() {
                @Override
                public void onClassChanged() {
                    DiscussAreaActivity.this.onClassChanged();
                }
            });
        }
        // init must run before firstLoad so the adapter exists when FirstLoadTask posts its
        // result.
        init();
        firstLoad();
    }

    private void init() {
        mList.setOnRefreshListener(mPullRefreshListener);
        mAdapter = new DiscussListAdapter(this,mList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Discuss discuss = (Discuss) parent.getAdapter()
                        .getItem(position);
                startActivity(DiscussDetailActivity.getIntent(
                        DiscussAreaActivity.this, discuss, discuss.getId()));
            }
        });
        // Sets the empty-state text shown whenever showEmpty(true) is called.
        setEmpty(R.string.no_discuss);
    }

    /**
     * Clears the old class's rows before reloading, so the new class's list does not mix with
     * them.
     */
    private void onClassChanged() {
        mAdapter.clear();
        firstLoad();
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        if (what == 32) {
            onSyncEnd();
            if (!successed) {
                L.e(this, "onRequestFail");
                onRequestFail(data);
            } else {
                onSyncSucced(data);
            }
        } else if (what == 33) {
            mList.onRefreshComplete();
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onSyncMoreSucced(data);
            }
        } else if (what == 82) {
            mList.onRefreshComplete();
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            }
        }
    }

    /**
     * Initial local read, shown behind the progress bar. After adding the rows it asks
     * isShouldSync whether a network refresh is under way, and shows the empty view only when none
     * is.
     */
    private class FirstLoadTask extends AsyncTask<Void, Void, List<Discuss>> {
        @Override
        protected List<Discuss> doInBackground(Void... params) {
            if (1 == personType) {
                return getDataSource().getDiscusses(getAccountName(),
                        getAccount().getUserId());
            }
            return getDataSource().getDiscusses(getAccountName(),
                    getAccount().getClassId());
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<Discuss> result) {
            if (!isCancelled()) {
                mList.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mAdapter.add(result);
                if (!isShouldSync()) {
                    showEmpty(mAdapter.isEmpty());
                }
            }
        }
    }

    /**
     * Same query as FirstLoadTask but without progress handling. It runs after each successful
     * save to show the newly stored rows.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<Discuss>> {

        @Override
        protected List<Discuss> doInBackground(Void... params) {
            if (1 == personType) {
                return getDataSource().getDiscusses(getAccountName(),
                        getAccount().getUserId());
            }
            return getDataSource().getDiscusses(getAccountName(),
                    getAccount().getClassId());
        }

        @Override
        protected void onPostExecute(List<Discuss> result) {
            if (!isCancelled()) {
                mAdapter.add(result);
                showEmpty(mAdapter.isEmpty());
            }
        }

    }

    /**
     * Stores network results on a background thread. append is false for a first-page sync and
     * true for a load-more batch, and a true result triggers a fresh local read.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private List<Discuss> mData;
        private boolean mAppend;

        public SaveTask(List<Discuss> data, boolean append) {
            mData = data;
            mAppend = append;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (1 == personType) {
                return getDataSource().insertDiscusses(getAccountName(),
                        getAccount().getUserId(), mData, mAppend);
            }
            return getDataSource().insertDiscusses(getAccountName(),
                    getAccount().getClassId(), mData, mAppend);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                loadFromLocal();
            }
        }
    }

    /**
     * Cancels an unfinished earlier load so its stale result is not added after the new one.
     * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
     */
    private void firstLoad() {
        L.d(this, "firstLoad");
        if (mFirstLoadTask != null
                && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mFirstLoadTask.cancel(true);
        }
        mFirstLoadTask = new FirstLoadTask();
        mFirstLoadTask.execute();
    }

    // 后台同步数据
    private boolean isShouldSync() {
        // With a network available, it returns true and shows the refreshing state, but sends the
        // request itself only when the adapter is still empty. Example: with 10 cached rows it
        // returns true and makes no new request; with no cached rows it starts syncFromNetwork.
        // Without a network it returns false, and the caller shows the empty state.
        if (isNetworkAvailable() && shouldSync()) {
            mList.setRefreshing();
            if (mAdapter.isEmpty()) {
                syncFromNetwork();
            }
            return true;
        }
        return false;
    }

    private boolean shouldSync() {
        return true;
    }

    private void syncFromNetwork() {
        L.d(this, "syncFromNetwork");
        // A full-screen progress bar replaces the list only when there are no rows yet.
        showProgressIfNeed();
        if(1==personType) {
            getTaskManager().getDiscusses(getAccount().getUserId(),personType);
        }else{
            getTaskManager().getDiscusses(getAccount().getClassId(),personType);
        }
    }

    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the list and hides the progress bar in every case, and stops the pull indicator.
     */
    private void onSyncEnd() {
        if (mList.getVisibility() != View.VISIBLE) {
            mList.setVisibility(View.VISIBLE);
        }
        mList.onRefreshComplete();
        if (mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mList.getVisibility() != View.VISIBLE) {
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void onSyncSucced(BaseData data) {
        L.d(this, "onSyncSucced");
        ListDiscussResult result = (ListDiscussResult) data;
        if (result.getDiscusses() != null) {
            // A count of exactly 25 switches the list to BOTH, so pulling up for more entries
            // becomes available.
            if (result.getCount() == 25) {
                mList.setMode(PullToRefreshBase.Mode.BOTH);
            }
            saveToLocal(result.getDiscusses(), false);
        }
    }

    private void syncMoreFromNetwork() {
        L.d(this, "syncFromNetwork");
        if(1==personType) {
            // Passes the adapter's smallest id as the point to continue from.
            getTaskManager().getDiscussesMore(getAccount().getUserId(),mAdapter.getMinId(),personType);
        }else{
            getTaskManager().getDiscussesMore(getAccount().getClassId(),mAdapter.getMinId(),personType);
        }
    }

    private void onSyncMoreSucced(BaseData data) {
        L.d(this, "onSyncMoreSucced");
        ListDiscussResult result = (ListDiscussResult) data;
        if (result.getCount() > 0 && result.getDiscusses() != null) {
            saveToLocal(result.getDiscusses(), true);
        }
        // A load-more count below 25, including 0, turns off pulling up, so only pull-down
        // remains.
        if (result.getCount() < 25) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Only the latest save runs to completion; an unfinished earlier save is cancelled first.
     */
    private void saveToLocal(List<Discuss> data, boolean append) {
        L.d(this, "saveToLocal");
        if (mSaveTask != null
                && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveTask(data, append);
        mSaveTask.execute();
    }

    private void loadFromLocal() {
        L.d(this, "loadFromLocal");
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new LoadTask();
        mLoadTask.execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the refreshing indicator when the user returns to the screen.
        mList.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends one more task-manager request with the current class id as the screen is
        // destroyed, even in album mode.
        mTaskManager.GetClassTitle(getAccount().getClassId());
    }

    /**
     * Pull-down fetches the first batch again. Pull-up is enabled only after a full batch of 25,
     * and fetches entries continuing from the adapter's minimum id.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mPullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            syncFromNetwork();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            syncMoreFromNetwork();
        }
    };
}
