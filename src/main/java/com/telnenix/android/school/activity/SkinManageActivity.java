/*
 * Lets the user pick one of three skins from a grid and applies it only when the confirm button is
 * pressed. onCreate reads the current theme into the static theme_selected, builds one
 * SkinGridItem per ITEMS row and loads them into SkinGridAdapter. A grid tap only moves
 * theme_selected and redraws, and getView shows the tick on the cell whose themetype equals it.
 * The button writes theme_selected to SkinManager and closes the screen, so leaving any other way
 * does not change the stored theme here.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.DecorTitleActivity;
import com.telnenix.android.school.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class SkinManageActivity extends DecorTitleActivity implements AdapterView.OnItemClickListener {

    private GridView main_gridview;
    private Button changethemeButton;
    private SkinGridAdapter adapter ;
    /**
     * Static so the static nested adapter can read it; it holds the pending choice, not the
     * applied theme, and is reloaded from SkinManager each time onCreate runs.
     */
    private static int theme_selected = 0 ;
    
    
    /**
     * Each row is {label string, preview drawable}; the row index becomes the item's themetype, so
     * reordering rows changes which theme number each cell stands for.
     */
    private static final int[][] ITEMS = {
    	{R.string.skin_blue,R.drawable.skin_btn_blue},
    	{R.string.skin_orange,R.drawable.skin_btn_orange},
    	{R.string.skin_green,R.drawable.skin_btn_green},
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skinmanager);
		setTitle(R.string.change_theme);
		theme_selected =  SkinManager.getCurrentTheme();;
		SkinManager.SetBackground(this,R.id.app_bg);
		main_gridview = (GridView) findViewById(R.id.skin_gridview);
		changethemeButton =  (Button) findViewById(R.id.changtheme_btn);
		adapter = new SkinGridAdapter(this);
		main_gridview.setAdapter(adapter);
		main_gridview.setOnItemClickListener(this);
		List<SkinGridItem> list = new ArrayList<SkinGridItem>();
		// Items get themetype i, the same value as their grid position, which is why onItemClick
		// can store the tapped position directly as the theme.
		for(int i = 0;i<ITEMS.length;i++){
			list.add(new SkinGridItem(ITEMS[i][0],ITEMS[i][1],i));
		}
		adapter.loadItems(list);
		changethemeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only here is the choice persisted; e.g. tapping cell 2 and then pressing the
				// button stores theme 2.
				SkinManager.setCurrentTheme(theme_selected);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		theme_selected = position;
		// Redraws every cell so the tick moves from the old selection to the tapped one.
		adapter.notifyDataSetChanged();
	}

	public static class SkinGridItem {

		public final int imageResid;
		public final int textResid;
		public final int themetype;

		/**
		 * Items made with this constructor get themetype -1, which never equals a position stored
		 * by onItemClick, so a tap never ticks them.
		 */
		public SkinGridItem(int textResid, int imageResid) {
			this(textResid, imageResid, -1);
		}

		public SkinGridItem(int textResid, int imageResid, int type) {
			this.imageResid = imageResid;
			this.textResid = textResid;
			this.themetype = type;
		}
	}

	public static class SkinGridAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<SkinGridItem> data = new ArrayList<SkinGridItem>();

		public SkinGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the whole list rather than appending, then notifies the grid.
		 */
		public void loadItems(List<SkinGridItem> items) {
			data.clear();
			data.addAll(items);
			notifyDataSetChanged();
		}

		public void addItem(SkinGridItem item) {
			data.add(item);
			notifyDataSetChanged();
		}

		public void clearItems() {
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SkinGridItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled cell when given one; every view in it, including the tick's
			// visibility, is set again below, so state from the cell's earlier item does not carry
			// over.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.skin_item,
						parent, false);
			}

			final SkinGridItem item = getItem(position);

			final TextView textView = (TextView) convertView
					.findViewById(R.id.theme_name);
			textView.setText(item.textResid);

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.theme_color);
			imageView.setImageResource(item.imageResid);
			
			final ImageView iv_selected = (ImageView) convertView.findViewById(R.id.theme_selected);
			// Compares with the outer class's static selection; cells whose themetype matches show
			// the tick, all others are set to GONE.
			if(theme_selected == item.themetype){
				iv_selected.setVisibility(View.VISIBLE);
			}else{
				iv_selected.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
