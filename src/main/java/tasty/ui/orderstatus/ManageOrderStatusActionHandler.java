package tasty.ui.orderstatus;

import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.OrderStatus;
import com.dough.util.RequestState;

/**
 * The UI's side of the order action menu: the user's permission to view complex orders, the
 * confirmation of a complex cancel, and the screens that replace, repeat or reverse an order.
 */
public interface ManageOrderStatusActionHandler {
    boolean canViewComplexOrder();

    /**
     * Asks the user to confirm cancelling the whole complex order; true to go ahead.
     */
    boolean confirmCancelComplexOrder(ComplexOrderStatus complexOrderStatus, String description);

    RequestState replaceOrder(OrderStatus orderStatus);

    RequestState similarOrder(OrderStatus orderStatus);

    RequestState oppositeOrder(OrderStatus orderStatus);

    RequestState viewComplexOrder(ComplexOrderStatus complexOrderStatus);

    RequestState showReplaceFuturesRoll(OrderStatus orderStatus);
}
