/*
 * Builds order-status action menus through the generated factory, wired to a TradingFixture's
 * order, complex order and bracket services and to a proxy handler. The tests check each item's
 * title and enabled flag as orders are cancelled, grouped into complex orders, made contingent or
 * filled. Items are executed by position, so the indices used below follow the menu order that
 * describe() prints. Cancels and bracket sends complete only when the fixture's run loop advances.
 * The helpers build one-share legs, entries priced at limit 10 with a stop trigger of 9, and live
 * orders added straight to the account's list.
 */
package tasty.ui.orderstatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.ConditionalOrderEntry;
import com.dough.trade.model.ConditionalOrderRules;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.util.RequestState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;
import tasty.ui.orderentry.complex.ComplexOrderManager;
import tasty.ui.position.TradingFixture;
import tasty.ui.util.BouleMenuRoot;

class ManageOrderStatusActionMenuFactoryTest {
    private final TradingFixture fixture = new TradingFixture();
    private final Security xyz = new Security(AssetType.STOCK, "XYZ");
    /**
     * Names of the handler methods invoked, in call order.
     */
    private final List<String> handled = new ArrayList<>();
    /**
     * The UI's side: records each call, may view complex orders and confirms every cancel.
     */
    private final ManageOrderStatusActionHandler ui = (ManageOrderStatusActionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ManageOrderStatusActionHandler.class}, (proxy, method, args) -> {
                handled.add(method.getName());
                // Methods returning boolean answer true, so every confirmation passes; the others
                // return a successful RequestState.
                return boolean.class == method.getReturnType() ? (Object) true : RequestState.success();
            });
    /**
     * Each dependency is supplied by a provider lambda over the fixture's services, and get()
     * yields the factory the tests use.
     */
    private final ManageOrderStatusActionMenuFactory menuFactory = ManageOrderStatusActionMenuFactory_Factory.create(
            () -> new WarningCancelOrderService(fixture.orderEntryService, fixture.tradeSession),
            () -> new ComplexOrderStatusManager(fixture.complexOrderEntryService),
            () -> new ComplexOrderManager(fixture.tradeSession, fixture.bracket, fixture.conditional),
            () -> fixture.conditional, () -> ui).get();

    @Test
    void buildsTheMenuOfAnOrder() {
        OrderStatus working = order(OrderType.LIMIT, null, leg(xyz, Action.BUY));
        BouleMenuRoot menu = menuFactory.getMenu(working);
        // A plain live limit order has all four base actions enabled.
        assertEquals("Cancel+ Replace+ Similar+ Opposite+", describe(menu));
        // Item 2 is Similar, which only calls the handler.
        menu.getItems().get(2).execute();
        assertEquals(List.of("similarOrder"), handled);
        // Item 0 is Cancel; once the order is cancelled, Cancel and Replace turn off while Similar
        // and Opposite stay on.
        menu.getItems().get(0).execute();
        fixture.runLoop.advance(0);
        assertEquals(OrderState.CANCELLED, working.getState());
        assertEquals("Cancel- Replace- Similar+ Opposite+", describe(menu));

        // Two live orders sharing complex id 42 in an OCO group get five complex items ahead of
        // the base ones.
        OrderStatus profit = order(OrderType.LIMIT, "42", leg(xyz, Action.SELL));
        OrderStatus stop = order(OrderType.STOP_MARKET, "42", leg(xyz, Action.SELL));
        fixture.complexOrderEntryService.getComplexOrderStatuses().add(new ComplexOrderStatus("42", ComplexOrderType.OCO, List.of(profit, stop)));
        menu = menuFactory.getMenu(profit);
        assertEquals("Cancel+ Cancel Complex+ View Complex+ Similar Complex+ Replace Complex+ Replace+ Similar+ Opposite+", describe(menu));
        assertEquals("Complex Order #42 - One Cancels Other", ManageOrderStatusActionMenuFactory.createDescription(profit.getComplexOrderStatus()));
        // Item 4, Replace Complex, loads the group into the bracket ticket as an OCO.
        assertTrue(menu.getItems().get(4).execute().isLoaded());
        assertEquals(ComplexOrderType.OCO, fixture.bracket.getComplexOrderEntry().getType());
        // Item 1, Cancel Complex; after it runs, the account has no order statuses left and the
        // complex items that need live orders turn off.
        menu.getItems().get(1).execute();
        fixture.runLoop.advance(0);
        assertTrue(fixture.orderEntryService.getOrderStatuses(fixture.account).isEmpty());
        assertEquals("Cancel- Cancel Complex- View Complex+ Similar Complex+ Replace Complex- Replace- Similar+ Opposite+", describe(menu));

        // A filled conditional order: Cancel and Replace Contingent are off, while Similar,
        // Opposite and their contingent forms stay on.
        OrderEntry conditional = new ConditionalOrderEntry(entry(OrderType.LIMIT, leg(xyz, Action.BUY)));
        ((ConditionalOrderEntry) conditional).setConditionalRules(new ConditionalOrderRules(List.of()));
        OrderStatus contingent = new OrderStatus("9", fixture.account, conditional);
        contingent.fill(Cost.create(10, CostEffect.DEBIT));
        assertEquals("Cancel- Similar+ Opposite+ Replace Contingent- Similar Contingent+ Opposite Contingent+", describe(menuFactory.getMenu(contingent)));
        // Without a complex status there are no complex actions, and an order outside a complex
        // group can't View Complex.
        assertFalse(OrderStatusActions.showComplexActions(null));
        assertFalse(OrderStatusActions.VIEW_COMPLEX.isAllowed(contingent));

        // An order on the option named expiredCall keeps Cancel and Replace but loses Similar and
        // Opposite.
        Security expiredCall = new Security(AssetType.EQUITY_OPTION, "XYZ   200117C00010000", "XYZ", xyz, OptionType.CALL, new Date(1579219200000L));
        assertEquals("Cancel+ Replace+ Similar- Opposite-", describe(menuFactory.getMenu(order(OrderType.LIMIT, null, leg(expiredCall, Action.BUY_TO_OPEN)))));
    }

    @Test
    void actionRulesFollowTheLegs() {
        Security bitcoin = new Security(AssetType.CRYPTO, "BTC/USD");
        OrderStatus buyCrypto = order(OrderType.LIMIT, null, leg(bitcoin, Action.BUY));
        OrderStatus sellCrypto = order(OrderType.LIMIT, null, leg(bitcoin, Action.SELL));
        // For crypto, a buy allows Similar but not Opposite, and a sell allows Opposite but not
        // Similar.
        assertEquals(List.of(true, false, false, true), List.of(OrderStatusActions.SIMILAR.isAllowed(buyCrypto),
                OrderStatusActions.OPPOSITE.isAllowed(buyCrypto), OrderStatusActions.SIMILAR.isAllowed(sellCrypto),
                OrderStatusActions.OPPOSITE.isAllowed(sellCrypto)));

        // A closing leg allows Similar but not Opposite.
        OrderStatus closing = order(OrderType.LIMIT, null, leg(xyz, Action.SELL_TO_CLOSE));
        assertTrue(OrderStatusActions.SIMILAR.isAllowed(closing));
        assertFalse(OrderStatusActions.OPPOSITE.isAllowed(closing));

        // Closing one futures contract while opening another makes a roll: Replace, Similar and
        // Opposite are off, and a fifth item, Replace Futures Roll, goes to the handler.
        OrderStatus roll = order(OrderType.LIMIT, null, leg(new Security(AssetType.FUTURES, "/ESZ4"), Action.SELL_TO_CLOSE),
                leg(new Security(AssetType.FUTURES, "/ESH5"), Action.BUY_TO_OPEN));
        assertFalse(OrderStatusActions.REPLACE.isAllowed(roll));
        assertEquals("Cancel+ Replace- Similar- Opposite- Replace Futures Roll+", describe(menuFactory.getMenu(roll)));
        menuFactory.getMenu(roll).getItems().get(4).execute();
        assertEquals(List.of("showReplaceFuturesRoll"), handled);
    }

    @Test
    void similarComplexOfACancelledBracketPlacesANewOne() {
        // Item 1 cancels the whole bracket, then item 3, Similar Complex, loads a limit and a
        // stop-market exit; sending yields three working orders, the first live and the other two
        // contingent.
        BouleMenuRoot menu = menuFactory.getMenu(placeBracket().get(0));
        menu.getItems().get(1).execute();
        fixture.runLoop.advance(0);
        assertTrue(menu.getItems().get(3).execute().isLoaded());
        assertEquals(List.of(OrderType.LIMIT, OrderType.STOP_MARKET), fixture.bracket.getComplexOrderEntry().getOrders().stream()
                .map(OrderEntry::getOrderType).collect(Collectors.toList()));
        assertEquals(List.of(OrderState.LIVE, OrderState.CONTINGENT, OrderState.CONTINGENT), send().stream().map(OrderStatus::getState).collect(Collectors.toList()));
    }

    @Test
    void replaceComplexReplacesTheBracket() {
        List<OrderStatus> original = placeBracket();
        assertTrue(menuFactory.getMenu(original.get(0)).getItems().get(4).execute().isLoaded());
        // After Replace Complex, all three working orders carry complex id C2.
        assertEquals(List.of("C2", "C2", "C2"), send().stream().map(OrderStatus::getComplexOrderId).collect(Collectors.toList()));
    }

    @Test
    void complexOrderKeepsTheTypeItWasPlacedWith() {
        List<OrderStatus> bracket = placeBracket();
        // Cancelling only the third order still leaves the group described as One Triggers OCO,
        // and Replace Complex still loads.
        menuFactory.getMenu(bracket.get(2)).getItems().get(0).execute();
        fixture.runLoop.advance(0);
        BouleMenuRoot menu = menuFactory.getMenu(bracket.get(0));
        assertEquals("Complex Order #C1 - One Triggers OCO", ManageOrderStatusActionMenuFactory.createDescription(bracket.get(0).getComplexOrderStatus()));
        assertTrue(menu.getItems().get(4).execute().isLoaded());
    }

    @Test
    void bothDesksNumberOrdersUniquely() {
        // Order numbers rise from 100001 across single orders and bracket members alike, five in
        // all here.
        fixture.orderEntryService.place(fixture.account, entry(OrderType.LIMIT, leg(xyz, Action.SELL)));
        placeBracket();
        fixture.orderEntryService.place(fixture.account, entry(OrderType.LIMIT, leg(xyz, Action.SELL)));
        fixture.runLoop.advance(0);
        assertEquals(List.of("100001", "100002", "100003", "100004", "100005"), fixture.orderEntryService.getOrderStatuses(fixture.account)
                .stream().map(OrderStatus::getOrderNumber).collect(Collectors.toList()));
    }

    /**
     * Places an OTOCO bracket on buying 1 XYZ at 10.00 from the ticket; the account's working orders then.
     */
    private List<OrderStatus> placeBracket() {
        fixture.bracket.startBracketOrder(entry(OrderType.LIMIT, leg(xyz, Action.BUY)));
        // The run loop advances 100 after each bracket step so the ticket and the placed orders
        // settle before they are read.
        fixture.runLoop.advance(100);
        return send();
    }

    /**
     * Sends the bracket ticket; the account's working orders then.
     */
    private List<OrderStatus> send() {
        fixture.bracket.sendBracketOrder();
        fixture.runLoop.advance(100);
        // Copied so that later changes to the service's list don't alter what the test holds.
        return List.copyOf(fixture.orderEntryService.getOrderStatuses(fixture.account));
    }

    private static OrderEntryLeg leg(Security security, Action action) {
        return new OrderEntryLeg(security, action, Quantity.from("1"));
    }

    private static OrderEntry entry(OrderType type, OrderEntryLeg... legs) {
        OrderEntry entry = new OrderEntry();
        entry.getLegs().addAll(List.of(legs));
        entry.setOrderType(type);
        // Every entry gets limit 10 and stop trigger 9 whatever its order type.
        entry.setLimitPrice(10);
        entry.setStopTriggerPrice(9);
        return entry;
    }

    /**
     * A working order of the account, part of the complex order when an id is given.
     */
    private OrderStatus order(OrderType type, String complexOrderId, OrderEntryLeg... legs) {
        List<OrderStatus> orders = fixture.orderEntryService.getOrderStatuses(fixture.account);
        // The id is the account's current order count plus one, so the first order in a fresh
        // fixture is "1"; the order goes into the list directly, without placement, and is marked
        // live.
        OrderStatus order = new OrderStatus(String.valueOf(orders.size() + 1), fixture.account, entry(type, legs));
        order.setComplexOrderId(complexOrderId);
        order.setState(OrderState.LIVE);
        orders.add(order);
        return order;
    }

    /**
     * The items' titles, each marked + when enabled and - when not.
     */
    private static String describe(BouleMenuRoot menu) {
        // Items are listed in menu order, which is the order that the tests' get(index) calls
        // depend on.
        return menu.getItems().stream().map(item -> item.getTitle() + (item.isEnabled() ? "+" : "-")).collect(Collectors.joining(" "));
    }
}
