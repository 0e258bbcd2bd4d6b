/*
 * Binds attendance records into list rows that show a checkbox, avatar, name, sign time and a
 * status label, and lets the user open a leave dialog and confirm the leave on the server. Rows
 * are grouped by state: needTitle decides where a group bar appears inside a row, while isMove and
 * getPinnedHeaderState tell the pinned-header list when its floating header is pushed up, and
 * onScroll passes the first visible position to that list. Checkbox changes are written back into
 * the beans and, when a Handler was supplied, reported to it as check or cancel messages. A
 * successful confirmation updates the bean and redraws the list.
 */
package com.ralsarex.mobile72.gx.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.NewAttenDetailActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.http.AttenDetailBean;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.ralsarex.mobile72.gx.widget.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NewAttenAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Used as the log name and as the tag under which confirm requests are queued.
	 */
	private final String TAG = NewAttenAdapter.class.getSimpleName();
	
	private Context context;
	LayoutInflater mInflater = null;
	ImageLoader imageLoader = null;
	/**
	 * Backing list, read by position in every adapter method; updateData replaces the reference
	 * rather than copying.
	 */
	private ArrayList<AttenDetailBean> datas = null;

	private HashMap<Integer, Boolean> checkboxlist = null;

	/**
	 * Null unless the five-argument constructor is used; when null, checkbox changes still update
	 * the beans but send no messages.
	 */
	private Handler handler;
	
	public NewAttenAdapter(Context context, ArrayList<AttenDetailBean> datas,
			HashMap<Integer, Boolean> checkboxlist, ImageLoader imageLoader) {
		this.context = context;
		this.datas = datas;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);

		this.checkboxlist = checkboxlist;

	}
	
	public NewAttenAdapter(Context context, ArrayList<AttenDetailBean> datas,
			HashMap<Integer, Boolean> checkboxlist, ImageLoader imageLoader, Handler hdl) {
		this.context = context;
		this.datas = datas;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);

		this.checkboxlist = checkboxlist;
		this.handler = hdl;
	}

	/**
	 * Swaps in the new list and asks the list view to rebind its rows.
	 */
	public void updateData(ArrayList<AttenDetailBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order rather than the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row; recycled rows reuse the
		// ViewHolder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_newattendetail, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.imIcon = (ImageView) convertView
					.findViewById(R.id.imIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvQueqing = (TextView) convertView
					.findViewById(R.id.tvQueqing);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvQJ = (TextView) convertView.findViewById(R.id.tvQJ);
			holder.reQingjia = (RelativeLayout) convertView
					.findViewById(R.id.reQingjia);
			holder.reQueqing = (RelativeLayout) convertView
					.findViewById(R.id.reQueqing);
			holder.bar_title = (TextView) convertView.findViewById(R.id.bar_title);
			holder.re_bar_title = (RelativeLayout) convertView.findViewById(R.id.re_bar_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CheckBox checkbox1 = holder.checkbox;
		// The listener is replaced on every bind so that it captures this bind's position; it is
		// set before setChecked below, so restoring a recycled row's checked state runs it for the
		// new position.
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogUtils.i("isChecked=" + isChecked + " data checkstate:"+datas.get(position).isChecked());
						datas.get(position).setChecked(isChecked);
						
						// A tick sends the check message and an untick sends the cancel message.
						if (isChecked && handler != null) {
							handler.sendEmptyMessage(NewAttenDetailActivity.ATTEN_CKBOX_CHECK);
						}else if (handler != null) {
							handler.sendEmptyMessage(NewAttenDetailActivity.ATTEN_CKBOX_CANCEL);
						}
					}
				});

		final AttenDetailBean item = datas.get(position);
		if (item != null) {
			holder.tvName.setText(item.getName());
			holder.tvTime.setText(getTime(item.getSignTime()));
			holder.checkbox.setChecked(item.isChecked());
			// Each state picks the visible block: leave rows show only reQingjia, the others show
			// reQueqing with their own label and colour, and absence also hides the sign time. A
			// state matching none of the four branches keeps the visibility the recycled view
			// already had.
			if (item.state == NewAttenDetailActivity.ATTEN_STS_CHECK) {// 到校
				holder.reQingjia.setVisibility(View.GONE);
				holder.reQueqing.setVisibility(View.VISIBLE);
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvQueqing.setText("到校");
				holder.tvQueqing.setTextColor(context.getResources().getColor(R.color.atten_green));
			} else if (item.state == NewAttenDetailActivity.ATTEN_STS_LEAVE) {// 请假
				holder.reQingjia.setVisibility(View.VISIBLE);
				holder.reQueqing.setVisibility(View.GONE);
			} else if (item.state == NewAttenDetailActivity.ATTEN_STS_ABSENCE) {// 缺勤
				holder.reQingjia.setVisibility(View.GONE);
				holder.reQueqing.setVisibility(View.VISIBLE);
				holder.tvTime.setVisibility(View.GONE);
				holder.tvQueqing.setText("缺勤");
				holder.tvQueqing.setTextColor(context.getResources().getColor(R.color.atten_orange));		
			} else if (item.state == NewAttenDetailActivity.ATTEN_STS_LATE) {// 迟到
				holder.reQingjia.setVisibility(View.GONE);
				holder.reQueqing.setVisibility(View.VISIBLE);
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvQueqing.setText("迟到");
				holder.tvQueqing.setTextColor(context.getResources().getColor(R.color.atten_orange));
			}

			// An empty avatar URL skips loading and leaves the image view untouched.
			if (StringUtils.isEmptyOrNull(item.getStudentAcatar())) {
				LogUtils.i("student icon is empty or null!");
			} else {
				imageLoader.displayImage(item.getStudentAcatar(), holder.imIcon);// 加载网络图片
			}
			
			// The bar is shown, with empty text, on the first row of each new state group.
			if(needTitle(position)){
				holder.bar_title.setText("");
				holder.re_bar_title.setVisibility(View.VISIBLE);
			}
			else{
				holder.re_bar_title.setVisibility(View.GONE);
			}
		}

		// The leave link appears only when the record carries a reason.
		if (StringUtils.isEmptyOrNull(item.getReason())) {
			holder.tvQJ.setVisibility(View.GONE);
		}else {
			holder.tvQJ.setVisibility(View.VISIBLE);
		}
		holder.tvQJ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each click and filled from the item captured at bind
				// time.
				final Dialog dialog = new Dialog(context,
						R.style.AttenDialog);// 创建自定义样式dialog
				dialog.setContentView(R.layout.atten_dialog);// 设置布局

				ImageView ivImage = (ImageView) dialog.findViewById(R.id.image);

				if (StringUtils.isEmptyOrNull(item.getStudentAcatar())) {
					LogUtils.i("student icon is empty or null!");
				} else {
					imageLoader.displayImage(item.getStudentAcatar(), ivImage);// 加载网络图片
				}

				TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
				tvName.setText(item.getName());

				TextView tvTime = (TextView) dialog.findViewById(R.id.tvTime);
				tvTime.setText(item.getApplyTime());

				TextView tvReason = (TextView) dialog.findViewById(R.id.tvReason);
				tvReason.setText(item.reason);

				TextView tvTime2 = (TextView) dialog.findViewById(R.id.tvTime2);
				tvTime2.setText(item.getLeaveTime());

				Button btn = (Button) dialog.findViewById(R.id.dialog_button_ok);
				// The button label reflects the confirm state at the moment the dialog opens.
				if (AttenDetailBean.LEAVE_STS_CONFIRMED == item.getIsConfirm()) {
					btn.setText(R.string.att_confirmed);
					btn.setTextColor(context.getResources().getColor(R.color.atten_dark_gray));
				} else {
					btn.setText(R.string.att_confirm);				
					btn.setTextColor(context.getResources().getColor(R.color.white_blue_color_sel));
				}
				dialog.show();
				// Only a record still waiting for confirmation sends the request; in any other
				// state the button just closes the dialog.
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.getIsConfirm() == AttenDetailBean.LEAVE_STS_WTCONFIRM) {
							fetchData(item);
						}
						dialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Keeps hours and minutes of the part after the first space: "day 08:05:30" gives "08:05",
	 * "day 08:05" gives "08:05", and a string with no space is returned unchanged.
	 */
	private String getTime(String strDate) {
		String[] dateAll = strDate.split(" ");
		String retVel = strDate;
		if (dateAll.length >= 2) {
			String[] timeAll = dateAll[1].split(":");
			if (timeAll.length > 2) {
				retVel = timeAll[0] + ":" + timeAll[1];
			}
			else {
				retVel = dateAll[1];
			}
		}
		return retVel;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		CheckBox checkbox;
		ImageView imIcon;
		TextView tvName;
		TextView tvQueqing;
		TextView tvTime;
		TextView tvQJ;
		RelativeLayout reQingjia;
		RelativeLayout reQueqing;
		TextView bar_title;
		RelativeLayout re_bar_title;
	}

	/**
	 * Shows a progress dialog, posts agreeLeave with the record's applyId to SERVER_agreeLeave and
	 * queues the request under TAG; both callbacks dismiss the progress dialog first.
	 */
	private void fetchData(final AttenDetailBean bean) {
		ProgressDialogUtils.showProgressDialog("", context, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "agreeLeave");
		params.put("applyId", bean.getApplyId());

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_agreeLeave, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						// optInt yields 0 when "ret" is absent, so a response without it also
						// counts as success and marks the bean confirmed.
						if (response.optInt("ret") == 0) {
							UIUtilities.showToast(context, "确认成功");
							bean.setIsConfirm(AttenDetailBean.LEAVE_STS_CONFIRMED);
							notifyDataSetChanged();
						} else {
							// The server's msg is shown when present, otherwise a generic failure
							// text.
							if(StringUtils.isEmpty(response.optString("msg")))
							{
								UIUtilities.showToast(context, "确认失败");
							}
							else{
							    UIUtilities.showToast(context, response.optString("msg"));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtils.dismissProgressBar();
						// Network and HTTP failures are handed to StatusUtils.
						StatusUtils.handleError(error, context);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible position; other list types ignore
		// scrolling.
		if(view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView)view).controlPinnedHeader(firstVisibleItem);//滚动时，调整悬浮头部视图
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0: hidden, 1: visible, 2: pushed up
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		// Returns 2 when isMove sees a group boundary right after this position, otherwise 1.
		return isMove(position) ? 2 : 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {
		
	}



	/**
	 * 判断是否需要显示头部视图
	 * 
	 * @param position
	 * @return
	 */
	private boolean needTitle(int position) {
		// The first row never gets a bar, since the pinned header already labels the top group.
		if ( position == 0) {
			return false;
		}
		if ( position < 0) {
			return false;
		}
		boolean result = false;
		AttenDetailBean currentEntity = (AttenDetailBean) getItem(position);
		AttenDetailBean previousEntity = (AttenDetailBean) getItem(position - 1);
		if (currentEntity == null || previousEntity == null) {
			return false;
		}
		// Comparing the string forms is the same as comparing the state values: for states A, A, B
		// only position 2 returns true.
		String currentTitle = String.valueOf(currentEntity.state);
		String previousTitle = String.valueOf(previousEntity.state);
		if (previousTitle != null && currentTitle != null) {
			if (!currentTitle.equals(previousTitle)) {
				// An absence row followed by a late row is treated as one group, so no bar
				// separates them.
				if(previousEntity.getState() == NewAttenDetailActivity.ATTEN_STS_ABSENCE && currentEntity.getState() == NewAttenDetailActivity.ATTEN_STS_LATE){
					result = false;
				}
				else{
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断是否显示到某一条后，悬浮头部要移动
	 * @param position  
	 * @return
	 */
	private boolean isMove(int position) {
		// A single-row list never pushes the header up.
		if(datas != null && datas.size() == 1)
		{
			return false;
		}
		boolean result = false;
		// The pinned header is pushed up (state 2) when the next row's state differs from this
		// one's, except where a state-3 row is followed by a state-4 row.
		AttenDetailBean currentEntity = (AttenDetailBean) getItem(position);
		AttenDetailBean nextEntity = (AttenDetailBean) getItem(position + 1);
		// A null neighbour leaves the header in its plain visible state.
		if (currentEntity == null || nextEntity == null) {
			return false;
		}
		String currentTitle = String.valueOf(currentEntity.state);
		String nextTitle = String.valueOf(nextEntity.state);
		if (currentTitle != null && nextTitle != null) {
			// Uses the same boundary rule as needTitle, looking at the next row instead of the
			// previous one.
			if (!currentTitle.equals(nextTitle)
					&& !(currentEntity.getState() == NewAttenDetailActivity.ATTEN_STS_ABSENCE && nextEntity.getState() == NewAttenDetailActivity.ATTEN_STS_LATE)) {
				result = true;
			}
		}
		return result;
	}

}
