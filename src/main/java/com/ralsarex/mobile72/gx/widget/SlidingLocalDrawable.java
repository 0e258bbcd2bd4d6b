/*
 * An auto-advancing image carousel: it inflates a layout holding a ViewPager and a circle
 * indicator, fills one page per AdvModel with its pic_url image through ImageLoader, and reports
 * taps through OnPagerClickListener. Callers pass the list with setImagesInfo before calling
 * setAutoPlayInterval, because that method reads the list. A Handler loop handles message 0 once
 * per interval. autoPlay decides whether the loop schedules its next tick, and isContinuePlay
 * decides whether a tick moves the pager. Touches, page changes and attach or detach each re-arm
 * or clear the pending tick.
 */
package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.data.AdvModel;
import com.ralsarex.mobile72.gx.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SlidingLocalDrawable extends RelativeLayout {

    private ViewPager mViewPager;
    private List<AdvModel> advList;
    private Context context;
    private float currentAspectRatio = 0;
    private int screenWidth;
    /**
     * Delay in milliseconds between auto-advance ticks; it is also used when a page change or
     * attach re-arms the loop.
     */
    private int autoPlayInterval = 3000;
    private OnPagerClickListener mOnPagerClickListener;
    /**
     * Set to false while a finger drags the pager, so ticks still arrive but skip advancing.
     */
    private Boolean isContinuePlay = false;
    /**
     * Stays false until setAutoPlayInterval or setAutoPlay turns it on.
     */
    private Boolean autoPlay = false;

    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The next tick is queued before advancing, so the loop keeps running while a drag
            // pauses it. autoPlay being false ends the loop at its next tick; detaching the view
            // ends it at once.
            if (autoPlay) {
                sendEmptyMessageDelayed(0, autoPlayInterval);
                if (isContinuePlay) {
                    int cur = mViewPager.getCurrentItem();
                    // Wraps to the first page: with 3 items and the current page at 2, cur + 1 = 3
                    // is at least 3, so cur becomes 0.
                    if (cur + 1 >= advList.size()) {
                        cur = 0;
                    } else {
                        cur++;
                    }
                    mViewPager.setCurrentItem(cur);
                }
            }
        }

    };

    /**
     * Inflates sliding_pagers into this layout itself and makes the pager fill it.
     */
    public SlidingLocalDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sliding_pagers, this);
        this.context = context;
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewPager.LayoutParams.MATCH_PARENT,
                        ViewPager.LayoutParams.MATCH_PARENT));
    }

    /**
     * Records the screen width, enables advancing and builds the adapter and indicator from the
     * given list, which the adapter reads directly on every call.
     */
    public void setImagesInfo(Context context, List<AdvModel> advList) {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        this.advList = advList;
        isContinuePlay = true;
        this.context = context;
        initInnerViews(context);
    }

    /**
     * Turns autoplay on and, when there is more than one page, replaces any pending tick with one
     * a full interval away.
     */
    public void setAutoPlayInterval(int autoPlayInterval) {
        this.autoPlayInterval = autoPlayInterval;
        autoPlay = true;
        if (advList.size() > 1) {
            // Clearing first keeps exactly one tick queued, so repeated calls do not run the loop
            // at double speed.
            viewHandler.removeMessages(0);
            viewHandler.sendEmptyMessageDelayed(0, autoPlayInterval);
        }
    }

    private void initInnerViews(Context context) {
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setCentered(true);
        mViewPager.setAdapter(new ImgAdapter(context));

        // Each time the indicator reports a page change, the next tick is pushed back a full
        // interval, so a manual swipe is not followed at once by an automatic one.
        CirclePageIndicator.ExtraListener mExtraListener = new CirclePageIndicator.ExtraListener() {
            @Override
            public void PageChanged(int position) {
                if (advList != null) {
                    viewHandler.removeMessages(0);
                    viewHandler.sendEmptyMessageDelayed(0, autoPlayInterval);
                }
            }
        };
        ((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(mViewPager, mExtraListener);
        mViewPager.setCurrentItem(0);
        // A MOVE pauses advancing, while UP and every other action resume it.
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isContinuePlay = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinuePlay = false;
                        break;
                    default:
                        isContinuePlay = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe.
                return false;
            }
        });
    }

    public void setContinuePlay(Boolean isContinue) {
        isContinuePlay = isContinue;
    }

    /**
     * Setting true here does not queue a tick by itself; the loop starts on the next attach or
     * setAutoPlayInterval call.
     */
    public void setAutoPlay(Boolean play) {
        autoPlay = play;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching drops the queued tick, so reattaching restarts the loop when autoplay is on
        // and there are at least two pages.
        if (autoPlay && advList != null && advList.size() > 1) {
            viewHandler.removeMessages(0);
            viewHandler.sendEmptyMessageDelayed(0, autoPlayInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        viewHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public void setOnPagerClickListener(
            OnPagerClickListener mOnPagerClickListener) {
        this.mOnPagerClickListener = mOnPagerClickListener;
    }

    private final class ImgAdapter extends PagerAdapter {

        private Context mContext;

        public ImgAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Page count equals the list size, so the list must be set before the pager asks for
            // it.
            return advList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            final AdvModel adv = advList.get(position);

            // Each new page resets this carousel's height to 150 dp; this needs the layout params
            // that inflation from XML provides.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = Utils.dp2px(mContext, 150);
            requestLayout();
            mViewPager.requestLayout();

            final ImageView mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(adv.pic_url, mImageView);
            // The listener keeps this page's index so a tap reports the right entry.
            mImageView.setOnClickListener(new InnerPagerClickListener(mImageView, position));
            ((ViewPager) view).addView(mImageView,
                    new RelativeLayout.LayoutParams(
                            ViewPager.LayoutParams.MATCH_PARENT,
                            ViewPager.LayoutParams.MATCH_PARENT));
            return mImageView;
        }

    }

    /**
     * Forwards a page tap to the registered listener with the image view and its list index.
     */
    private class InnerPagerClickListener implements View.OnClickListener {

        private View view;
        private int position;

        private InnerPagerClickListener(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnPagerClickListener != null) {
                mOnPagerClickListener.onClick(view, position);
            }
            AdvModel item = advList.get(position);
            item.visit_url.equals("");
        }
    }

    /**
     * This interface is package-private, so only classes in this package can implement it.
     */
    interface OnPagerClickListener {
        void onClick(View view, int position);
    }

}
