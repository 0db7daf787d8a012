/*
 * Implements every position action by passing its arguments straight to one of four order-entry
 * managers and returning their RequestState. Close, roll and plain order-entry actions go to the
 * general order entry manager. Bracket, conditional and futures-roll actions each go to their own
 * manager.
 */
package tasty.ui.position;

import com.dough.trade.model.BelongsToAccount;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.PositionEntry;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.util.RequestState;

import dagger.Reusable;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.ui.orderentry.complex.BracketOrderEntryManager;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager;
import tasty.ui.orderentry.futuresroll.FuturesRollEntryManager;

@Reusable
public class SimpleManagePositionActionHandler implements ManagePositionActionHandler {
	private final OrderEntryManager orderEntryManager;
	private final BracketOrderEntryManager bracketOrderEntryManager;
	private final ConditionalOrderEntryManager conditionalOrderEntryManager;
	private final FuturesRollEntryManager futuresRollEntryManager;

	@Inject
	public SimpleManagePositionActionHandler(
			OrderEntryManager orderEntryManager,
			BracketOrderEntryManager bracketOrderEntryManager,
			ConditionalOrderEntryManager conditionalOrderEntryManager,
			FuturesRollEntryManager futuresRollEntryManager
	) {
		this.orderEntryManager = orderEntryManager;
		this.bracketOrderEntryManager = bracketOrderEntryManager;
		this.conditionalOrderEntryManager = conditionalOrderEntryManager;
		this.futuresRollEntryManager = futuresRollEntryManager;
	}

	@Override
	public RequestState openOrderEntry(OrderEntry orderEntry, BelongsToAccount account) {
		// Either adds the order's legs to the current entry or resets the entry with them; the
		// choice belongs to the order entry manager.
		return orderEntryManager.addOrderLegsOrReset(orderEntry, account);
	}

	@Override
	public RequestState closePositionEntries(List<PositionEntry> entries) {
		return orderEntryManager.closePositionEntriesOrAddToCurrentEntry(entries);
	}

	@Override
	public RequestState closeAtPercent(Percent target, List<PositionEntry> positionEntries) {
		// Both closeAtPercent and the three-argument method below land on overloads of
		// closePositionEntriesAtProfit. This one passes no preferred quantities.
		return orderEntryManager.closePositionEntriesAtProfit(target, positionEntries);
	}

	@Override
	public RequestState closePositionEntriesAtProfit(Percent percent, List<PositionEntry> positionEntries, Map<PositionEntry, Quantity> preferredQuantities) {
		return orderEntryManager.closePositionEntriesAtProfit(percent, positionEntries, preferredQuantities);
	}

	@Override
	public RequestState closePositionEntriesAtProfitWithOrderChain(Percent percent, List<PositionEntry> positionEntries, Map<PositionEntry, Quantity> preferredQuantities, Cost realizedGain, Cost totalCost) {
		// The order-chain variant adds realized gain and total cost to the same close-at-profit
		// call.
		return orderEntryManager.closePositionEntriesAtProfit(percent, positionEntries, preferredQuantities, realizedGain, totalCost);
	}

	@Override
	public RequestState startBracketOrder(PositionEntry positionEntry) {
		return bracketOrderEntryManager.startBracketOrder(positionEntry);
	}

	@Override
	public RequestState startBracketOrder(List<PositionEntry> positionEntries) {
		return bracketOrderEntryManager.startBracketOrder(positionEntries);
	}

	@Override
	public RequestState startRollFutures(PositionEntry positionEntry) {
		// The roll manager's return value is not used, and success is reported as soon as the roll
		// has been started.
		futuresRollEntryManager.startRoll(positionEntry);
		return RequestState.success();
	}

	@Override
	public RequestState quickRoll(PositionEntry positionEntry) {
		return orderEntryManager.rollPositionEntry(positionEntry);
	}

	@Override
	public RequestState quickRollEntries(List<PositionEntry> positionEntries) {
		return orderEntryManager.rollPositionEntries(positionEntries);
	}

	@Override
	public RequestState startConditionalOrder(List<PositionEntry> positionEntries) {
		return conditionalOrderEntryManager.startConditionalOrderFromPositionEntry(positionEntries);
	}

}
