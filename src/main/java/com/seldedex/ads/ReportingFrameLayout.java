package com.seldedex.ads;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A simple FrameLayout subclass that determines its observable visibility
 * and notifies a listener whenever a touch on it is released.
 */
public class ReportingFrameLayout extends FrameLayout {

  private final Rect visibleRect = new Rect();

  private OnClickSuperListener clickListener;

  public ReportingFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ReportingFrameLayout(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
  }

  public void setOnClickSuperListener(OnClickSuperListener listener) {
    this.clickListener = listener;
  }

  /**
   * Checked before the children see the event, so the listener runs on every ACTION_UP, even when
   * a child consumes the touch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    // Intercept the event here so the listener is notified regardless of how the
    // children handle the click.
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      if (clickListener != null) {
        clickListener.onClickSuper();
      }
    }
    return super.dispatchTouchEvent(motionEvent);
  }

  /**
   * Returns true if this view is at least 50% visible on the screen.
   */
  public final boolean isMostlyVisible() {
    // Returns false when the view is not VISIBLE or has no parent.
    if (getVisibility() == VISIBLE && getParent() != null) {
      ((ViewGroup) getParent()).getHitRect(visibleRect);
      // Areas are multiplied as longs so large views cannot overflow int. For example, a 1000x600
      // view passes once at least 300000 pixels are visible.
      return getLocalVisibleRect(visibleRect)
          && (long) visibleRect.height() * visibleRect.width() * 100L
              >= (long) getHeight() * getWidth() * 50L;
    }
    return false;
  }
}
