package tasty.ui.orderstatus;

import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.OrderStatus;
import com.dough.util.RequestState;

import java.util.function.Supplier;

import tasty.icon.FontIcon;
import tasty.ui.util.BouleMenuItem;

/**
 * A menu item acting on the complex order that an order belongs to. The action's rule is checked
 * against the order the menu was opened for; the handler acts on the complex order.
 */
public class ComplexOrderStatusMenuActionItem extends BouleMenuItem {
    public ComplexOrderStatusMenuActionItem(ComplexOrderStatus complexOrderStatus, OrderStatus spawnerStatus, OrderStatusActions action, String title, FontIcon icon, Supplier<RequestState> handler) {
        super(title, icon, () -> action.isAllowed(spawnerStatus), handler);
    }
}
