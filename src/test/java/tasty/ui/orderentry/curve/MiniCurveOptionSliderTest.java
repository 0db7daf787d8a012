/*
 * Checks where a mini-curve flag and slider for an order leg are drawn. Their text comes from
 * quantity, strike and type, the top offset from the leg's expiration row, and the left offset
 * from the strike's column. A leg whose row isn't visible gets NaN. The slider's text picks up a
 * quantity change only after the run loop runs its pending work.
 */
package tasty.ui.orderentry.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dough.trade.model.Action;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntryLeg;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

class MiniCurveOptionSliderTest {
  private final CurveFixture f = new CurveFixture();
  private final CurveTicksState ticks = new CurveTicksState();

  /**
   * Builds a fresh anonymous subclass of the flag on each call, sharing the tick state and the
   * fixture's visible state.
   */
  private MiniCurveFlag<OrderEntryLeg> flag(OrderEntryLeg leg) {
    return new MiniCurveFlag<>(ticks, f.curveVisibleState, f.runLoop, leg) {
    };
  }

  @Test
  void flagAndSliderSitOnTheLegsRowAndStrike() {
    f.curveVisibleState.setViewHeight(400);
    f.curveVisibleState.setRowHeight(20);
    f.curveVisibleState.setColumnWidth(80);
    ticks.setStrikes(List.of(440d, 450d, 460d));

    // Center 200, center row half 10; rows: Jan put, Jan call, Feb call.
    assertEquals("+1 450C", flag(f.febCall).getText());
    assertEquals(130, flag(f.febCall).calcAnchorTopOffset());
    assertEquals("-1 440P", flag(f.janPut).getText());
    assertEquals(210, flag(f.janPut).calcAnchorTopOffset());
    // March has no visible row, so there is nothing to anchor to and the offset is NaN.
    assertEquals(Double.NaN, flag(f.leg("240315C00450000", OptionType.CALL, f.mar, Action.BUY)).calcAnchorTopOffset());

    final MiniCurveOptionSlider slider = new MiniCurveOptionSlider(f.runLoop, f.curveVisibleState, ticks, f.febCall);
    f.runLoop.runPending();
    assertEquals("+1 450C", slider.getText());
    // The new quantity reaches the bound text only once the run loop has run the pending update.
    f.febCall.setQuantity(Quantity.from("2"));
    f.runLoop.runPending();
    assertEquals("+2 450C", slider.textProperty().get());

    // Row 2 of three rows centered in 400: 40 + 170; strike 450 column center 120, half a column left.
    assertEquals(210, slider.calcTopViewOffset());
    assertEquals(80, slider.calcLeftViewOffset());
    // Under ALL_CALL this leg's top offset becomes NaN, so the slider has no row to sit on.
    f.curveVisibleState.setCurrentMode(ExpirationVisibilityMode.ALL_CALL);
    assertEquals(Double.NaN, slider.calcTopViewOffset());
  }
}
