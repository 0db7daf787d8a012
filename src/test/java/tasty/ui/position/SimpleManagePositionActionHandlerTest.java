/*
 * Checks that the position action handler fills the right ticket for each manage-position action
 * and computes closing prices from what a position cost. The handler is built from its generated
 * factory over one TradingFixture, so the plain, bracket and conditional tickets it writes to are
 * the same objects the assertions read. Positions come from the fixture's helper, which registers
 * them on the fixture account with a multiplier of 100 for options. ticket() and legs() flatten an
 * order into "action quantity symbol" text, so a whole ticket compares as one string.
 */
package tasty.ui.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tasty.ui.position.TradingFixture.option;
import static tasty.ui.position.TradingFixture.position;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OptionChain;
import com.dough.trade.model.OptionChainType;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.icon.TastyworksIcon;
import tasty.ui.orderentry.futuresroll.FuturesRollEntryManager;

class SimpleManagePositionActionHandlerTest {
	private final TradingFixture fixture = new TradingFixture();
	private final Security spy = new Security(AssetType.STOCK, "SPY");
	/**
	 * Two long calls opened at 5.00 and one short put opened at 2.00; the call closes with
	 * SELL_TO_CLOSE and the put with BUY_TO_CLOSE.
	 */
	private final PositionEntry longCall = position(fixture.account, option(spy, OptionType.CALL, 450), PositionType.LONG, "2", 5);
	private final PositionEntry shortPut = position(fixture.account, option(spy, OptionType.PUT, 400), PositionType.SHORT, "1", 2);
	/**
	 * Each supplier hands back the fixture's shared manager; only the futures roll manager is
	 * built fresh, over the same ticket and session.
	 */
	private final ManagePositionActionHandler handler = SimpleManagePositionActionHandler_Factory.create(() -> fixture.orderEntryManager,
			() -> fixture.bracket, () -> fixture.conditional, () -> new FuturesRollEntryManager(fixture.orderEntryManager, fixture.tradeSession)).get();

	@Test
	void routesEachActionToItsTicket() {
		assertEquals("Close at % Profit", ManagePositionAction.CLOSE_AT_PERCENT.getTitle());
		assertEquals(TastyworksIcon.CLOSE, ManagePositionAction.CLOSE_AT_PERCENT.getIcon());
		// There are fourteen mobile actions, and quick roll comes first.
		assertEquals(14, ManagePositionAction.MOBILE_ACTIONS.size());
		assertEquals(ManagePositionAction.QUICK_ROLL, ManagePositionAction.MOBILE_ACTIONS.get(0));

		// Each call returns a request state that is already loaded, with no run-loop advance.
		assertTrue(handler.closePositionEntries(List.of(longCall, shortPut)).isLoaded());
		OrderEntry order = new OrderEntry();
		order.getLegs().add(new OrderEntryLeg(option(spy, OptionType.CALL, 460), Action.SELL_TO_OPEN, Quantity.from("2")));
		assertTrue(handler.openOrderEntry(order, longCall).isLoaded());
		// The closing legs of both positions stay on the ticket, and the new order's leg follows
		// them.
		assertEquals("SELL_TO_CLOSE 2 SPY 991231C00450000, BUY_TO_CLOSE 1 SPY 991231P00400000, SELL_TO_OPEN 2 SPY 991231C00460000", ticket());

		assertTrue(handler.startBracketOrder(longCall).isLoaded());
		// A bracket for one position is an OCO pair whose profit and stop orders each close the
		// whole position.
		assertEquals(ComplexOrderType.OCO, fixture.bracket.getComplexOrderEntry().getType());
		assertEquals("SELL_TO_CLOSE 2 SPY 991231C00450000", legs(fixture.bracket.getCloseAtProfitEntry()));
		assertEquals("SELL_TO_CLOSE 2 SPY 991231C00450000", legs(fixture.bracket.getStopLossEntry()));
		assertTrue(handler.startConditionalOrder(List.of(longCall)).isLoaded());
		// The closing order is priced at the position's mark, the price of one contract.
		assertEquals("SELL_TO_CLOSE 2 SPY 991231C00450000", ticket());
		// No quote is published in this test, so the 5.0 equals the price the position was created
		// with.
		assertEquals(5.0, fixture.orderEntryManager.getOrderEntry().getLimitPrice());

		OptionChain chain = new OptionChain(OptionChainType.STANDARD);
		// A second expiration 15 days after the fixture's, at 86,400,000 ms a day, gives quick
		// roll somewhere to roll to.
		chain.getExpirations().add(new OptionExpiration(chain, new Date(TradingFixture.EXPIRATION.getTime() + 15 * 86_400_000L), "SPY", 21000115));
		fixture.optionChainState.setSelectedOptionChain(chain);
		assertTrue(handler.quickRoll(longCall).isLoaded());
		// The roll closes both long calls and opens the same strike and quantity in the selected
		// chain's expiration.
		assertEquals("SELL_TO_CLOSE 2 SPY 991231C00450000, BUY_TO_OPEN 2 SPY 000115C00450000", ticket());

		Security march = new Security(AssetType.FUTURES, "/ESH5");
		// A short of three contracts rolls by buying them back and selling three of the contract
		// the futures roll manager picks.
		assertTrue(handler.startRollFutures(position(fixture.account, march, PositionType.SHORT, "3", 5000)).isLoaded());
		assertEquals("BUY_TO_CLOSE 3 /ESH5, SELL_TO_OPEN 3 /ESM5", ticket());
	}

	@Test
	void closesAtPercentOfWhatThePositionCost() {
		// Bought at 5.00, 50% profit closes at 7.50; sold at 2.00, it closes at 1.00.
		handler.closeAtPercent(Percent.fromPercent(50), List.of(longCall));
		assertEquals(7.5, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
		handler.closeAtPercent(Percent.fromPercent(50), List.of(shortPut));
		assertEquals(1.0, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
		// The put ticket replaced the call ticket instead of adding to it.
		assertEquals("BUY_TO_CLOSE 1 SPY 991231P00400000", ticket());
	}

	@Test
	void closingPricesStayOnTheTicketWhileQuoted() {
		// Three long puts opened at 2.40 and two short calls opened at 1.80.
		PositionEntry puts = position(fixture.account, option(spy, OptionType.PUT, 420), PositionType.LONG, "3", 2.40);
		PositionEntry calls = position(fixture.account, option(spy, OptionType.CALL, 470), PositionType.SHORT, "2", 1.80);
		// Quoted at mids of 3.10 and 1.20, which must not replace the computed prices.
		Quote putQuote = new Quote(puts.getSecurity());
		putQuote.setBidAsk(3.00, 3.20);
		fixture.quoteService.publish(putQuote);
		Quote callQuote = new Quote(calls.getSecurity());
		callQuote.setBidAsk(1.10, 1.30);
		fixture.quoteService.publish(callQuote);
		handler.closeAtPercent(Percent.fromPercent(50), List.of(puts));
		// 2.40 raised by 50% gives 3.60, not the 3.10 mid.
		assertEquals(3.60, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
		handler.closeAtPercent(Percent.fromPercent(50), List.of(calls));
		// A short position profits as the price falls, so 1.80 lowered by 50% gives 0.90.
		assertEquals(0.90, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
		// The map closes only 2 of the 3 puts; the calls have no entry in it.
		handler.closePositionEntriesAtProfit(Percent.fromPercent(25), List.of(puts, calls), Map.of(puts, Quantity.from("2")));
		assertEquals(0.75, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
		// Passing the chain's costs, a gain of 120 and a debit of 720, moves the 50% target for
		// the same puts from 3.60 to 3.20.
		handler.closePositionEntriesAtProfitWithOrderChain(Percent.fromPercent(50), List.of(puts), Map.of(),
				Cost.create(120, CostEffect.GAIN), Cost.create(720, CostEffect.DEBIT));
		assertEquals(3.20, fixture.orderEntryManager.getOrderEntry().getLimitPrice());
	}

	/**
	 * Reads the plain order-entry ticket, where the closing and rolling actions land.
	 */
	private String ticket() {
		return legs(fixture.orderEntryManager.getOrderEntry());
	}

	/**
	 * The order's legs as "action quantity symbol".
	 */
	private static String legs(OrderEntry order) {
		// Collapses the padding inside option symbols, so "SPY   991231C00450000" becomes "SPY
		// 991231C00450000".
		return order.getLegs().stream()
				.map(leg -> leg.getAction() + " " + leg.getQuantity() + " " + leg.getSecurity().getSymbol().replaceAll(" +", " "))
				.collect(Collectors.joining(", "));
	}
}
