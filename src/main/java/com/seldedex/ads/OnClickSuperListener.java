package com.seldedex.ads;

/**
 * Invoked by ReportingFrameLayout on every ACTION_UP, before its children handle the event.
 */
public interface OnClickSuperListener {

  /**
   * Callback for onClick.
   *
   * Unlike onClick, it doesn't matter who is holding onto this and what they
   * handle. This callback always runs when the touch is detected. This is ideal
   * to implement to detect a click without losing the behavior of the children.
   */
  void onClickSuper();
}
