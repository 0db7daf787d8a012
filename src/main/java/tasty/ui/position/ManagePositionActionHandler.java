/*
 * Declares the position actions that the UI can start, each returning a RequestState for the
 * caller to track, and exposes them to JavaScript. The overloads cover one entry or a list of
 * entries, and the close-at-profit variants add preferred quantities per entry and order-chain
 * cost figures.
 */
package tasty.ui.position;

import com.dough.trade.model.BelongsToAccount;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.PositionEntry;
import com.dough.util.RequestState;

import java.util.List;
import java.util.Map;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.Quantity;

@JsType
public interface ManagePositionActionHandler {

	RequestState openOrderEntry(OrderEntry orderEntry, BelongsToAccount account);
	RequestState closePositionEntries(List<PositionEntry> positionEntries);
	RequestState closeAtPercent(Percent percent, List<PositionEntry> positionEntries);
	RequestState closePositionEntriesAtProfit(Percent percent, List<PositionEntry> positionEntries, Map<PositionEntry, Quantity> preferredQuantities);
	RequestState closePositionEntriesAtProfitWithOrderChain(Percent percent, List<PositionEntry> positionEntries, Map<PositionEntry, Quantity> preferredQuantities, Cost realizedGain, Cost totalCost);
	RequestState startBracketOrder(PositionEntry positionEntry);
	/**
	 * JavaScript has no overloading, so the list form of startBracketOrder is exported under its
	 * own name.
	 */
	@JsMethod(name = "startBracketOrderMultiLeg")
	RequestState startBracketOrder(List<PositionEntry> positionEntries);
	RequestState startRollFutures(PositionEntry positionEntry);
	RequestState quickRoll(PositionEntry positionEntry);
	RequestState quickRollEntries(List<PositionEntry> positionEntries);
	RequestState startConditionalOrder(List<PositionEntry> positionEntries);

	/**
	 * Implementers that do not provide curve analysis inherit an immediate success with no side
	 * effects.
	 */
	default RequestState showCurveAnalysisMode() {
		return RequestState.success();
	}

}
