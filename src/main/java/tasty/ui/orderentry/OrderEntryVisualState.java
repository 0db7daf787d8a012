package tasty.ui.orderentry;

/**
 * What the ticket shows: the editable entry, or the confirmation of the order about to be sent.
 */
public enum OrderEntryVisualState {
  EDIT, CONFIRMATION;

  public boolean isConfirmation() {
    return this == CONFIRMATION;
  }
}
