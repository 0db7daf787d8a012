package com.dough.permission;

import javax.inject.Inject;

/**
 * Feature flags of the signed-in session. No flag is switched by the tickets yet; they receive it
 * so that new behaviour can be gated per user.
 */
public class FeatureFlagManager {
  @Inject
  public FeatureFlagManager() {
  }
}
