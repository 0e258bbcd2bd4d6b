package com.telnenix.android.school.topic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.telnenix.android.school.widget.GuideScrollLayout;

/**
 * The topic grid's pages side by side, paged by swipes or by {@link #setToScreen}; the listener
 * hears each new page.
 */
public class ScrollLayout extends GuideScrollLayout {

	public interface PageListener {
		void page(int page);
	}

	/** The number of pages the topic screen lays out. */
	public static class Configure {
		public static int countPages = 0;

		public static void init(Activity activity) {
			countPages = 0;
		}
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageListener(final PageListener listener) {
		SetOnViewChangeListener(new GuideScrollChangeListener() {
			@Override
			public void OnViewChange(int position) {
				listener.page(position);
			}

			@Override
			public void doWhenFinish() {
			}
		});
	}

	public void setToScreen(int screen) {
		snapToScreen(screen);
	}
}
