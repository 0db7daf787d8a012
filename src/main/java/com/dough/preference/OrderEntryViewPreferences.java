package com.dough.preference;

/**
 * The user's order-entry view preferences: whether a ticket is duplicated after a successful
 * placement, and how long a confirmation pauses (ms) before it can be sent.
 */
public class OrderEntryViewPreferences {
  private boolean duplicateTradeAfterSuccessfulPlacement;
  private int confirmationPauseLength = 1000;

  public boolean getDuplicateTradeAfterSuccessfulPlacement() {
    return duplicateTradeAfterSuccessfulPlacement;
  }

  public void setDuplicateTradeAfterSuccessfulPlacement(boolean duplicate) {
    duplicateTradeAfterSuccessfulPlacement = duplicate;
  }

  public int getConfirmationPauseLength() {
    return confirmationPauseLength;
  }

  public void setConfirmationPauseLength(int millis) {
    confirmationPauseLength = millis;
  }
}
