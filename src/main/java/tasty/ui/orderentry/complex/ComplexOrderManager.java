package tasty.ui.orderentry.complex;

import com.dough.orderEntry.util.ComplexOrderUtil;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.TradeSession;
import com.dough.util.RequestState;

import java.util.List;

import javax.inject.Inject;

/**
 * Opens a working complex order in a ticket, to change it or to place it again: brackets in the
 * bracket ticket, other complex orders in the conditional ticket.
 */
public class ComplexOrderManager {
	private final TradeSession tradeSession;
	private final BracketOrderEntryManager bracketOrderEntryManager;
	private final ConditionalOrderEntryManager conditionalOrderEntryManager;

	@Inject
	public ComplexOrderManager(TradeSession tradeSession, BracketOrderEntryManager bracketOrderEntryManager, ConditionalOrderEntryManager conditionalOrderEntryManager) {
		this.tradeSession = tradeSession;
		this.bracketOrderEntryManager = bracketOrderEntryManager;
		this.conditionalOrderEntryManager = conditionalOrderEntryManager;
	}

	/**
	 * True for a complex order of a known type; false for null.
	 */
	public static boolean canDuplicate(ComplexOrderStatus complexOrderStatus) {
		return null != complexOrderStatus && null != complexOrderStatus.getType();
	}

	/**
	 * True for a complex order of a known type that still works; false for null.
	 */
	public static boolean canEdit(ComplexOrderStatus complexOrderStatus) {
		return canDuplicate(complexOrderStatus) && complexOrderStatus.isCancelable();
	}

	public RequestState edit(ComplexOrderStatus complexOrderStatus) {
		return canEdit(complexOrderStatus) ? open(complexOrderStatus, false) : RequestState.error("The complex order cannot be replaced");
	}

	public RequestState duplicate(ComplexOrderStatus complexOrderStatus) {
		return canDuplicate(complexOrderStatus) ? open(complexOrderStatus, true) : RequestState.error("The complex order cannot be duplicated");
	}

	/**
	 * Builds the ticket from the complex order's member orders in the order they were placed; an
	 * OTOCO's first order is its trigger. A replacing ticket keeps the complex order it replaces.
	 */
	private RequestState open(ComplexOrderStatus complexOrderStatus, boolean duplicate) {
		List<OrderStatus> members = complexOrderStatus.getOrderStatuses();
		ComplexOrderEntry complexOrderEntry = new ComplexOrderEntry();
		complexOrderEntry.setType(complexOrderStatus.getType());
		if (!duplicate) {
			complexOrderEntry.setOriginalComplexOrderStatus(complexOrderStatus);
		}
		boolean hasTrigger = ComplexOrderType.OTOCO == complexOrderStatus.getType();
		if (hasTrigger) {
			complexOrderEntry.setTriggerOrder(OrderEntryUtil.createFromOrderStatus(members.get(0)));
		}
		for (OrderStatus member : members.subList(hasTrigger ? 1 : 0, members.size())) {
			complexOrderEntry.getOrders().add(OrderEntryUtil.createFromOrderStatus(member));
		}
		if (ComplexOrderUtil.isBracket(complexOrderEntry)) {
			tradeSession.setCurrentAccount(members.get(0).getAccount());
			return bracketOrderEntryManager.startBracketOrder(complexOrderEntry);
		}
		return duplicate ? conditionalOrderEntryManager.startSimilarOrder(members.get(0)) : conditionalOrderEntryManager.startReplaceOrder(members.get(0));
	}
}
