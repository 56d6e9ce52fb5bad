/*
 * Writes a debug log entry for each fragment lifecycle callback after calling the superclass, so a
 * fragment that extends it gets a trace of its lifecycle from attach to detach, plus activity
 * results, under its own class name.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.logging.AppLogger;

public class DebugFragment extends Fragment {
  /**
   * getClass() returns the runtime class, so in a subclass the tag is the subclass's simple name,
   * not "DebugFragment".
   */
  public final String TAG = getClass().getSimpleName();

  /**
   * Has to come after TAG, because field initializers run in textual order and TAG would otherwise
   * still be null here.
   */
  private final AppLogger logger = new AppLogger(TAG);

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    logger.debug("onAttach()");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.debug("onCreate()");
  }

  @Override
  public void onStart() {
    super.onStart();
    logger.debug("onStart()");
  }

  @Override
  public void onResume() {
    super.onResume();
    logger.debug("onResume()");
  }

  @Override
  public void onPause() {
    super.onPause();
    logger.debug("onPause()");
  }

  @Override
  public void onStop() {
    super.onStop();
    logger.debug("onStop()");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    logger.debug("onDestroy()");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    logger.debug("onDetach()");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    logger.debug("onActivityResult()");
  }
}
