package com.dough.trade.model.confirmation;

/**
 * Severity of a preflight note.
 */
public enum ConfirmationNoteType {
  ERROR,
  WARNING,
  INFO
}
