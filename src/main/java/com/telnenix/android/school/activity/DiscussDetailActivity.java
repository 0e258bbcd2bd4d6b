/*
 * Shows one discussion, with its author, date, text, optional image, title, comment count and
 * praise count, above a pull-to-refresh list of its comments and an input area for writing a
 * comment or a reply. A discussion object passed in the intent fills the header at once. When the
 * network is available, the detail is also fetched by id and redrawn through onSucced. Comment
 * paging uses the same task manager calls as the comment list screen. Every result, whether
 * detail, comment page, send or praise, returns through onUpdate keyed by a numeric code, and
 * tapping a comment makes it the reply target for the next send.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.activity.utils.AvatarUtil;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Comment;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.data.adapter.CommentListAdapter;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.AddDiscussCommentTask;
import com.telnenix.android.school.task.network.GetDiscussDetailTask;
import com.telnenix.android.school.utils.DateUtils;
import com.ralsarex.mobile72.gx.utils.FaceUtils;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshBase.Mode;
import com.telnenix.android.school.widget.PullToRefreshBase.OnRefreshListener2;

public class DiscussDetailActivity extends SchoolListActivity {
	/**
	 * Keys for the serialized discussion, its id and the avatar slot; the id is read on its own,
	 * so the id-based requests still run when the discussion extra is absent.
	 */
	private static final String EXTRAS_DISSCUSS = "extras_discuss";
	private static final String EXTRAS_DISSCUSS_ID = "extras_discuss_id";
	private static final String EXTRAS_AVATAR_INDEX = "extras_avatar_index";

	private Discuss mDiscuss;
	private long mDiscussId;

	private ImageView mAvatarView;
	private TextView mPraiseBtn;
	private TextView mNameView;
	private TextView mDateView;
	private TextView mContentView;
	private ImageView mContentImage;
	private TextView mTextTitle;
	private TextView mTextCommentCount;
	private View mDiscussView;
	/**
	 * Index into AvatarUtil.discussavatars, read from the intent with a default of 0.
	 */
	private int avatarindex;

	private CommentListAdapter mAdapter;
	private Button mAffirm;
	private EditText mCommentEdit;
	private TextView mSendBtn;
	private View mProgressBar;
	private View inputView;
	/**
	 * Comment that the next send replies to; null means a plain comment. Set by tapping a list
	 * item and cleared after a successful send.
	 */
	private Comment mSelectComment;
	/**
	 * Comments sent since the last detail load, added to the cached count; onSucced resets it
	 * because the count is then taken from the newly loaded discussion.
	 */
	private int mSentCount;

	private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGetMore();
		}

	};

	/**
	 * Of the two overloads, this one passes no avatar index, so onCreate falls back to slot 0.
	 */
	public static Intent getIntent(Context from, Discuss discuss, long id) {
		Intent intent = new Intent(from, DiscussDetailActivity.class);
		intent.putExtra(EXTRAS_DISSCUSS, discuss);
		intent.putExtra(EXTRAS_DISSCUSS_ID, id);
		return intent;
	}

	public static Intent getIntent(Context from, Discuss discuss, long id,
			int avatarIndex) {
		Intent intent = new Intent(from, DiscussDetailActivity.class);
		intent.putExtra(EXTRAS_DISSCUSS, discuss);
		intent.putExtra(EXTRAS_DISSCUSS_ID, id);
		intent.putExtra(EXTRAS_AVATAR_INDEX, avatarIndex);
		return intent;
	}

	private TextView textView(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	private ImageView imageView(View parent, int id) {
		return (ImageView) parent.findViewById(id);
	}

	private TextView textView(int id) {
		return (TextView) findViewById(id);
	}

	private ImageView imageView(int id) {
		return (ImageView) findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.discuss_detail);

		setTitle(R.string.discuss_detail);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}
		// getSerializable yields null when the caller sent no discussion; setupViews then draws
		// nothing until the detail request answers.
		mDiscuss = (Discuss) extras.getSerializable(EXTRAS_DISSCUSS);
		mDiscussId = extras.getLong(EXTRAS_DISSCUSS_ID);

		mProgressBar = findViewById(R.id.progress_container);
		mDiscussView = findViewById(R.id.discuss_layout);
		mAvatarView = imageView(R.id.avatar_image);
		mNameView = textView(R.id.name_text);
		mDateView = textView(R.id.date_text);
		mContentView = textView(R.id.content_text);
		mContentImage = imageView(R.id.content_image);
		mPraiseBtn = (TextView) findViewById(R.id.praise_btn);
		mTextTitle = (TextView) findViewById(R.id.title_text);
		mTextCommentCount = (TextView) findViewById(R.id.huati_comment_count);
		inputView = findViewById(R.id.view_input);
		mAffirm = (Button) findViewById(R.id.affirm_btn);

		mPraiseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Praises using the cached discussion's own id rather than mDiscussId; success
				// arrives as code 82.
				getTaskManager().addDiscussPraise(mDiscuss.getId(),
						getUserOrChildId(), getAccount().getUserName(),
						getAccount().getClassId());
			}
		});

		setupViews();

		// Without a network, only the discussion passed in the intent is shown; the comment list
		// is still requested below.
		if (isNetworkAvailable()) {
			doGetDetail();
		}

		avatarindex = extras.getInt(EXTRAS_AVATAR_INDEX, 0);
		// The bundled avatar drawable is chosen by index here, after setupViews has handled the
		// avatar URL.
		mAvatarView.setImageResource(AvatarUtil.discussavatars[avatarindex]);

		initCommentView();
	}

	private void initCommentView() {
		mAdapter = new CommentListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);
		// Because of the visibility check, a tap while the input area is open does not change the
		// reply target; only a tap while it is hidden selects a comment.
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (inputView.getVisibility() != View.VISIBLE) {
					mSelectComment = (Comment) parent.getAdapter().getItem(
							position);
					inputView.setVisibility(View.VISIBLE);
				}
			}
		});
		setEmpty(R.string.no_comments);
		mCommentEdit = (EditText) findViewById(R.id.input_comment);
		mSendBtn = (TextView) findViewById(R.id.send_btn);
		// This button only opens the input area; the affirm button does the actual send.
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.setVisibility(View.VISIBLE);
			}
		});

		mAffirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});

		doGet();
	}

	private void doGet() {
		getTaskManager().getDiscussComments(mDiscussId);
	}

	private void doGetMore() {
		getTaskManager().getDiscussCommentsMore(mDiscussId, mAdapter.getMinId());
	}

	private void doSend() {
		String comment = mCommentEdit.getEditableText().toString();
		// The emptiness check runs on the typed text before any reply prefix is added, so an empty
		// reply is still refused.
		if (TextUtils.isEmpty(comment)) {
			UIUtilities.showToast(this, R.string.comment_content_null);
		} else {
			showDialog(SendingDialogFragment.class);
			// Reply form: user A replying to B with "ok" sends "A 回复 B:ok" as ordinary comment
			// text, with no separate reply field in the request.
			if (null != mSelectComment)
				comment = getAccount().getUserName() + " 回复 "
						+ mSelectComment.getUserName() + ":" + comment;
			getTaskManager().addDiscussComment(mDiscussId, comment,
					getAccount().getUserName(), getAccount().getClassId(), 0);
		}
	}

	private void sendToPraiseActivity() {
		startActivity(DiscussPraisesActivity.getIntent(this, mDiscussId));
	}

	private void setupViews() {
		// Without a discussion object nothing is drawn, and the header views keep their layout
		// state.
		if (mDiscuss != null) {
			mProgressBar.setVisibility(View.GONE);
			mDiscussView.setVisibility(View.VISIBLE);
			ImageUtils.displayAvatar(mDiscuss.getAvatarUrl(), mAvatarView);
			mNameView.setText(mDiscuss.getUserName());
			mDateView.setText(DateUtils.getRelativeDate(mDiscuss.getCreatedAt()));
			mContentView
					.setText(FaceUtils.replaceFace(this, mDiscuss.getContent()));
			final String imageUrl = mDiscuss.getImageUrl();
			// Only a non-empty image URL shows the image and makes a tap on it open the full-size
			// view.
			if (!TextUtils.isEmpty(imageUrl)) {
				mContentImage.setVisibility(View.VISIBLE);
				ImageUtils.displayWebImage(mDiscuss.getImageUrl(), mContentImage);
				mContentImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewBigImage(imageUrl);
					}
				});
			}
			mTextTitle.setText(mDiscuss.getTitle());
			mTextCommentCount.setText(String.valueOf(mDiscuss.getCommentCount()));
			// Praise label: a count of 3 gives "赞  (3)", with two spaces before the parenthesis.
			mPraiseBtn.setText("赞  ("
					+ new StringBuilder(String.valueOf(mDiscuss.getPraiseCount()))
							.append(")").toString());
		}
	}

	private void viewBigImage(String image) {
		startActivity(BigImageActivity.getViewIntent(this, Uri.parse(image)));
	}

	private void sendToForwardActivity() {
		startActivity(WriteDiscussActivity.getIntent(this, mDiscussId,
				getAccount().getClassId()));
	}

	private void sendToCommentsActivity() {
		startActivity(DiscussCommentsActivity.getIntent(this, mDiscussId));
	}

	private void doGetDetail() {
		getTaskManager().getDiscussDetail(mDiscussId);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 41 carries the discussion detail, 42 and 43 comment pages, 44 a sent comment and 82 a
		// praise; only the page codes end the pull animation.
		if (what == 41) {
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		} else if (what == 42) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onCommentListSucced(data);
			}
		} else if (what == 43) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		} else if (what == 44) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				onCommentSucced();
			}
		} else if (what == 82) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				onPraiseSucced();
			}
		}

	}

	private void onCommentListSucced(BaseData data) {
		L.d(this, "onSucced");
		ListCommentResult result = (ListCommentResult) data;
		mAdapter.add(result.getComments(), false);
		if (mAdapter.isEmpty()) {
			showEmpty(true);
		} else {
			showEmpty(false);
		}
		// Exactly 25 comments after a first-page load enables pull-up; any other count leaves the
		// mode unchanged.
		if (mAdapter.getCount() == 25) {
			mList.setMode(Mode.BOTH);
		}
	}

	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");
		ListCommentResult result = (ListCommentResult) data;
		int before = mAdapter.getCount();
		mAdapter.add(result.getComments(), true);
		if (mAdapter.getCount() - before < 25) {
			mList.setMode(Mode.PULL_FROM_START); // 不让往上拉了
		}
	}

	private void onCommentSucced() {
		UIUtilities.showToast(this, R.string.comment_succed);
		// Clearing the target and hiding the input makes the next send a plain comment unless
		// another item is tapped.
		mCommentEdit.setText("");
		mSelectComment = null;
		inputView.setVisibility(View.GONE);
		// Built from the cached discussion, not refetched. A count of 7 shows 8, then 9.
		if (mDiscuss != null) {
			mSentCount++;
			mTextCommentCount
					.setText(String.valueOf(mDiscuss.getCommentCount() + mSentCount));
		}
		doGet();
	}

	private void onPraiseSucced() {
		UIUtilities.showToast(this, "点赞成功");
		// Refetches the detail so the praise label shows the new count; through onSucced this also
		// resets mSentCount.
		doGetDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any detail request still running once the screen is gone.
		getTaskManager().stopTask(GetDiscussDetailTask.class);
	}

	private void onSucced(BaseData data) {
		// Replaces the copy that came with the intent by the fetched discussion before the header
		// is redrawn.
		mDiscuss = (Discuss) data;
		mSentCount = 0;
		setupViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen puts the list back into its refreshing state.
		mList.setRefreshing();
	}

	/**
	 * Same sending dialog as on the comment list screen; cancelling it stops the comment add task.
	 */
	public static class SendingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.sending_comment);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(AddDiscussCommentTask.class);
		}
	}
}
