/*
 * Checks how UiPreflightResultMulti turns a PreflightResult's messages into text by kind. Errors
 * are joined with newlines in the order they were added, warnings and notes go to their own
 * columns, and a kind with no messages gives an empty string.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dough.orderEntry.model.PreflightResult;

import org.junit.jupiter.api.Test;

class UiPreflightResultMultiTest {
  private static String text(final UiPreflightResultMulti field, final PreflightResult result) {
    return field.getFormatter().format(result);
  }

  @Test
  void errorAndWarningMessages() {
    final PreflightResult result = new PreflightResult();
    result.addError("insufficient_buying_power_for_order", "Not enough buying power.");
    result.addError(null, "Market is closed.");
    result.addWarning("wide_spread", "The spread is wide.");
    result.addNote("Commission is $1.00.");

    assertEquals("Not enough buying power.\nMarket is closed.", text(UiPreflightResultMulti.ERROR_MESSAGES, result));
    assertEquals("The spread is wide.", text(UiPreflightResultMulti.WARNING_MESSAGES, result));
    assertEquals("Commission is $1.00.", text(UiPreflightResultMulti.INFO_MESSAGES, result));
    // Only the error carrying the buying-power code reaches the deposit-funds column; the
    // market-closed error, added with a null code, is left out.
    assertEquals("Not enough buying power.", text(UiPreflightResultMulti.DEPOSIT_FUNDS_MESSAGES, result));

    final PreflightResult simple = PreflightResult.simpleError("Unsupported session.");
    assertEquals("Unsupported session.", text(UiPreflightResultMulti.ERROR_MESSAGES, simple));
    assertEquals("", text(UiPreflightResultMulti.WARNING_MESSAGES, simple));
  }
}
