/*
 * Builds the per-order action menu as a BouleMenuRoot of items. Each item pairs an
 * OrderStatusActions constant with a label, an icon and a callback. Each callback delegates to one
 * of the injected services: cancelling, replacing, duplicating or viewing plain, complex or
 * contingent orders. getMenu decides which items to add from the status. For complex orders it
 * also fills in the status's complex order status when that is missing, so the complex predicates
 * in OrderStatusActions can read it. Cancel Complex asks for confirmation first and treats a
 * refusal as a finished request.
 */
package tasty.ui.orderstatus;

import com.dough.text.TextBundle;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.OrderStatus;
import com.dough.util.RequestState;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

import tasty.icon.TastyworksIcon;
import tasty.ui.orderentry.complex.ComplexOrderManager;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager;
import tasty.ui.util.BouleMenuItem;
import tasty.ui.util.BouleMenuRoot;

/**
 * Holds only the injected collaborators and builds a fresh menu on each getMenu call, so one
 * instance can serve every caller.
 */
@Reusable
public class ManageOrderStatusActionMenuFactory {
    private final WarningCancelOrderService warningCancelOrderService;
    private final ComplexOrderStatusManager complexOrderStatusManager;
    private final ComplexOrderManager complexOrderManager;
    private final ConditionalOrderEntryManager conditionalOrderEntryManager;
    private final ManageOrderStatusActionHandler manageOrderStatusActionHandler;

    @Inject
    public ManageOrderStatusActionMenuFactory(WarningCancelOrderService warningCancelOrderService,
                                              ComplexOrderStatusManager complexOrderStatusManager,
                                              ComplexOrderManager complexOrderManager,
                                              ConditionalOrderEntryManager conditionalOrderEntryManager,
                                              ManageOrderStatusActionHandler manageOrderStatusActionHandler) {
        this.warningCancelOrderService = warningCancelOrderService;
        this.complexOrderStatusManager = complexOrderStatusManager;
        this.complexOrderManager = complexOrderManager;
        this.conditionalOrderEntryManager = conditionalOrderEntryManager;
        this.manageOrderStatusActionHandler = manageOrderStatusActionHandler;
    }

    @JsMethod
    public BouleMenuRoot getMenu(OrderStatus status) {
        BouleMenuRoot menu = BouleMenuRoot.empty();
        menu.add(createCancelItem(status));

        if (OrderStatusActions.showComplexActions(status)) {
            // The fetched complex status is stored on the order only when it has none. The
            // CANCEL_COMPLEX, SIMILAR_COMPLEX and REPLACE_COMPLEX predicates read it from there.
            ComplexOrderStatus complexOrderStatus = complexOrderStatusManager.fetchFrom(status);
            if(null == status.getComplexOrderStatus()){
                status.setComplexOrderStatus(complexOrderStatus);
            }
            // If no complex status can be fetched, no complex items are added even though the
            // order is part of a complex order.
            if (complexOrderStatus != null) {
                if (manageOrderStatusActionHandler.canViewComplexOrder())
                {
                    menu.addAll(
                            createCancelComplex(complexOrderStatus, status),
                            createViewComplex(complexOrderStatus, status),
                            createSimilarComplex(complexOrderStatus, status),
                            createReplaceComplex(complexOrderStatus, status));
                }
                else {
                    // Show Cancel only if the user doesn't have view order permission
                    menu.add(createCancelComplex(complexOrderStatus, status));
                }
            }
        }

        // Contingent orders get Replace Contingent further down instead of the plain Replace item.
        if (!status.isConditionalOrder()) {
            menu.add(createReplaceItem(status));
        }

        menu.addAll(
                createSimilarItem(status),
                createOppositeItem(status));

        // Checked here rather than left to the item, so the futures-roll entry is absent, not
        // merely disabled, for other orders.
        if (OrderStatusActions.REPLACE_FUTURES_SPREAD.isAllowed(status)) {
            menu.add(createReplaceFuturesSpread(status));
        }

        if (status.isConditionalOrder()) {
            menu.addAll(
                    createReplaceConditional(status),
                    createSimilarConditional(status),
                    createOppositeConditional(status));
        }

        return menu;
    }

    private OrderStatusMenuActionItem createCancelItem(OrderStatus status) {
        // The callback is handed to the item, so nothing is cancelled until the item is chosen.
        return new OrderStatusMenuActionItem(status, OrderStatusActions.CANCEL, "Cancel", TastyworksIcon.CANCELLED, () -> warningCancelOrderService.cancel(status));
    }

    private OrderStatusMenuActionItem createReplaceItem(OrderStatus status) {
        return new OrderStatusMenuActionItem(status, OrderStatusActions.REPLACE, "Replace", TastyworksIcon.ORDERING_TYPE_REPLACE, () -> manageOrderStatusActionHandler.replaceOrder(status));
    }

    private OrderStatusMenuActionItem createSimilarItem(OrderStatus status) {
        return new OrderStatusMenuActionItem(status, OrderStatusActions.SIMILAR, "Similar", TastyworksIcon.ORDERING_TYPE_SIMILAR, () -> manageOrderStatusActionHandler.similarOrder(status));
    }

    private OrderStatusMenuActionItem createOppositeItem(OrderStatus status) {
        return new OrderStatusMenuActionItem(status, OrderStatusActions.OPPOSITE, "Opposite", TastyworksIcon.ORDERING_TYPE_OPPOSITE, () -> manageOrderStatusActionHandler.oppositeOrder(status));
    }

    /**
     * The spawner status is passed along with the complex status so the item can tie the complex
     * action back to the order it was opened from.
     */
    private ComplexOrderStatusMenuActionItem createCancelComplex(ComplexOrderStatus complexOrderStatus, OrderStatus spawnerStatus) {
        return new ComplexOrderStatusMenuActionItem(complexOrderStatus, spawnerStatus, OrderStatusActions.CANCEL_COMPLEX, "Cancel Complex", TastyworksIcon.CANCELLED, () -> {
            // A declined confirmation returns a successful request state without cancelling, so
            // the menu treats the dismissal as a completed action rather than an error.
            if(!manageOrderStatusActionHandler.confirmCancelComplexOrder(complexOrderStatus, createDescription(complexOrderStatus))){
                return RequestState.success();
            }
            return warningCancelOrderService.cancel(complexOrderStatus);
        });
    }

    /**
     * For a complex order with id 42, this yields "Complex Order #42 - " followed by the bundle
     * text for the order's type.
     */
    public static String createDescription(ComplexOrderStatus complexOrderStatus) {
        return "Complex Order #" + complexOrderStatus.getId() + " - " + TextBundle.COMPLEX_ORDER.getNestedText(complexOrderStatus.getType());
    }

    private ComplexOrderStatusMenuActionItem createReplaceComplex(ComplexOrderStatus complexOrderStatus, OrderStatus spawnerStatus) {
        // Replace Complex opens the existing complex order for editing, while Similar Complex
        // below duplicates it.
        return new ComplexOrderStatusMenuActionItem(complexOrderStatus, spawnerStatus, OrderStatusActions.REPLACE_COMPLEX, "Replace Complex", TastyworksIcon.ORDERING_TYPE_REPLACE, () -> complexOrderManager.edit(complexOrderStatus));
    }

    private ComplexOrderStatusMenuActionItem createSimilarComplex(ComplexOrderStatus complexOrderStatus, OrderStatus spawnerStatus) {
        return new ComplexOrderStatusMenuActionItem(complexOrderStatus, spawnerStatus, OrderStatusActions.SIMILAR_COMPLEX, "Similar Complex", TastyworksIcon.ORDERING_TYPE_SIMILAR, () -> complexOrderManager.duplicate(complexOrderStatus));
    }

    private ComplexOrderStatusMenuActionItem createViewComplex(ComplexOrderStatus complexOrderStatus, OrderStatus spawnerStatus) {
        return new ComplexOrderStatusMenuActionItem(complexOrderStatus, spawnerStatus, OrderStatusActions.VIEW_COMPLEX, "View Complex", TastyworksIcon.INFO, () -> manageOrderStatusActionHandler.viewComplexOrder(complexOrderStatus));
    }

    private BouleMenuItem createReplaceFuturesSpread(OrderStatus status) {
        // The constant is REPLACE_FUTURES_SPREAD, but the label shown is "Replace Futures Roll".
        return new OrderStatusMenuActionItem(status, OrderStatusActions.REPLACE_FUTURES_SPREAD, "Replace Futures Roll", TastyworksIcon.ORDERING_TYPE_REPLACE, () -> manageOrderStatusActionHandler.showReplaceFuturesRoll(status));
    }

    private OrderStatusMenuActionItem createSimilarConditional(OrderStatus status) {
        // Contingent items go through the conditional order entry manager, not the action handler
        // that the plain items use.
        return new OrderStatusMenuActionItem(status, OrderStatusActions.SIMILAR_CONDITIONAL, "Similar Contingent", TastyworksIcon.ORDERING_TYPE_SIMILAR, () -> conditionalOrderEntryManager.startSimilarOrder(status));
    }

    private OrderStatusMenuActionItem createOppositeConditional(OrderStatus status) {
        return new OrderStatusMenuActionItem(status, OrderStatusActions.OPPOSITE_CONDITIONAL, "Opposite Contingent", TastyworksIcon.ORDERING_TYPE_OPPOSITE, () -> conditionalOrderEntryManager.startOppositeOrder(status));
    }

    private OrderStatusMenuActionItem createReplaceConditional(OrderStatus status) {
        // The label says "Contingent" while the constant says CONDITIONAL; both name the same
        // order kind.
        return new OrderStatusMenuActionItem(status, OrderStatusActions.REPLACE_CONDITIONAL, "Replace Contingent", TastyworksIcon.ORDERING_TYPE_REPLACE, () -> conditionalOrderEntryManager.startReplaceOrder(status));
    }
}
