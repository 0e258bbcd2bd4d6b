package com.ralsarex.lib;

import java.lang.ref.WeakReference;

/**
 * Bitmap loading helpers.
 */
public class BitmapUtils {

    /**
     * One picture's load for the view that shows it; the view is held weakly, so a load whose
     * view is gone can stop.
     */
    public static class BitmapLoadTask<T> {

        private final WeakReference<T> mTargetContainer;
        private volatile boolean mCancelled;
        private volatile long mTotal;
        private volatile long mCurrent;

        public BitmapLoadTask(T targetContainer) {
            mTargetContainer = new WeakReference<T>(targetContainer);
        }

        public T getTargetContainer() {
            return mTargetContainer.get();
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public void cancel() {
            mCancelled = true;
        }

        /** Records how much of the picture has arrived. */
        public void updateProgress(long total, long current) {
            mTotal = total;
            mCurrent = current;
        }

        public long getTotal() {
            return mTotal;
        }

        public long getCurrent() {
            return mCurrent;
        }
    }
}
