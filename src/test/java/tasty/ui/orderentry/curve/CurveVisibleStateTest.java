/*
 * Tests CurveVisibleState on a shared CurveFixture: which expiration rows each visibility mode
 * produces, index lookups by security or by date, the overlay flags that follow the analysis
 * toggle, and cutting the rows to a row count. A mode or chain change shows up in the rows only
 * after the fixture's run loop runs its pending work, so each check of rows() after such a change
 * comes after runPending().
 */
package tasty.ui.orderentry.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.UnderlyingQuote;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CurveVisibleStateTest {
  private final CurveFixture f = new CurveFixture();
  private final CurveVisibleState state = f.curveVisibleState;

  /**
   * Renders the visible rows as the last four digits of the expiration code plus the option type,
   * so the default Jan put and Jan call read "119 PUT, 119 CALL".
   */
  private String rows() {
    return state.getVisibleExpirations().stream()
        .map(row -> row.getOptionExpiration().getExpirationCode() % 10000 + " " + row.getOptionType())
        .collect(Collectors.joining(", "));
  }

  @Test
  void showsExpirationsByModeWithLookupsAndFlags() {
    assertEquals("119 PUT, 119 CALL, 216 CALL", rows());
    // The Jan call sits in row 1, after the Jan put; a date with no visible row, March here, gives
    // -1.
    assertEquals(1, state.findOptionExpirationIndexBy(f.janCall.getSecurity()));
    assertEquals(2, state.findOptionExpirationIndexBy(f.feb.getDate()));
    assertEquals(-1, state.findOptionExpirationIndexBy(f.mar.getDate()));
    assertTrue(state.isProfitabilityZonesVisible());
    assertTrue(state.isOptionStrikeQuotePricesVisible());

    // With analysis shown, both overlays hide; the ALL_PUT mode below brings strike quote prices
    // back even with analysis still on.
    f.analysisState.showAnalysisProperty().setValue(true);
    assertFalse(state.isProfitabilityZonesVisible());
    assertFalse(state.isOptionStrikeQuotePricesVisible());

    state.setCurrentMode(ExpirationVisibilityMode.ALL_PUT);
    f.runLoop.runPending();
    assertEquals("119 PUT, 216 PUT, 315 PUT", rows());
    assertEquals(OptionType.PUT, state.getShowCallOrPut());
    assertTrue(state.isOptionStrikeQuotePricesVisible());

    assertEquals("STOCK", state.getStockLegButtonText());
    final Security es = new Security(AssetType.FUTURES, "/ESH4");
    // Once a futures underlying is loaded, the button text follows the underlying's asset type.
    f.loadingState.setUnderlying(es, new UnderlyingQuote(new Quote(es)));
    assertEquals("FUTURES", state.getStockLegButtonText());

    // LEGS without a selected chain shows no rows.
    state.setCurrentMode(ExpirationVisibilityMode.LEGS);
    f.optionChainState.setSelectedOptionChain(null);
    f.runLoop.runPending();
    assertEquals("", rows());
  }

  @Test
  void cutsRowsToTheRowCount() {
    state.setCurrentMode(ExpirationVisibilityMode.ALL_CALL);
    state.setVisibleExpirationRowCount(2);
    f.runLoop.runPending();
    assertEquals("119 CALL, 216 CALL", rows());
  }

  @Test
  void findsTheRowIgnoringOptionType() {
    // The default rows have no Feb put row, so the exact lookup gives -1, while the lookup that
    // ignores the type lands on the Feb call's row 2.
    final Security febPut = f.option("240216P00450000", OptionType.PUT, f.feb);
    assertEquals(-1, state.findOptionExpirationIndexBy(febPut));
    assertEquals(2, state.findOptionExpirationIndexIgnoringOptionType(febPut));
  }
}
