package com.telnenix.android.school.widget.internal;

import android.view.View;

/**
 * Exposes both the public and the internal empty-view setters.
 */
public interface EmptyViewMethodAccessor {
  /**
   * Sets the view shown when there is no content.
   */
  void setEmptyView(View emptyView);

  /**
   * Sets the empty view directly on the underlying view.
   */
  void setEmptyViewInternal(View emptyView);
}
