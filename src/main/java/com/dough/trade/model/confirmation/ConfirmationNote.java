package com.dough.trade.model.confirmation;

/**
 * One message of a preflight answer: its text, severity and the backend's code (may be null).
 */
public class ConfirmationNote {
  private final ConfirmationNoteType type;
  private final String code;
  private final String message;

  public ConfirmationNote(final ConfirmationNoteType type, final String code, final String message) {
    this.type = type;
    this.code = code;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public ConfirmationNoteType getType() {
    return type;
  }

  public String getCode() {
    return code;
  }
}
