package tasty.ui.orderstatus;

import com.dough.trade.model.OrderStatus;
import com.dough.util.RequestState;

import java.util.function.Supplier;

import tasty.icon.FontIcon;
import tasty.ui.util.BouleMenuItem;

/**
 * A menu item acting on one order: enabled while its action is allowed for the order.
 */
public class OrderStatusMenuActionItem extends BouleMenuItem {
    public OrderStatusMenuActionItem(OrderStatus orderStatus, OrderStatusActions action, String title, FontIcon icon, Supplier<RequestState> handler) {
        super(title, icon, () -> action.isAllowed(orderStatus), handler);
    }
}
