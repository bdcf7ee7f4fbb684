/*
 * A RecyclerView that reports over-scroll events to an optional listener once the base class has
 * handled them, for code that reacts to scrolling past an edge.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CRecyclerView extends RecyclerView {
  private OnOverScrollListener onOverScrollListener;

  public CRecyclerView(final Context context) {
    super(context);
  }

  public CRecyclerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    // Only one listener is kept. Setting a new one replaces it, and null turns the callback off.
    if (onOverScrollListener != null)
      onOverScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  public void setOnOverScrollListener(final OnOverScrollListener listener) {
    this.onOverScrollListener = listener;
  }

  public static interface OnOverScrollListener {
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
  }
}
