/*
 * Checks how OrderChainsPositionGroupManager builds position groups from order chains for each
 * account and underlying. signIn seeds positions and four chains, builds the manager, then adds
 * and selects both accounts, marks their positions loaded, and advances the run loop. Chain
 * updates and deletions later arrive through the streamer and show only after the run loop
 * advances 600 ms. Positions that no group claims, including those of stock-only chains, stay in
 * the groups' ungrouped entries.
 */
package tasty.ui.orderchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tasty.ui.position.TradingFixture.option;
import static tasty.ui.position.TradingFixture.position;

import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.PositionGroup;
import com.dough.trade.model.PositionGroups;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.tw.orderchain.OpenPositionsEntry;
import com.dough.tw.orderchain.OpenPositionsNode;
import com.dough.tw.orderchain.OrderChain;
import com.dough.tw.orderchain.OrderChainComputedData;
import com.dough.tw.orderchain.OrderChainService;
import com.dough.tw.orderchain.OrderNode;
import com.dough.tw.orderchain.OrderNodeLeg;
import com.dough.tw.streamer.OrderChainMessageHandler;
import com.dough.ui.manager.AccountStatisticsUpdateManager;
import com.dough.ui.manager.SelectedAccountsManager;
import com.dough.util.DoughLoggerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;

class OrderChainsPositionGroupManagerTest {
    /**
     * A single run loop is shared by the chain service, the statistics objects and the manager, so
     * advancing it runs their queued work.
     */
    private final RunLoop runLoop = new RunLoop();
    private final TradeSession tradeSession = new TradeSession();
    private final SelectedAccountsManager selectedAccounts = new SelectedAccountsManager();
    private final OrderChainService orderChainService = new OrderChainService(runLoop);
    private final OrderChainMessageHandler streamer = new OrderChainMessageHandler();
    /**
     * The chain helper gives the first account's chains SPY and every other account's chains AAPL.
     */
    private final Account first = new Account("5WT01", false, false);
    private final Account second = new Account("5WT02", false, false);
    private final Security spy = new Security(AssetType.STOCK, "SPY");
    private final Security aapl = new Security(AssetType.STOCK, "AAPL");
    private final Security call450 = option(spy, OptionType.CALL, 450);
    private final Security call460 = option(spy, OptionType.CALL, 460);
    private OrderChainsPositionGroupManager manager;

    @BeforeEach
    void signIn() {
        // The first account holds 100 SPY shares, 3 long 450 calls and 3 short 460 calls. Chain 1
        // claims only 2 lots of the calls, which leaves one of each call ungrouped.
        position(first, spy, PositionType.LONG, "100", 440);
        position(first, call450, PositionType.LONG, "3", 5);
        position(first, call460, PositionType.SHORT, "3", 2);
        position(second, option(aapl, OptionType.CALL, 200), PositionType.LONG, "1", 4);
        // All four chains are in the service before the manager is built and before the accounts
        // are added.
        orderChainService.getOrderChains().addAll(List.of(
                chain("1", first, "2", open(call450, "2"), open(call460, "2")),
                chain("2", first, "100", open(spy, "100")),
                // Its fill came before its position: it gets no group, the others keep theirs.
                chain("5", first, "1", open(option(spy, OptionType.CALL, 480), "1")),
                chain("3", second, "1", open(option(aapl, OptionType.CALL, 200), "1"))));
        AccountStatisticsUpdateManager statistics = new AccountStatisticsUpdateManager(runLoop);
        manager = new OrderChainsPositionGroupManager(tradeSession, selectedAccounts, orderChainService, streamer, statistics,
                new OrderChainsStatisticsUpdater(runLoop, tradeSession, statistics), runLoop, new DoughLoggerFactory());
        for (Account account : List.of(first, second)) {
            tradeSession.getAccounts().add(account);
            selectedAccounts.getObservableSelectedAccounts().add(account);
            account.getPosition().setLoaded();
        }
        // Advancing 1000 ms runs the work queued during sign-in, so each test starts with groups
        // already built.
        runLoop.advance(1000);
    }

    @Test
    void groupsTheOpenChainsOfTheSelectedAccounts() {
        // The one-element array lets the observer lambda change the count.
        int[] events = {0};
        manager.addObserver(event -> events[0]++);
        PositionGroup vertical = manager.getPositionGroups(first, spy).findByKey("1");
        assertEquals("Chain 1", vertical.getName());
        assertEquals("2", held(vertical, call450));
        assertEquals(List.of(vertical), manager.getPositionGroups(spy));
        // Index 3 is chain "3" of the second account, and its group is looked up from the chain
        // itself.
        assertEquals(List.of("3"), ids(manager.getPositionGroups(orderChainService.getOrderChains().get(3))));
        // The chain's own cost (300, not the positions' 600), and 2 lots marked at 5.00 and 2.00,
        // 100 a point: 1000 - 400; per lot, and the gain per lot.
        assertEquals(List.of(Cost.create(300, CostEffect.DEBIT), Cost.create(600, CostEffect.CREDIT)), List.of(vertical.getCost(), vertical.getCurrentValue()));
        // Per-quantity values divide by chain 1's 2 units: 300 / 2 = 150 debit for the cost, 600 /
        // 2 = 300 credit for the value, and 300 - 150 = 150 gain.
        assertEquals(List.of(Cost.create(150, CostEffect.DEBIT), Cost.create(300, CostEffect.CREDIT), Cost.create(150, CostEffect.GAIN)),
                List.of(vertical.getCostPerQuantity(), vertical.getCurrentValuePerQuantity(), vertical.getGainPerQuantity()));

        // Closing one lot of each leg matches the vertical; opening the same legs matches no
        // chain.
        assertEquals(vertical, manager.findMatchingOrderChain(order(Action.SELL_TO_CLOSE, Action.BUY_TO_CLOSE), first).orElse(null));
        assertFalse(manager.findMatchingOrderChain(order(Action.BUY_TO_OPEN, Action.SELL_TO_OPEN), first).isPresent());

        // Chain 1 grows to 3 units and chain 4 opens 1 unit. The group still shows 2 until the run
        // loop advances, so published updates take effect in a later pass rather than on publish.
        streamer.publish(chain("1", first, "3", open(call450, "3"), open(call460, "3")));
        streamer.publish(chain("4", first, "1", open(call450, "1"), open(call460, "1")));
        assertEquals("2", held(vertical, call450));
        runLoop.advance(600);
        assertEquals("3", held(vertical, call450));
        assertEquals(List.of("1", "4"), ids(manager.getPositionGroups(first, spy)));
        // At least one observer event fired during that pass.
        assertTrue(events[0] > 0);
        // Two chains could now close one lot of the vertical: no single match.
        assertFalse(manager.findMatchingOrderChain(order(Action.SELL_TO_CLOSE, Action.BUY_TO_CLOSE), first).isPresent());
    }

    @Test
    void stockOnlyChainsAreSkippedAndTheRestStaysUngrouped() {
        List<OrderChain> chains = orderChainService.getOrderChains();
        // Index 1 is chain 2, which holds only SPY shares; index 0 is chain 1, which holds
        // options.
        assertTrue(OrderChainsPositionGroupManager.isStockOnly(chains.get(1)));
        assertFalse(OrderChainsPositionGroupManager.isStockOnly(chains.get(0)));
        PositionGroups groups = manager.getPositionGroups(first, spy);
        assertEquals(List.of("1"), ids(groups));
        // The 100 shares from stock-only chain 2 stay ungrouped, as does the third 460 call beyond
        // chain 1's two.
        assertEquals("100", held(groups.getUngroupedEntries(), spy));
        assertEquals("1", held(groups.getUngroupedEntries(), call460));

        // A fill opens a new position: the next pass leaves it ungrouped too.
        Security call470 = option(spy, OptionType.CALL, 470);
        // This position has no chain. After the next pass it appears in the ungrouped entries of
        // the same groups object read earlier.
        position(first, call470, PositionType.LONG, "2", 1);
        runLoop.advance(600);
        assertEquals("2", held(groups.getUngroupedEntries(), call470));
    }

    @Test
    void aDeletedChainRemovesOnlyItsOwnGroup() {
        streamer.publish(chain("4", first, "1", open(call450, "1"), open(call460, "1")));
        runLoop.advance(600);
        // The deletion carries no open positions. After the pass only chain 4 remains, and the 450
        // calls left unclaimed are 3 held minus chain 4's 1, giving 2.
        streamer.publishDeleted(chain("1", first, "2"));
        runLoop.advance(600);
        assertEquals(List.of("4"), ids(manager.getPositionGroups(first, spy)));
        assertEquals("2", held(manager.getPositionGroups(first, spy).getUngroupedEntries(), call450));
        // A deletion that still carries the chain's open positions drops its group all the same.
        streamer.publishDeleted(chain("4", first, "1", open(call450, "1"), open(call460, "1")));
        runLoop.advance(600);
        assertTrue(manager.getPositionGroups(first, spy).isEmpty());
        // With both groups gone, all three 450 calls are ungrouped.
        assertEquals("3", held(manager.getPositionGroups(first, spy).getUngroupedEntries(), call450));
    }

    /**
     * Gives the quantity a group holds of one security, as a string, so it can be compared with
     * the position strings.
     */
    private static String held(PositionGroup group, Security security) {
        return group.getEntries().findByKey(security).getQuantity().toString();
    }

    private static OpenPositionsEntry open(Security security, String quantity) {
        return new OpenPositionsEntry(security, Quantity.from(quantity));
    }

    /**
     * An order opening the positions, then the positions still open (none: the chain closed); it
     * cost 150 a unit. The first account's chains are on SPY, the second's on AAPL.
     */
    private OrderChain chain(String id, Account account, String units, OpenPositionsEntry... open) {
        // The cost is a debit of 150 times units, so "2" gives 300. The computed data marks the
        // chain open only when open entries are passed.
        OrderChain chain = new OrderChain(id, account.getAccountId(), first == account ? spy : aapl,
                "Chain " + id, new OrderChainComputedData(open.length > 0, Quantity.from(units)), Cost.create(150 * Double.parseDouble(units), CostEffect.DEBIT));
        chain.getNodes().add(new OrderNode(Arrays.stream(open).map(entry -> new OrderNodeLeg(entry.getSecurity())).toArray(OrderNodeLeg[]::new)));
        // A chain built with no open entries gets only its order node, with no legs, as the first
        // deletion uses.
        if (open.length > 0) {
            chain.getNodes().add(new OpenPositionsNode(open));
        }
        return chain;
    }

    /**
     * Builds a one-lot order that applies the first action to the 450 call and the second to the
     * 460 call.
     */
    private OrderEntry order(Action callAction, Action otherAction) {
        OrderEntry order = new OrderEntry();
        order.getLegs().add(new OrderEntryLeg(call450, callAction, Quantity.from("1")));
        order.getLegs().add(new OrderEntryLeg(call460, otherAction, Quantity.from("1")));
        return order;
    }

    private static List<String> ids(List<PositionGroup> groups) {
        return groups.stream().map(PositionGroup::getId).collect(Collectors.toList());
    }
}
