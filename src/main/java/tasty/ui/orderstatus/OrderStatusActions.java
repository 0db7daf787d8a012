/*
 * Lists the order-menu actions. Each constant decides through isAllowed whether its action applies
 * to a given order status. The predicates combine flags on OrderStatus (cancelable, editable,
 * conditional, part of a complex order) with SecurityEntriesUtil checks on the order's legs.
 * Plain, complex and contingent variants each have their own constant. showComplexActions is a
 * null-safe gate the menu factory uses before fetching complex data.
 */
package tasty.ui.orderstatus;

import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderStatusLeg;
import com.dough.trade.util.SecurityEntriesUtil;

import java.util.List;

import jsinterop.annotations.JsType;

import tasty.ui.orderentry.complex.ComplexOrderManager;

@JsType
public enum OrderStatusActions {
    CANCEL {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // Allowed exactly when the order reports itself cancelable, with no leg-based checks.
            return orderStatus.isCancelable();
        }
    },
    REPLACE {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // Futures calendar spreads are excluded here and handled by REPLACE_FUTURES_SPREAD
            // instead; fixed-income and liquidity-allocation orders cannot be replaced at all.
            return orderStatus.isEditable() && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatus.getOrderStatusLegs()) && !SecurityEntriesUtil.isFixedIncome(orderStatus) && !SecurityEntriesUtil.isLiquidityAllocation(orderStatus);
        }
    },
    SIMILAR {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            if(SecurityEntriesUtil.isLiquidityAllocation(orderStatus)) return false;
            // For crypto orders, SIMILAR and OPPOSITE split on the first leg: a long first leg
            // allows only Similar, and a short one allows only Opposite.
            if(SecurityEntriesUtil.isCrypto(orderStatus.getOrderStatusLegs())){
                return !isFirstLegShort(orderStatus);
            }
            List<OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
            // Any expired leg or a futures calendar spread blocks Similar.
            return !SecurityEntriesUtil.isAnyExpired(orderStatusLegs) && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs);
        }
    },
    OPPOSITE {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            if(SecurityEntriesUtil.isLiquidityAllocation(orderStatus)) return false;
            if (SecurityEntriesUtil.isCrypto(orderStatus.getOrderStatusLegs())) {
                return isFirstLegShort(orderStatus);
            }
            List<OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
            // Opposite also requires every leg to be opening-only, on top of Similar's expiry and
            // calendar-spread checks.
            return !SecurityEntriesUtil.isAnyExpired(orderStatusLegs) && SecurityEntriesUtil.isOpeningOnly(orderStatusLegs) && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs);
        }
    },
    CANCEL_COMPLEX {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // Relies on the complex order status being set on the order whenever it is part of a
            // complex order; the menu factory fills it in before adding complex items.
            return orderStatus.isPartOfComplexOrder() && orderStatus.getComplexOrderStatus().isCancelable();
        }
    },
    VIEW_COMPLEX {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            return orderStatus.isPartOfComplexOrder();
        }
    },
    SIMILAR_COMPLEX {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // Both complex duplicate and edit checks are delegated to ComplexOrderManager, using
            // the complex status stored on the order.
            return ComplexOrderManager.canDuplicate(orderStatus.getComplexOrderStatus());
        }
    },
    REPLACE_COMPLEX {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            return ComplexOrderManager.canEdit(orderStatus.getComplexOrderStatus());
        }
    },
    REPLACE_FUTURES_SPREAD {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // The counterpart of REPLACE's calendar-spread exclusion: only editable futures
            // calendar spreads qualify.
            return orderStatus.isEditable() && SecurityEntriesUtil.isFuturesCalendarSpread(orderStatus.getOrderStatusLegs());
        }
    },
    SIMILAR_CONDITIONAL {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            // Non-contingent orders are rejected first. The leg checks then match SIMILAR's, but
            // without its liquidity-allocation and crypto rules.
            if (!orderStatus.isConditionalOrder()) {
                return false;
            }
            List<OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
            return !SecurityEntriesUtil.isAnyExpired(orderStatusLegs) && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs);
        }
    },
    OPPOSITE_CONDITIONAL {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            if (!orderStatus.isConditionalOrder()) {
                return false;
            }
            List<OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
            // Same leg rules as OPPOSITE, but without its liquidity-allocation and crypto rules.
            return !SecurityEntriesUtil.isAnyExpired(orderStatusLegs) && SecurityEntriesUtil.isOpeningOnly(orderStatusLegs) && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs);
        }
    },
    REPLACE_CONDITIONAL {
        @Override
        public boolean isAllowed(OrderStatus orderStatus) {
            if (!orderStatus.isConditionalOrder()) {
                return false;
            }
            // Once the order is contingent, the rule is identical to REPLACE.
            return orderStatus.isEditable() && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatus.getOrderStatusLegs()) && !SecurityEntriesUtil.isFixedIncome(orderStatus) && !SecurityEntriesUtil.isLiquidityAllocation(orderStatus);
        }
    };

    /**
     * Each constant supplies its own rule; there is no shared default.
     */
    public abstract boolean isAllowed(OrderStatus orderStatus);

    public static boolean showComplexActions(OrderStatus orderStatus) {
        // Returns false for a null status instead of throwing, so callers need not check for null
        // first.
        return null != orderStatus && orderStatus.isPartOfComplexOrder();
    }

    private static boolean isFirstLegShort(OrderStatus orderStatus) {
        // Reads the first leg directly, so it assumes the order has at least one leg.
        return orderStatus.getFirstLeg().isShort();
    }
}
