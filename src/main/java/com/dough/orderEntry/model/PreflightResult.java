package com.dough.orderEntry.model;

import com.dough.boule.Key;
import com.dough.trade.model.confirmation.ConfirmationNote;
import com.dough.trade.model.confirmation.ConfirmationNoteType;
import com.dough.util.RequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The backend's preflight answer for an order: errors, warnings and informational notes, each
 * list firing its Property key when it grows. It completes through complete(): as an error when
 * it holds errors (with the first error's message), else as loaded.
 */
public class PreflightResult extends RequestState {
  public enum Property implements Key {
    warningDetailMessages, errorContainer, notes
  }

  private final List<ConfirmationNote> errors = new ArrayList<>();
  private final List<ConfirmationNote> warnings = new ArrayList<>();
  private final List<ConfirmationNote> notes = new ArrayList<>();

  /** A completed result with a single error. */
  public static PreflightResult simpleError(final String message) {
    final PreflightResult result = new PreflightResult();
    result.addError(null, message);
    result.complete();
    return result;
  }

  public void addError(final String code, final String message) {
    add(errors, Property.errorContainer, new ConfirmationNote(ConfirmationNoteType.ERROR, code, message));
  }

  public void addWarning(final String code, final String message) {
    add(warnings, Property.warningDetailMessages, new ConfirmationNote(ConfirmationNoteType.WARNING, code, message));
  }

  public void addNote(final String message) {
    add(notes, Property.notes, new ConfirmationNote(ConfirmationNoteType.INFO, null, message));
  }

  private void add(final List<ConfirmationNote> list, final Property key, final ConfirmationNote note) {
    final List<ConfirmationNote> old = new ArrayList<>(list);
    list.add(note);
    trigger(willTrigger(key, old, new ArrayList<>(list)));
  }

  /** Completes the request: an error carrying the first error's message, else loaded. */
  public void complete() {
    if (errors.isEmpty()) {
      setLoaded();
    } else {
      setError(errors.get(0).getMessage());
    }
  }

  public List<ConfirmationNote> getErrorContainer() {
    return Collections.unmodifiableList(errors);
  }

  public List<ConfirmationNote> getWarningDetailMessages() {
    return Collections.unmodifiableList(warnings);
  }

  public List<ConfirmationNote> getNotes() {
    return Collections.unmodifiableList(notes);
  }
}
