/*
 * Computes a current value for each order chain from the marks of its account's positions, then
 * publishes a stats event. The constructor registers an observer with the statistics manager so
 * that mark updates schedule a pass. setOrderChains changes which live map the throttled updater
 * watches and schedules a pass. Each pass walks every chain, rewrites its current value, and then
 * fires stats once. Teardown stops the updater and removes the observer.
 */
package tasty.ui.orderchains;

import com.dough.boule.BouleObject;
import com.dough.boule.Event;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.UnderlyingPositionEntries;
import com.dough.tw.orderchain.OpenPositionsEntry;
import com.dough.tw.orderchain.OrderChain;
import com.dough.ui.manager.AccountStatisticsUpdateManager;
import com.dough.util.ArrayProxyMap;

import java.util.List;

import javax.inject.Inject;

import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

/**
 * Values the open positions of the order chains at the marks of the account's positions, whenever
 * the chains change and as marks move, then fires Property.stats.
 */
public class OrderChainsStatisticsUpdater extends BouleObject
{
    public enum Property implements Key
    {
        /**
         * Carries no data of its own; observers read the values that were written onto the chains.
         */
        stats
    }

    private final TradeSession tradeSession;
    /**
     * Passes are throttled with 500L on the run loop, so several mark or chain changes in a burst
     * collapse into fewer calls to update.
     */
    private final RunLoopUpdater updater;
    /**
     * Kept in a field so the observer the statistics manager holds stays the same instance.
     */
    private final Observer<Event> marksObserver;
    private ArrayProxyMap<String, OrderChain> orderChains;
    /**
     * Counts the passes so that each stats event has an old value and a new value that differ.
     */
    private int pass;

    @Inject
    public OrderChainsStatisticsUpdater(RunLoop runLoop, TradeSession tradeSession, AccountStatisticsUpdateManager accountStatisticsUpdateManager)
    {
        this.tradeSession = tradeSession;
        this.updater = new RunLoopUpdater(new Throttle(runLoop, 500L, this::update));
        this.marksObserver = event -> updater.schedule();
        accountStatisticsUpdateManager.addObserver(marksObserver);
        registerForTearDown(updater, () -> accountStatisticsUpdateManager.removeObserver(marksObserver));
    }

    /**
     * Follows this live map of chains from now on.
     */
    public void setOrderChains(ArrayProxyMap<String, OrderChain> orderChains)
    {
        if (null != this.orderChains) {
            // Stops watching the previous map so that its changes no longer schedule passes for
            // this updater.
            updater.off(this.orderChains);
        }
        this.orderChains = orderChains;
        updater.on(orderChains);
        // Schedules a pass so that the new chains get values before any mark moves.
        updater.schedule();
    }

    private void update()
    {
        if (null == orderChains) {
            // A mark update can arrive before any chains are set; there is nothing to value yet.
            return;
        }
        for (OrderChain orderChain : orderChains) {
            Account account = tradeSession.getAccounts().findByKey(orderChain.getAccountNumber());
            // A chain whose account is not in the session is skipped, and its current value is
            // left as it was.
            if (null == account) {
                continue;
            }
            List<UnderlyingPositionEntries> positions = OrderChainsPositionGroupManager.findAllEquivalentUnderlyingPositionEntries(account, orderChain.getUnderlyingSecurity());
            CostBuilder value = new CostBuilder();
            // A chain with no open-positions node gets the builder's empty cost.
            OrderChainsPositionGroupManager.findOpenPositionsNode(orderChain).ifPresent(node -> {
                for (OpenPositionsEntry open : node.getPositionsNodeEntries()) {
                    // Uses the first equivalent position list whose flattened entries hold the
                    // open leg's security; a leg with no match adds nothing.
                    PositionEntry position = positions.stream()
                            .map(entries -> entries.getFlattenedEntries().findByKey(open.getSecurity()))
                            .filter(entry -> null != entry)
                            .findFirst()
                            .orElse(null);
                    if (null != position) {
                        Cost mark = position.getCurrentValuePerQuantity();
                        // For example, a mark of 1.50 with a multiplier of 100 and a quantity of 2
                        // adds 300 with the mark's effect.
                        value.adjust(Cost.create(mark.getValue() * position.getMultiplier(), mark.getEffect()).multiply(open.getQuantity()));
                    }
                }
            });
            orderChain.setCurrentValue(value.toCost());
        }
        // Fires once per pass, after every chain has been written, with the count before and after
        // the increment.
        trigger(willTrigger(Property.stats, pass, ++pass));
    }
}
