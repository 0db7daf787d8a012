package tasty.ui.orderentry.complex;

import com.dough.orderEntry.util.ComplexOrderUtil;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.util.RequestState;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Opens a working complex order in a ticket, to change it or to place it again: brackets in the
 * bracket ticket, other complex orders in the conditional ticket.
 */
public class ComplexOrderManager {
	private final TradeSession tradeSession;
	private final OrderEntryService orderEntryService;
	private final BracketOrderEntryManager bracketOrderEntryManager;
	private final ConditionalOrderEntryManager conditionalOrderEntryManager;

	@Inject
	public ComplexOrderManager(TradeSession tradeSession, OrderEntryService orderEntryService, BracketOrderEntryManager bracketOrderEntryManager, ConditionalOrderEntryManager conditionalOrderEntryManager) {
		this.tradeSession = tradeSession;
		this.orderEntryService = orderEntryService;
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
	 * Builds the ticket from the member orders in the order they were placed; an OTOCO's first
	 * order is its trigger.
	 */
	private RequestState open(ComplexOrderStatus complexOrderStatus, boolean duplicate) {
		List<OrderStatus> members = findMembers(complexOrderStatus.getId());
		if (members.isEmpty()) {
			return RequestState.error("The complex order was not found");
		}
		ComplexOrderEntry complexOrderEntry = new ComplexOrderEntry();
		complexOrderEntry.setType(complexOrderStatus.getType());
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

	private List<OrderStatus> findMembers(String complexOrderId) {
		return tradeSession.getAccounts().stream()
				.flatMap(account -> orderEntryService.getOrderStatuses(account).stream())
				.filter(order -> complexOrderId.equals(order.getComplexOrderId()))
				.collect(Collectors.toList());
	}
}
