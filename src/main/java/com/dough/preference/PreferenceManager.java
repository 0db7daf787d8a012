package com.dough.preference;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Root of the signed-in user's preference store, shared by the panes that persist settings.
 */
@Singleton
public class PreferenceManager {
  @Inject
  public PreferenceManager() {
  }
}
