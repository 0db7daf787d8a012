package com.dough.trade.util;

import com.dough.orderEntry.model.PreflightResult;
import com.dough.trade.model.confirmation.ConfirmationNote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Turns preflight answers into confirmation notes.
 */
public final class ConfirmationNoteUtil {
  /** Backend codes (or parts of them) that mean the account needs more funds. */
  public static final Collection<String> DEPOSIT_FUNDS_CODES = Collections.singletonList("insufficient_buying_power");

  /** A new list: the errors, then the warnings, then the informational notes. */
  public static List<ConfirmationNote> createNotes(final PreflightResult preflightResult) {
    final List<ConfirmationNote> notes = new ArrayList<>();
    if (null != preflightResult) {
      notes.addAll(preflightResult.getErrorContainer());
      notes.addAll(preflightResult.getWarningDetailMessages());
      notes.addAll(preflightResult.getNotes());
    }
    return notes;
  }
}
