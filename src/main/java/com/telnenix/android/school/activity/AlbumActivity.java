/*
 * Runs three screens in one activity, chosen from the extras in onCreate: an image extra shows one
 * photo, an album extra shows that album's photo grid, and neither shows the class's albums. Each
 * mode builds its views, then load asks the TaskManager for its data. Results come back through
 * onUpdate, which fills whichever adapter the current mode created and ignores codes meant for
 * other screens. Tapping a grid cell starts this activity again one level deeper.
 */
package com.telnenix.android.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Album;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Image;
import com.telnenix.android.school.data.ListAlbumResult;
import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.data.ListImageResult;
import com.telnenix.android.school.data.adapter.AlbumListAdapter;
import com.telnenix.android.school.data.adapter.CommentListAdapter;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The class's albums (create one; with the action {@link #ACTION_SELECT_ALBUM} a tap hands the
 * album back to SendPhotoActivity), an album's photos (upload one through SendPhotoActivity), and
 * one photo with its comments (the picture opens large in BigImageActivity).
 */
public class AlbumActivity extends SchoolActivity {
	/**
	 * Callers set this action to pick an album; the picked album comes back as the "album" extra
	 * with RESULT_OK.
	 */
	public static final String ACTION_SELECT_ALBUM = "com.telnenix.android.school.photo.selectalbum";
	private static final String EXTRAS_ALBUM = "album";
	private static final String EXTRAS_IMAGE = "image";
	private static final int REQUEST_UPLOAD = 10;

	private Album mAlbum;
	private Image mImage;
	private AlbumListAdapter mAlbumAdapter;
	/**
	 * Each adapter is non-null only in its own mode, and onUpdate checks them to tell which
	 * results belong to this screen.
	 */
	private ImageAdapter mImageAdapter;
	private CommentListAdapter mCommentAdapter;
	private EditText mCommentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlbum = (Album) getIntent().getSerializableExtra(EXTRAS_ALBUM);
		mImage = (Image) getIntent().getSerializableExtra(EXTRAS_IMAGE);
		// The photo screen also needs the album extra, because load uses the album's id; the grid
		// click passes both extras.
		if (mImage != null) {
			initPhoto();
		} else if (mAlbum != null) {
			initGrid(mAlbum.getName(), R.string.upload_photo, mImageAdapter = new ImageAdapter());
		} else {
			initGrid(getString(R.string.album), R.string.create_album, mAlbumAdapter = new AlbumListAdapter(this));
		}
		load();
	}

	private void initGrid(String title, int button, BaseAdapter adapter) {
		setContentView(R.layout.album);
		setTitle(title);
		// One button serves both grid modes. With no album it creates one; otherwise it uploads
		// into the album through SendPhotoActivity, passing type 1 and the album's name and id.
		setRightButton(button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlbum == null) {
					showCreateDialog();
				} else {
					Intent intent = new Intent(AlbumActivity.this, SendPhotoActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("albumname", mAlbum.getName());
					intent.putExtra("albumid", mAlbum.getId());
					startActivityForResult(intent, REQUEST_UPLOAD);
				}
			}
		});
		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setEmptyView(findViewById(android.R.id.empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, AlbumActivity.class);
				// Inside an album a tap opens that photo. In select mode it returns the album and
				// ends this screen. Otherwise it opens the album's grid.
				if (mAlbum != null) {
					intent.putExtra(EXTRAS_ALBUM, mAlbum).putExtra(EXTRAS_IMAGE, mImageAdapter.getItem(position));
				} else if (ACTION_SELECT_ALBUM.equals(getIntent().getAction())) {
					setResult(RESULT_OK, new Intent().putExtra(EXTRAS_ALBUM, mAlbumAdapter.getItem(position)));
					finish();
					return;
				} else {
					intent.putExtra(EXTRAS_ALBUM, mAlbumAdapter.getItem(position));
				}
				startActivity(intent);
			}
		});
	}

	private void initPhoto() {
		setContentView(R.layout.album_photo);
		setTitle(mImage.getCaption());
		ImageView image = (ImageView) findViewById(R.id.content_image);
		ImageUtils.displayWebImage(mImage.getThumbUrl(), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen itself shows the thumbnail; only the large viewer loads the full URL.
				startActivity(BigImageActivity.getViewIntent(AlbumActivity.this, Uri.parse(mImage.getUrl())));
			}
		});
		((TextView) findViewById(R.id.content_text)).setText(mImage.getUserName());
		ListView list = (ListView) findViewById(R.id.comment_list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(mCommentAdapter = new CommentListAdapter(this));
		mCommentEdit = (EditText) findViewById(R.id.input_comment);
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = mCommentEdit.getText().toString();
				// Whitespace-only text is refused with a toast, but accepted text is sent
				// untrimmed.
				if (TextUtils.isEmpty(comment.trim())) {
					UIUtilities.showToast(AlbumActivity.this, R.string.comment_content_null);
				} else {
					getTaskManager().addImageComment(mImage.getId(), comment, getAccount().getUserName());
				}
			}
		});
	}

	/**
	 * Also called after an upload, a new comment and a new album, so each mode refetches its whole
	 * list.
	 */
	private void load() {
		if (mImage != null) {
			getTaskManager().getImageComments(mImage.getId(), mAlbum.getId());
		} else if (mAlbum != null) {
			getTaskManager().getAlbumImages(getAccount().getClassId(), mAlbum.getId());
		} else {
			getTaskManager().getAlbumes(getAccount().getClassId());
		}
	}

	private void showCreateDialog() {
		final EditText name = new EditText(this);
		name.setId(R.id.album_name);
		// The name is sent as typed, even when empty; the list refreshes only when result 51
		// arrives.
		new AlertDialog.Builder(this).setTitle(R.string.create_album).setView(name)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getTaskManager().createAlbum(name.getText().toString(), getAccount().getClassId(),
								getAccount().getUserName());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only when the upload screen reports RESULT_OK for this request code.
		if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
			load();
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only these five codes concern this screen. Each result below is taken only by the mode
		// whose adapter exists, so an album list arriving on the photo screen, for example, is
		// dropped.
		if (what != 34 && what != 36 && what != 38 && what != 40 && what != 51) {
			return;
		}
		if (!successed) {
			// A failure of any of the five codes goes to onRequestFail, whatever the mode.
			onRequestFail(data);
		} else if (what == 34 && mAlbumAdapter != null) {
			mAlbumAdapter.add(((ListAlbumResult) data).getAlbums());
		} else if (what == 36 && mImageAdapter != null) {
			// The grid's list is replaced, not extended, so reloading after an upload shows no
			// duplicates.
			mImageAdapter.mImages = ((ListImageResult) data).getImages();
			mImageAdapter.notifyDataSetChanged();
		} else if (what == 38 && mCommentAdapter != null) {
			mCommentAdapter.add(((ListCommentResult) data).getComments(), false);
		} else if (what == 40 && mCommentAdapter != null) {
			UIUtilities.showToast(this, R.string.comment_succed);
			// A posted comment clears the box and refetches the comments so the new one shows.
			mCommentEdit.setText("");
			load();
		} else if (what == 51 && mAlbumAdapter != null) {
			UIUtilities.showToast(this, R.string.album_created);
			load();
		}
	}

	/** An album's photos: thumbnail, caption and comment count. */
	private class ImageAdapter extends BaseAdapter {
		/**
		 * Starts empty so the grid can draw before the first result; each result replaces it
		 * wholesale.
		 */
		private List<Image> mImages = new ArrayList<Image>();

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Image getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and every field is rewritten, so nothing from an earlier
			// photo remains in them.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_grid_cover_item, parent, false);
			}
			Image image = getItem(position);
			ImageUtils.displayWebImage(image.getThumbUrl(), (ImageView) convertView.findViewById(R.id.album_cover_image));
			((TextView) convertView.findViewById(R.id.album_name)).setText(image.getCaption());
			((TextView) convertView.findViewById(R.id.album_size)).setText(
					getString(R.string.comment_count, image.getCommentCount()));
			return convertView;
		}
	}
}
