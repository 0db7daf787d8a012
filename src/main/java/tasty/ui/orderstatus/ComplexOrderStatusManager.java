package tasty.ui.orderstatus;

import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.service.OrderEntryService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Finds the complex order an order belongs to among the account's orders, which the order feed
 * keeps current.
 */
public class ComplexOrderStatusManager {
    private final OrderEntryService orderEntryService;

    @Inject
    public ComplexOrderStatusManager(OrderEntryService orderEntryService) {
        this.orderEntryService = orderEntryService;
    }

    /**
     * The complex order of the order's complex order id, with all its member orders; null when
     * the order is not part of one or no member is known. Three members (a trigger and two
     * closing orders) make an OTOCO, fewer an OCO.
     */
    public ComplexOrderStatus fetchFrom(OrderStatus orderStatus) {
        String complexOrderId = orderStatus.getComplexOrderId();
        if (null == complexOrderId) {
            return null;
        }
        List<OrderStatus> members = orderEntryService.getOrderStatuses(orderStatus.getAccount()).stream()
                .filter(order -> complexOrderId.equals(order.getComplexOrderId()))
                .collect(Collectors.toList());
        if (members.isEmpty()) {
            return null;
        }
        return new ComplexOrderStatus(complexOrderId, members.size() > 2 ? ComplexOrderType.OTOCO : ComplexOrderType.OCO, members);
    }
}
