package tasty.ui.orderentry.futuresroll;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.ui.orderEntry.manager.OrderEntryManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Rolls a futures position into the product's next contract: the ticket closes the contract held
 * and opens the same quantity, same side, of the next one.
 */
public class FuturesRollEntryManager {
	/**
	 * A contract symbol: product, month code, year digits ("/ESZ4").
	 */
	private static final Pattern CONTRACT = Pattern.compile("(/[A-Z0-9]+?)([FGHJKMNQUVXZ])(\\d{1,2})");
	private static final String MONTHS = "FGHJKMNQUVXZ";
	private static final String QUARTERS = "HMUZ";

	private final OrderEntryManager orderEntryManager;
	private final TradeSession tradeSession;

	@Inject
	public FuturesRollEntryManager(OrderEntryManager orderEntryManager, TradeSession tradeSession) {
		this.orderEntryManager = orderEntryManager;
		this.tradeSession = tradeSession;
	}

	/**
	 * Loads the roll of the position into the ticket and trades in its account. A position that is
	 * not a futures contract leaves the ticket as it is.
	 */
	public void startRoll(PositionEntry positionEntry) {
		Security contract = positionEntry.getSecurity();
		Matcher matcher = CONTRACT.matcher(contract.getSymbol());
		if (!contract.getAssetType().isUnderlyingFutures() || !matcher.matches()) {
			return;
		}
		boolean isLong = positionEntry.getPositionType().isLong();
		OrderEntry roll = new OrderEntry();
		roll.getLegs().add(new OrderEntryLeg(contract, isLong ? Action.SELL_TO_CLOSE : Action.BUY_TO_CLOSE, positionEntry.getQuantity()));
		roll.getLegs().add(new OrderEntryLeg(new Security(AssetType.FUTURES, nextContract(matcher)), isLong ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN, positionEntry.getQuantity()));
		tradeSession.setCurrentAccount(positionEntry.getAccount());
		orderEntryManager.setOrderEntry(roll);
	}

	/**
	 * The next quarterly contract after a quarterly one (/ESZ4 gives /ESH5), else the next month's
	 * (/CLF5 gives /CLG5).
	 */
	private static String nextContract(Matcher contract) {
		char month = contract.group(2).charAt(0);
		String cycle = QUARTERS.indexOf(month) >= 0 ? QUARTERS : MONTHS;
		int next = cycle.indexOf(month) + 1;
		String year = contract.group(3);
		if (next == cycle.length()) {
			int digits = year.length();
			year = String.format(Locale.ROOT, "%0" + digits + "d", (Integer.parseInt(year) + 1) % (digits == 1 ? 10 : 100));
		}
		return contract.group(1) + cycle.charAt(next % cycle.length()) + year;
	}
}
