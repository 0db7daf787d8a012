/*
 * Keeps, for each selected account and underlying, one position group per open order chain, built
 * from chains fetched through the order chain service and from chain changes streamed through the
 * message handler. Selected accounts are observed, and a throttled fetch runs once an account's
 * positions are loaded; fetched chains go straight into the groups. Streamed changes are queued in
 * two sets and applied by a second throttled pass that also redoes every known chain. Each group
 * mirrors the chain's open positions node with delegated entries on the account's real positions,
 * and whatever account quantity no group claims goes to the ungrouped entries. When the statistics
 * updater reports new stats, account-level statistics are computed and then replaced with the
 * chain's own totals.
 */
package tasty.ui.orderchains;

import androidx.annotation.NonNull;

import com.dough.boule.ChangeEvent;
import com.dough.boule.Event;
import com.dough.boule.Observer;
import com.dough.boule.TearDownable;
import com.dough.boule.WeakObserver;
import com.dough.boule.util.BouleArrayObserver;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.ActionSecurityEntry;
import com.dough.trade.model.Order;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionEntryDelegated;
import com.dough.trade.model.PositionGroup;
import com.dough.trade.model.PositionGroups;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.UnderlyingPositionEntries;
import com.dough.trade.util.SecurityEntriesUtil;
import com.dough.trade.util.SecurityUtil;
import com.dough.tw.orderchain.OpenPositionsEntry;
import com.dough.tw.orderchain.OpenPositionsNode;
import com.dough.tw.orderchain.OrderChain;
import com.dough.tw.orderchain.OrderChainNode;
import com.dough.tw.orderchain.OrderChainService;
import com.dough.tw.orderchain.OrderNode;
import com.dough.tw.orderchain.OrderNodeLeg;
import com.dough.tw.streamer.OrderChainMessageHandler;
import com.dough.ui.manager.AccountStatisticsUpdateManager;
import com.dough.ui.manager.BaseChangedEventer;
import com.dough.ui.manager.SelectedAccountsManager;
import com.dough.util.ArrayProxyMap;
import com.dough.util.DoughLogger;
import com.dough.util.DoughLoggerFactory;
import com.dough.util.KeyAccessor;
import com.dough.util.RequestState;
import com.dough.util.StringKeyAccessor;
import com.dough.util.WrappedRequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.common.Quantity;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;
import tasty.ui.position.PositionGroupMode;

@Reusable
public class OrderChainsPositionGroupManager extends BaseChangedEventer<Event>
        implements TearDownable
{
    private final TradeSession tradeSession;
    private final BouleArrayObserver<Account> accountsObserver;
    private final OrderChainService orderChainService;
    private final OrderChainMessageHandler orderChainMessageHandler;
    private final AccountStatisticsUpdateManager accountStatisticsUpdateManager;
    private final OrderChainsStatisticsUpdater orderChainsStatisticsUpdater;
    private final DoughLogger logger;
    private final ArrayProxyMap<Account, AccountGroups> accountMap;
    private final OrderChainMessageHandler.Delegate messageHandler;
    /**
     * Kept in a field so the observer stays referenced for as long as the WeakObserver below wraps
     * it.
     */
    private final Observer<ChangeEvent> statsUpdateObserver = event -> calcStats();
    private final WeakObserver<ChangeEvent> weakStatsUpdateObserver = new WeakObserver<>(statsUpdateObserver);
    /**
     * Per-account calculation cache handed to the statistics manager; the whole map is cleared
     * whenever accountMap changes, and one underlying's entry is dropped whenever a chain on it is
     * reprocessed.
     */
    private final Map<Account, Map<Security, Double>> accountCalcCache = new HashMap<>();
    /**
     * Throttled to 500 ms; runs updatePositionGroups after chain messages or changes to an
     * account's stock or option positions.
     */
    private final RunLoopUpdater positionGroupUpdater;
    /**
     * Throttled to 500 ms; fires when an account's position load state changes or when a loaded
     * account is added.
     */
    private final RunLoopUpdater orderChainFetchUpdater;
    private final Set<Account> observedAccounts = new HashSet<>();
    /**
     * Accounts whose open chains still need fetching; an account stays here until its positions
     * are loaded.
     */
    private final Set<Account> accountsPendingFetch = new HashSet<>();
    /**
     * Filled by the message handler and drained by updatePositionGroups; deletedChainsToProcess
     * wins over this set for the same chain.
     */
    private final Set<OrderChain> updatedChainsToProcess = new HashSet<>();
    private final Set<OrderChain> deletedChainsToProcess = new HashSet<>();
    /**
     * Chains that currently own a group with at least one entry, keyed by chain id; the id always
     * comes from the chain, so setting a key is unsupported.
     */
    private final ArrayProxyMap<String, OrderChain> orderChains = new ArrayProxyMap<>(OrderChain.class, new StringKeyAccessor<OrderChain>()
    {
        @Override
        public String get(OrderChain orderChain)
        {
            return orderChain.getId();
        }

        @Override
        public void set(OrderChain orderChain, String id)
        {
            throw new UnsupportedOperationException();
        }
    }, ArrayProxyMap.noCreator());

    @Inject
    public OrderChainsPositionGroupManager(final TradeSession tradeSession,
                                           final SelectedAccountsManager selectedAccountsManager,
                                           final OrderChainService orderChainService,
                                           final OrderChainMessageHandler orderChainMessageHandler,
                                           final AccountStatisticsUpdateManager accountStatisticsUpdateManager,
                                           final OrderChainsStatisticsUpdater orderChainsStatisticsUpdater,
                                           final RunLoop runLoop,
                                           final DoughLoggerFactory loggerFactory)
    {
        this.tradeSession = tradeSession;
        this.orderChainService = orderChainService;
        this.orderChainMessageHandler = orderChainMessageHandler;
        this.accountStatisticsUpdateManager = accountStatisticsUpdateManager;
        this.orderChainsStatisticsUpdater = orderChainsStatisticsUpdater;
        this.logger = loggerFactory.getLogger(OrderChainsPositionGroupManager.class);
        // The statistics updater works on this same map instance, so every add or remove here
        // changes what it computes.
        orderChainsStatisticsUpdater.setOrderChains(orderChains);

        positionGroupUpdater = new RunLoopUpdater(new Throttle(runLoop, 500L, this::updatePositionGroups));
        orderChainFetchUpdater = new RunLoopUpdater(new Throttle(runLoop, 500L, this::fetchOrderChainsForPendingAccounts));

        // One AccountGroups per account, created on demand by findByKeyElseCreate; the key is read
        // from the group, so it can't be set.
        accountMap = new ArrayProxyMap<>(AccountGroups.class, new KeyAccessor<Account, AccountGroups>()
        {
            @Override
            public Account get(AccountGroups object)
            {
                return object.getAccount();
            }

            @Override
            public void set(AccountGroups accountGroup, Account account)
            {
                throw new UnsupportedOperationException();
            }
        }, AccountGroups::new);
        // Any change to the account list makes cached calculations stale, so the whole cache is
        // dropped.
        accountMap.addSimpleArrayListener(array -> accountCalcCache.clear());

        accountsObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<Account>()
        {
            @Override
            public void removedItems(final List<Account> accounts, final int startIndex, final int endIndex)
            {
                // Chains are matched to removed accounts by comparing the chain's account number
                // with the account id.
                Set<String> accountIdsToRemove = accounts.stream().map(Account::getAccountId).collect(Collectors.toSet());
                orderChains.removeIf(chain -> accountIdsToRemove.contains(chain.getAccountNumber()));
                accountMap.removeByKeys(accounts);
                for (Account account : accounts) {
                    observedAccounts.remove(account);
                    accountsPendingFetch.remove(account);
                    positionGroupUpdater.off(account.getPosition().getStocks());
                    positionGroupUpdater.off(account.getPosition().getOptions());
                    orderChainFetchUpdater.off(account.getPosition(), RequestState.Property.isLoaded);
                }
            }

            @Override
            public void addedItems(final List<Account> accounts, final int startIndex, final int endIndex)
            {
                // Stale groups for accounts that come back are removed first, so they are rebuilt
                // from fresh data.
                accountMap.removeByKeys(accounts);
                for (Account account : accounts) {
                    positionGroupUpdater.on(account.getPosition().getStocks());
                    positionGroupUpdater.on(account.getPosition().getOptions());
                    observedAccounts.add(account);
                    accountsPendingFetch.add(account);
                    orderChainFetchUpdater.on(account.getPosition(), RequestState.Property.isLoaded);
                    // An account whose positions are already loaded will see no isLoaded change,
                    // so the fetch is scheduled directly.
                    if (account.getPosition().isLoaded()) {
                        orderChainFetchUpdater.schedule();
                    }
                }
            }
        });
        accountsObserver.setSource(selectedAccountsManager.getObservableSelectedAccounts(), true);

        messageHandler = orderChainMessageHandler.addDelegate(new OrderChainMessageHandler.Delegate()
        {
            @Override
            public Tuple<Boolean, OrderChain> lookupExisting(final String orderChainId, final String accountNumber, final Security underlyingSecurity)
            {
                Account account = tradeSession.getAccounts().findByKey(accountNumber);
                if (null == account) {
                    return Tuple.of(false, null);
                }
                final PositionGroups positionGroups = getPositionGroups(account, underlyingSecurity);
                PositionGroup positionGroup = positionGroups.findByKey(orderChainId);
                if (null == positionGroup) {
                    return Tuple.of(true, null);
                }
                return Tuple.of(true, (OrderChain) positionGroup.getSourceData());
            }

            @Override
            public void acceptNewOrderChain(final OrderChain orderChain)
            {
                updatedChainsToProcess.add(orderChain);
                positionGroupUpdater.schedule();
            }

            @Override
            public void updatedOrderChain(final OrderChain orderChain)
            {
                updatedChainsToProcess.add(orderChain);
                positionGroupUpdater.schedule();
            }

            @Override
            public void deletedOrderChain(final OrderChain orderChain)
            {
                // A chain that is updated and then deleted in the same throttle window is only
                // deleted.
                updatedChainsToProcess.remove(orderChain);
                deletedChainsToProcess.add(orderChain);
                positionGroupUpdater.schedule();
            }

            @Override
            public void refreshOrderChains(final Account account, final Security underlying)
            {
                // Refetches the chains for this account and underlying, then schedules a full
                // regroup.
                replaceOrderChainsForAccountUnderlying(account, underlying);
                positionGroupUpdater.schedule();
            }
        });

        orderChainsStatisticsUpdater.addObserver(OrderChainsStatisticsUpdater.Property.stats, weakStatsUpdateObserver);
    }

    private void updatePositionGroups()
    {
        // Updates run before deletions. Deleted chains lose their group, and their positions go
        // back to the ungrouped entries. Every known chain is redone, so that changed account
        // positions regroup too.
        orderChains.stream().filter(chain -> !deletedChainsToProcess.contains(chain)).forEach(updatedChainsToProcess::add);
        // A chain that processUpdateChain finds closed, stock-only or without entries is removed
        // from orderChains and its group here.
        for (OrderChain updated : updatedChainsToProcess) {
            processUpdateChainAndUpdateUngrouped(updated);
        }
        updatedChainsToProcess.clear();
        for (OrderChain deleted : deletedChainsToProcess) {
            processDeleteChain(deleted);
            // Runs after processDeleteChain removes the group, so the deleted group's quantities
            // no longer count against the account's positions.
            updateUngroupedEntries(deleted);
        }
        deletedChainsToProcess.clear();
    }

    @Override
    public void tearDown()
    {
        // The delegate goes first so no streamed message can queue more work while the rest is
        // torn down.
        orderChainMessageHandler.removeDelegate(messageHandler);
        accountsObserver.setSource(null, false);
        accountCalcCache.clear();
        positionGroupUpdater.tearDown();
        orderChainFetchUpdater.tearDown();
        observedAccounts.clear();
        accountsPendingFetch.clear();

        orderChainsStatisticsUpdater.removeObserver(OrderChainsStatisticsUpdater.Property.stats, weakStatsUpdateObserver);
    }

    private void calcStats()
    {
        for (AccountGroups accountGroups : accountMap.values()) {
            final Map<Security, Double> calcCache = accountCalcCache.computeIfAbsent(accountGroups.getAccount(), key -> new HashMap<>());
            for (PositionGroups positionGroups : accountGroups.values()) {
                accountStatisticsUpdateManager.updatePositionGroupsStats(positionGroups, calcCache);
                for(PositionGroup positionGroup : positionGroups)
                {
                    overwriteWithOrderChainStats(positionGroup);
                }
            }
        }
    }

    static void overwriteWithOrderChainStats(PositionGroup positionGroup)
    {
        OrderChain orderChain = (OrderChain) positionGroup.getSourceData();
        positionGroup.setCostPerQuantity(orderChain.getTotalCostPerUnit());
        overwriteCurrentValuePerQuantity(positionGroup, orderChain);
        positionGroup.setGainPerQuantity(orderChain.getTotalGainPerUnit());

        Quantity notionalMultiplier = positionGroup.getNotionalMultiplier();
        if (notionalMultiplier.equals(orderChain.getComputedData().getNotionalMultiplier()))
        {
            positionGroup.setCurrentValue(orderChain.getCurrentValue());
            positionGroup.setCost(orderChain.getTotalCost());
        }
        else
        {
            positionGroup.setCurrentValue(orderChain.getCurrentValue().multiply(notionalMultiplier));
            positionGroup.setCost(orderChain.getTotalCost().multiply(notionalMultiplier));
        }
    }

    private static void overwriteCurrentValuePerQuantity(PositionGroup positionGroup, OrderChain orderChain)
    {
        // For futures underlyings the per-quantity value set by the account statistics is kept.
        if (orderChain.getUnderlyingSecurity().getAssetType().isUnderlyingFutures()) return;
        positionGroup.setCurrentValuePerQuantity(orderChain.getCurrentValuePerUnit());
    }

    @Override
    protected Event createEvent()
    {
        // Change events are tagged with the order chains grouping mode.
        return new Event(this, PositionGroupMode.ORDER_CHAINS);
    }

    private void fetchOrderChainsForPendingAccounts()
    {
        // Accounts whose positions are not loaded, for example while they reload, are queued again
        // so they are fetched once loading finishes.
        for (Account account : observedAccounts) {
            if (!account.getPosition().isLoaded()) {
                accountsPendingFetch.add(account);
            }
        }

        // Only loaded accounts are fetched, all in one request; with A loaded and B not, A is
        // fetched now and B waits for its own isLoaded change.
        List<Account> accounts = accountsPendingFetch.stream()
                .filter(pendingAccount -> pendingAccount.getPosition().isLoaded())
                .collect(Collectors.toList());

        accountsPendingFetch.removeAll(accounts);

        if (accounts.isEmpty()) return;

        processOrderChains(orderChainService.fetchOpenOrderChains(accounts));
    }

    void replaceOrderChainsForAccountUnderlying(Account account, Security underlying)
    {
        // Only the tracked chain entries are dropped here; their groups stay until the fetched
        // chains or the scheduled regroup rebuild or remove them.
        orderChains.removeIf(chain -> chain.getAccountNumber().equals(account.getAccountId()) && chain.getUnderlyingSecurity().equals(underlying));
        WrappedRequestState<List<OrderChain>> fetch = orderChainService.fetchOpenOrderChains(account, underlying);
        processOrderChains(fetch);
        // After the fetch completes a full regroup is scheduled, which also redoes chains not
        // returned by this fetch.
        fetch.thenAccept(ignored -> positionGroupUpdater.schedule());
    }

    void processOrderChains(WrappedRequestState<List<OrderChain>> responseRs)
    {
        if (responseRs == null) return;
        responseRs.thenAccept(orderChains ->
                {
                    for (OrderChain orderChain : orderChains) {
                        processUpdateChainAndUpdateUngrouped(orderChain);
                    }
                })
                .onError(requestState -> {
                    String errorMessage = requestState.getErrorMessage();
                    logger.error(errorMessage == null ? "Unable to fetch open position nodes" : requestState.getErrorMessage());
                });
    }

    void processDeleteChain(OrderChain orderChain)
    {
        PositionGroups positionGroups = getPositionGroups(orderChain);
        if (null != positionGroups) {
            positionGroups.removeByKey(orderChain.getId());
            trigger();
        }
        orderChains.remove(orderChain);
    }

    void processUpdateChainAndUpdateUngrouped(OrderChain orderChain)
    {
        final Security underlying = orderChain.getUnderlyingSecurity();
        if (underlying == null)
        {
            return;
        }

        processUpdateChain(orderChain);
        updateUngroupedEntries(orderChain);
    }

    void processUpdateChain(OrderChain orderChain)
    {
        OpenPositionsNode openPositionsNode = findOpenPositionsNode(orderChain)
                .orElse(null);

        if (null == openPositionsNode || isStockOnly(openPositionsNode)) {
            processDeleteChain(orderChain);
            return;
        }

        final Account account = tradeSession.getAccounts().findByKey(orderChain.getAccountNumber());
        if (null == account) return;

        Map<Security, Double> calcCache = accountCalcCache.get(account);
        if (null != calcCache) {
            // Cached results for this underlying would be stale once the group changes.
            calcCache.remove(orderChain.getUnderlyingSecurity());
        }

        PositionGroups positionGroups = getPositionGroups(account, orderChain.getUnderlyingSecurity());
        if (positionGroups == null) {
            return;
        }
        List<UnderlyingPositionEntries> underlyingPositionEntriesList = findAllEquivalentUnderlyingPositionEntries(account, orderChain.getUnderlyingSecurity());
        final String groupId = orderChain.getId();
        PositionGroup positionGroup = positionGroups.findByKeyElseCreate(groupId);
        positionGroup.setSourceData(orderChain);
        positionGroup.setName(orderChain.getDescription());
        final ArrayProxyMap<Security, PositionEntryDelegated> entries = positionGroup.getEntries();

        Set<Security> toRemove = new HashSet<>(entries.keySet());
        for (OpenPositionsEntry positionsNodeEntry : openPositionsNode.getPositionsNodeEntries()) {
            toRemove.remove(positionsNodeEntry.getSecurity());

            final PositionEntryDelegated positionEntryDelegated = tryFindElseCreatePositionEntryDelegatedFromList(positionsNodeEntry.getSecurity(), underlyingPositionEntriesList, positionGroup, true);
            // A security the account does not hold has no position to wrap, so it gets no entry in
            // the group.
            if (positionEntryDelegated == null) continue;

            positionEntryDelegated.setQuantity(positionsNodeEntry.getQuantity());
        }

        // The chain is added before stale entries are removed; if the group ends up empty below,
        // it is removed again.
        if (positionGroup.getEntries().size() > 0) {
            orderChains.add(orderChain);
        }

        for (Security security : toRemove) {
            final PositionEntryDelegated entryDelegated = entries.findByKey(security);
            if (null != entryDelegated) {
                entryDelegated.tearDown();
                entries.removeByKey(security);
            }
        }

        // A group left without entries is removed, and its chain with it.
        if (entries.isEmpty()) {
            positionGroups.removeByKey(groupId);
            orderChains.removeByKey(groupId);
        }

        trigger();
    }

    public static boolean isStockOnly(OrderChain orderChain)
    {
        if (null == orderChain) {
            return false;
        }
        else if (!orderChain.getComputedData().isOpen()) {
            OrderChainNode lastObject = orderChain.getNodes().getLastObject();
            if (lastObject instanceof OrderNode) {
                final ArrayProxyMap<Security, OrderNodeLeg> legs = ((OrderNode) lastObject).getLegs();
                return legs.size() == 1 && legs.getFirstObject().isUnderlyingLike();
            }
            return false;
        }

        final Optional<OpenPositionsNode> openOpt = findOpenPositionsNode(orderChain);
        if (!openOpt.isPresent()) {
            return false;
        }
        final OpenPositionsNode open = openOpt.get();
        return isStockOnly(open);
    }

    public static boolean isStockOnly(OpenPositionsNode openPositionsNode)
    {
        final ArrayProxyMap<Security, OpenPositionsEntry> entries = openPositionsNode.getPositionsNodeEntries();
        return entries.size() == 1 && entries.getFirstObject().isUnderlyingLike();
    }

    @NonNull
    public static Optional<OpenPositionsNode> findOpenPositionsNode(OrderChain orderChain)
    {
        return orderChain.getNodes().stream()
                .filter(node -> node instanceof OpenPositionsNode)
                .findFirst()
                .map(node -> (OpenPositionsNode) node);
    }

    void updateUngroupedEntries(OrderChain orderChain)
    {
        Account account = tradeSession.getAccounts().findByKey(orderChain.getAccountNumber());
        if (null == account) {
            return;
        }
        PositionGroups positionGroups = getPositionGroups(account, orderChain.getUnderlyingSecurity());
        if (positionGroups == null) {
            return;
        }
        List<UnderlyingPositionEntries> underlyingPositionEntriesList = findAllEquivalentUnderlyingPositionEntries(account, orderChain.getUnderlyingSecurity());

        Map<Security, Quantity> quantityMap = new HashMap<>();
        // Positions on equivalent underlyings are summed per security.
        for (UnderlyingPositionEntries underlyingPositionEntries : underlyingPositionEntriesList)
        {
            for (PositionEntry entry : underlyingPositionEntries.getFlattenedEntries())
            {
                final Quantity qty = entry.getQuantity();
                quantityMap.compute(entry.getSecurity(), (security, prevQty) -> {
                    if (null == prevQty) {
                        return qty;
                    }
                    return qty.add(prevQty);
                });
            }
        }

        for (PositionGroup positionGroup : positionGroups) {
            for (PositionEntryDelegated positionEntryDelegated : positionGroup.getEntries()) {
                // A group quantity at or above the remaining total drops the security from the
                // map; otherwise the group quantity is subtracted.
                quantityMap.compute(positionEntryDelegated.getSecurity(), (security, quantity) -> {
                    if (null == quantity) {
                        return positionEntryDelegated.getQuantity();
                    }
                    else if (quantity.isLessThanOrEqualTo(positionEntryDelegated.getQuantity())) {
                        return null;
                    }
                    return quantity.subtract(positionEntryDelegated.getQuantity());
                });
            }
        }

        final PositionGroup ungroupedEntries = positionGroups.getUngroupedEntries();
        final Set<Security> toRemoveSecurities = new HashSet<>(ungroupedEntries.getEntries().keySet());
        quantityMap.entrySet().stream()
                .filter(quantityEntry -> !quantityEntry.getValue().isZero())
                .forEach(quantityEntry -> {
                    final Security security = quantityEntry.getKey();
                    toRemoveSecurities.remove(security);

                    PositionEntryDelegated delegated = tryFindElseCreatePositionEntryDelegatedFromList(security, underlyingPositionEntriesList, ungroupedEntries, false);
                    if (delegated == null) return;

                    delegated.setQuantity(quantityEntry.getValue());
                });

        // These keys were copied from the ungrouped entries and are not changed before this loop,
        // so each lookup finds an entry.
        for (Security toRemoveSecurity : toRemoveSecurities) {
            final PositionEntryDelegated toRemoveEntry = ungroupedEntries.getEntries().findByKey(toRemoveSecurity);
            toRemoveEntry.tearDown();
            ungroupedEntries.getEntries().removeByKey(toRemoveSecurity);
        }
    }

    static PositionEntryDelegated tryFindElseCreatePositionEntryDelegatedFromList(Security security, List<UnderlyingPositionEntries> underlyingPositionEntriesList, PositionGroup positionGroup, boolean isGrouped)
    {
        if (security == null) return null;

        for (UnderlyingPositionEntries entries : underlyingPositionEntriesList)
        {
            PositionEntryDelegated result = tryFindElseCreatePositionEntryDelegated(security, entries, positionGroup, isGrouped);
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    public static PositionEntryDelegated tryFindElseCreatePositionEntryDelegated(Security security, UnderlyingPositionEntries underlyingPositionEntries, PositionGroup positionGroup, boolean isGrouped){
        // Returns the group's existing entry for the security or creates one wrapping the
        // account's position; grouped entries point back to their group. Null when the account has
        // no position in that security.
        if (security == null || underlyingPositionEntries == null || underlyingPositionEntries.getFlattenedEntries() == null) return null;

        final ArrayProxyMap<Security, PositionEntry> sourceEntries = underlyingPositionEntries.getFlattenedEntries();
        final PositionEntry sourceEntry = sourceEntries.findByKey(security);
        if (sourceEntry == null) {
            return null;
        }

        final ArrayProxyMap<Security, PositionEntryDelegated> entries = positionGroup.getEntries();
        return entries.findByKeyElseCreate(sourceEntry.getSecurity(), key -> new PositionEntryDelegated(sourceEntry, isGrouped ? positionGroup : null));
    }

    public final PositionGroups getPositionGroups(OrderChain orderChain)
    {
        Account account = tradeSession.getAccounts().findByKey(orderChain.getAccountNumber());
        if (null == account) {
            return null;
        }
        return getPositionGroups(account, orderChain.getUnderlyingSecurity());
    }

    public PositionGroups getPositionGroups(Account account, Security underlyingSecurity)
    {
        AccountGroups accountGroups = accountMap.findByKeyElseCreate(account);
        PositionGroups existing = findEquivalentPositionGroups(accountGroups, underlyingSecurity);
        if (existing != null)
        {
            return existing;
        }

        return accountGroups.findByKeyElseCreate(underlyingSecurity);
    }

    public final List<PositionGroup> getPositionGroups(Security underlyingSecurity)
    {
        List<PositionGroup> mergedPositionGroups = new ArrayList<>();
        for (AccountGroups accountGroups : accountMap.values()) {
            PositionGroups positionGroups = findEquivalentPositionGroups(accountGroups, underlyingSecurity);
            if (null != positionGroups) {
                mergedPositionGroups.addAll(positionGroups);
            }
        }

        return mergedPositionGroups;
    }

    private PositionGroups findEquivalentPositionGroups(AccountGroups accountGroups, Security underlyingSecurity)
    {
        for (Map.Entry<Security, PositionGroups> entry : accountGroups.entrySet()) {
            if (SecurityUtil.areEquivalentUnderlyings(entry.getKey(), underlyingSecurity)) {
                return entry.getValue();
            }
        }
        return null;
    }

    static List<UnderlyingPositionEntries> findAllEquivalentUnderlyingPositionEntries(Account account, Security underlyingSecurity)
    {
        UnderlyingPositionEntries exact = account.getUnderlyingPositionsMap().findByKey(underlyingSecurity);
        if (underlyingSecurity != null
                && underlyingSecurity.getAssetType().isUnderlyingFutures())
        {
            List<UnderlyingPositionEntries> results = new ArrayList<>();
            if (exact != null)
            {
                results.add(exact);
            }

            for (Map.Entry<Security, UnderlyingPositionEntries> entry : account.getUnderlyingPositionsMap().entrySet()) {
                if (SecurityUtil.areEquivalentUnderlyings(entry.getKey(), underlyingSecurity)
                        && entry.getValue() != exact)
                {
                    results.add(entry.getValue());
                }
            }

            return results;
        }
        else {
            return exact != null ? Collections.singletonList(exact) : Collections.emptyList();
        }
    }

    @NonNull
    public final Optional<PositionGroup> findMatchingOrderChain(final Order order, final Account currentAccount)
    {
        if (null == order) {
            return Optional.empty();
        }

        final Security security = order.getUnderlyingSecurity();
        if (null == security) {
            return Optional.empty();
        }

        List<? extends ActionSecurityEntry> orderEntryLegs = order.getEntryLegs();
        List<? extends ActionSecurityEntry> closingLegs = SecurityEntriesUtil.getClosingEntries(orderEntryLegs);
        if (closingLegs.isEmpty()) {
            return Optional.empty();
        }

        Set<Security> closingSecurities = SecurityEntriesUtil.toSecurities(closingLegs);
        PositionGroups positionGroups = getPositionGroups(currentAccount, security);
        final List<PositionGroup> matchingOrderChains = positionGroups.stream()
                .filter(positionGroup -> positionGroup.getEntries().keySet().containsAll(closingSecurities))
                .filter(positionGroup ->
                {
                    boolean canAllClose = closingLegs.stream()
                            .allMatch(closingLeg ->
                            {
                                return SecurityEntriesUtil.canClose(closingLeg, positionGroup.getEntries().findByKey(closingLeg.getSecurity()));
                            });
                    return canAllClose;
                })
                .collect(Collectors.toList());
        return matchingOrderChains.size() == 1
                ? Optional.of(matchingOrderChains.get(0))
                : Optional.empty();
    }

    static class AccountGroups
            extends ArrayProxyMap<Security, PositionGroups>
    {
        private final Account account;

        AccountGroups(final Account account)
        {
            super(PositionGroups.class,
                    PositionGroups.KEY_ACCESSOR,
                    key -> new PositionGroups(PositionGroupMode.ORDER_CHAINS, account, key));
            // The account is the key accountMap reads through its accessor.
            this.account = account;
        }

        public Account getAccount()
        {
            return account;
        }
    }
}
