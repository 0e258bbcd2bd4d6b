/*
 * Feeds a flat ListView of LocalSmsMeta message rows. Data comes in as pages that add either
 * replaces or appends, or as Sms search results that addSearchData converts and uses to replace
 * the list. Each row shows the receiver name, or the sender name if there is no receiver, plus the
 * class text, a timestamp cut to 10 characters and the content. getLastSmsId exposes the id of the
 * last row held.
 */
package com.telnenix.android.school.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.Sms;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信列表数据适配器
 */
public class SmsListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds rows in display order; every change is followed by notifyDataSetChanged.
	 */
	private List<LocalSmsMeta> mData = new ArrayList<LocalSmsMeta>();

	public SmsListAdapter(Context context) {
		super();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 * @param append
	 *            为false时先清空mData，为true时在当前mData数据后面追加一页新数据
	 */
	public void add(List<LocalSmsMeta> data, boolean append) {
		if (append == false) {
			mData.clear();
		}
		// data must be non-null, since addAll is called on it directly.
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void add(List<LocalSmsMeta> data) {
		// Shorthand that replaces the current rows rather than appending.
		add(data, false);
	}

	public void addSearchData(List<Sms> data) {

		// A null result clears the list; otherwise each Sms is copied field by field into a new
		// LocalSmsMeta. studentId is filled from getSenderId too, so both fields carry the sender
		// id.
		if (data != null) {
			List<LocalSmsMeta> listdata = new ArrayList<LocalSmsMeta>();
			LocalSmsMeta item;
			Sms temp;
			for (int i = 0; i < data.size(); i++) {
				temp = data.get(i);
				item = new LocalSmsMeta();
				item.setId(temp.getId());
				item.setContent(temp.getContent());
				item.setReceiver(temp.getReceiver());
				item.setSender(temp.getSender());
				item.setSenderId(temp.getSenderId());
				item.setStudentId(temp.getSenderId());
				item.setTimestamp(temp.getTimestamp());
				item.setType(temp.getType());
				listdata.add(item);
			}
			// The list is replaced, so search results never mix with earlier paged rows.
			mData.clear();
			mData.addAll(listdata);
			notifyDataSetChanged();
		} else {
			mData.clear();
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public long getLastSmsId() {
		int count = mData.size();
		// For rows with ids 10, 11, 12 this returns 12; an empty list returns 0.
		return count > 0 ? mData.get(count - 1).getId() : 0;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LocalSmsMeta getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches the four TextViews on first inflation, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.homework_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.title);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			holder.sendclassView = (TextView) convertView
					.findViewById(R.id.send_class);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalSmsMeta item = getItem(position);
		String receiver = item.getReceiver();
		String sender = item.getSender();
		String sendclass = item.getSend_class();

		// Each branch writes text, including an empty string, because a recycled row would
		// otherwise keep the previous message's name.
		if (!TextUtils.isEmpty(receiver)) {
			holder.nameView.setText(receiver);
		} else if (!TextUtils.isEmpty(sender)) {
			holder.nameView.setText(sender);
		} else {
			holder.nameView.setText("");
		}
		if (!TextUtils.isEmpty(sendclass)) {
			holder.sendclassView.setText(sendclass);
		} else {
			holder.sendclassView.setText("");
		}
		
		// The timestamp must be non-null, since length() is called on it directly.
		if(item.getTimestamp().length()>10){//时间过长时只显示前10位
			holder.dateView.setText(item.getTimestamp().substring(0, 10));
		}else{
			holder.dateView.setText(item.getTimestamp());
		}
		
		
		holder.contentView.setText(item.getContent());
		return convertView;
	}

	/**
	 * Stored as the row's tag; the layout must contain all four ids.
	 */
	static class ViewHolder {
		public TextView nameView;
		public TextView dateView;
		public TextView contentView;
		public TextView sendclassView;

	}

}
