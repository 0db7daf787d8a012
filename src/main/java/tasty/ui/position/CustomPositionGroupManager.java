/*
 * Keeps the user's custom position groups in memory, sorted by account and then by underlying
 * security, and backs the JavaScript grouping UI with create, delete, rename and save. On
 * construction, and again whenever a user logs in, groups are fetched from the group service for
 * each included account once that account's positions finish loading. When the user becomes null,
 * the map is cleared. Statistics events from the account statistics manager trigger recalculation
 * over every stored group. Each successful server change is copied into the map, after which the
 * position list is sorted again.
 */
package tasty.ui.position;

import com.dough.boule.BouleArray;
import com.dough.boule.Event;
import com.dough.boule.Observer;
import com.dough.boule.TearDownRegistry;
import com.dough.boule.TearDownable;
import com.dough.boule.WeakObserver;
import com.dough.strategy.model.Strategy;
import com.dough.strategy.model.StrategyPlay;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.Account;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionEntryDelegated;
import com.dough.trade.model.PositionGroup;
import com.dough.trade.model.PositionGroups;
import com.dough.trade.model.Security;
import com.dough.tw.net.AppTwSession;
import com.dough.tw.service.TwPositionGroupService;
import com.dough.ui.manager.AccountStatisticsUpdateManager;
import com.dough.ui.manager.SelectedAccountsManager;
import com.dough.util.ArrayProxy;
import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;
import com.dough.util.WrappedRequestState;

import dagger.Reusable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.CollectionUtil;
import tasty.common.util.StringUtil;

@Reusable
public class CustomPositionGroupManager implements TearDownable {
	/**
	 * Outer map with one entry per account; findByKeyElseCreate builds missing entries with the
	 * AccountPositionGroups constructor. The key is read from the value's own account, and set
	 * throws, so an entry's account can never be reassigned through this accessor.
	 */
	private ArrayProxyMap<Account, AccountPositionGroups> accountPositionGroupsMap = new ArrayProxyMap<>(AccountPositionGroups.class, new KeyAccessor<Account, AccountPositionGroups>() {
		@Override
		public Account get(AccountPositionGroups object) {
			return object.getAccount();
		}

		@Override
		public void set(AccountPositionGroups object, Account value) {
			throw new UnsupportedOperationException();
		}
	}, AccountPositionGroups::new);

	/**
	 * One scratch map per account, created on first use in calcStats and handed to the statistics
	 * manager for every PositionGroups of that account.
	 */
	private final Map<Account, Map<Security, Double>> accountCalcCache = new HashMap<>();

	/**
	 * The lambda lives in its own field for as long as this manager does, while only the weak
	 * wrapper below is registered with the statistics manager.
	 */
	private final Observer<Event> statsUpdateObserver = (e) -> calcStats();
	private final WeakObserver<Event> weakStatsUpdateObserver = new WeakObserver<>(statsUpdateObserver);
	private final PositionManager positionManager;
	private final SelectedAccountsManager selectedAccountsManager;
	private final SelectedPositionsManager selectedPositionsManager;
	private final TwPositionGroupService positionGroupService;
	private final AccountStatisticsUpdateManager accountStatisticsUpdateManager;
	private final StrategyPlayDetectionService strategyPlayDetectionService;
	/**
	 * Collects the user-property listener so tearDown can remove it together with the statistics
	 * observer.
	 */
	private final TearDownRegistry tearDownRegistry = new TearDownRegistry();

	@Inject
	public CustomPositionGroupManager(PositionManager positionManager, SelectedAccountsManager selectedAccountsManager, SelectedPositionsManager selectedPositionsManager, TwPositionGroupService positionGroupService, AccountStatisticsUpdateManager accountStatisticsUpdateManager, AppTwSession appTwSession, StrategyPlayDetectionService strategyPlayDetectionService) {
		this.positionManager = positionManager;
		this.selectedAccountsManager = selectedAccountsManager;
		this.selectedPositionsManager = selectedPositionsManager;
		this.positionGroupService = positionGroupService;
		this.accountStatisticsUpdateManager = accountStatisticsUpdateManager;
		this.strategyPlayDetectionService = strategyPlayDetectionService;

		// Runs once at construction for the accounts already included; the user listener below
		// repeats this on each later login.
		updatePositionGroups();

		accountStatisticsUpdateManager.addObserver(weakStatsUpdateObserver);

		tearDownRegistry.register(appTwSession.twUserProperty().addSimpleListener((newUser) -> {
			if (null == newUser) {
				accountPositionGroupsMap.clear();
			} else {
				updatePositionGroups();
			}
		}));
	}

	@Override
	public void tearDown() {
		accountStatisticsUpdateManager.removeObserver(weakStatsUpdateObserver);
		tearDownRegistry.tearDown();
	}

	private void updatePositionGroups() {
		for (Account account : selectedAccountsManager.getIncludedAccounts()) {
			// Fetching waits for the account's position to complete, so groups are only stored for
			// accounts whose positions have loaded.
			account.getPosition().addCompleteListener(position -> fetchGroups(account));
		}
	}

	private void fetchGroups(Account account) {
		// The account entry is created before the request is sent, so the account appears in the
		// map even if the server returns no groups.
		AccountPositionGroups accountPositionGroups = accountPositionGroupsMap.findByKeyElseCreate(account);
		positionGroupService.fetchForAccount(account).thenAccept(groups -> {
			for (PositionGroup group : groups) {
				// A group with no entries is deleted on the server and left out of the map.
				if (group.getEntries().isEmpty()) {
					positionGroupService.delete(group);
					continue;
				}

				// Groups are bucketed by underlying security, and each bucket is created on demand
				// in CUSTOM mode.
				accountPositionGroups.findByKeyElseCreate(group.getUnderlyingSecurity()).add(group);
			}

			// Sorting runs once after the whole batch is added, not once per group.
			positionManager.getSortManager().sortNow();
		});
	}

	private void calcStats() {
		for (AccountPositionGroups accountPositionGroups : accountPositionGroupsMap.values()) {
			Map<Security, Double> cache = accountCalcCache.computeIfAbsent(accountPositionGroups.getAccount(), (account) -> new HashMap<>());
			for (PositionGroups groups : accountPositionGroups.values()) {
				accountStatisticsUpdateManager.updatePositionGroupsStats(groups, cache);
			}
		}
	}

	@JsProperty
	public PositionGroup getSelectedPositionGroup() {
		selectedPositionsManager.getSelectedPositions();
		Set<PositionGroup> selectedGroups = selectedPositionsManager.getSelectedPositions().stream()
				.map(PositionEntry::getPositionGroup)
				.collect(Collectors.toSet());

		return 1 == selectedGroups.size() ? CollectionUtil.getFirst(selectedGroups) : null;
	}

	@JsProperty
	public boolean isEdit() {
		// True exactly when getSelectedPositionGroup finds one group, which makes save take the
		// rename path.
		return null != getSelectedPositionGroup();
	}

	ArrayProxyMap<Account, AccountPositionGroups> getAccountPositionGroupsMap() {
		return accountPositionGroupsMap;
	}

	@JsProperty
	public BouleArray<PositionEntry> getSelectedPositions() {
		PositionGroup selectedPositionGroup = getSelectedPositionGroup();
		if (null != selectedPositionGroup) {
			BouleArray<PositionEntry> entries = new ArrayProxy<>();
			for (PositionEntryDelegated delegated : selectedPositionGroup.getEntries()) {
				entries.add(delegated.getSource());
			}

			return entries;
		}

		return selectedPositionsManager.getSelectedPositions();
	}

	@JsProperty
	public String getSuggestedGroupName() {
		StrategyPlay strategyPlay = strategyPlayDetectionService.detect(getSelectedPositions());
		Strategy strategy = null != strategyPlay ? strategyPlay.getStrategy() : Strategy.NONE;
		switch (strategy) {
			case NONE:
			case CUSTOM:
				return "";
			default:
				return strategy.getDescription();
		}
	}

	@JsProperty
	public Security getSelectedUnderlyingSecurity() {
		List<PositionEntry> positions = getSelectedPositions();
		if (positions.isEmpty()) {
			return null;
		}

		return positions.get(0).getUnderlyingSecurity();
	}

	@JsMethod
	public WrappedRequestState<PositionGroup> create(String name) {
		if (StringUtil.isEmpty(name)) {
			return WrappedRequestState.wrappedError("Name is required");
		}


		BouleArray<PositionEntry> selectedPositionEntries = selectedPositionsManager.getSelectedPositions();

		if (selectedPositionEntries.isEmpty()) {
			return WrappedRequestState.wrappedError("No positions selected");
		}

		PositionEntry entry = selectedPositionEntries.getFirstObject();
		PositionGroup group = new PositionGroup(null, entry.getAccount(), entry.getUnderlyingSecurity());
		group.setName(name);
		for (PositionEntry positionEntry : selectedPositionEntries) {
			group.getEntries().add(new PositionEntryDelegated(positionEntry, group));
		}

		return positionGroupService.create(group).thenApply((created) -> {
			selectedPositionsManager.clear();

			accountPositionGroupsMap
					.findByKeyElseCreate(created.getAccount())
					.findByKeyElseCreate(created.getUnderlyingSecurity())
					.add(created);

			positionManager.getSortManager().sortNow();

			return created;
		});
	}

	@JsMethod
	public WrappedRequestState<PositionGroup> delete(PositionGroup group) {
		return positionGroupService.delete(group).thenApply((deleted) -> {
			AccountPositionGroups accountGroups = accountPositionGroupsMap.findByKey(deleted.getAccount());
			PositionGroups positionGroups = null == accountGroups ? null : accountGroups.findByKey(deleted.getUnderlyingSecurity());
			if (null != positionGroups) {
				positionGroups.remove(deleted);
			}

			positionManager.getSortManager().sortNow();

			selectedPositionsManager.clear();
			for (PositionEntryDelegated delegate : group.getEntries()) {
				selectedPositionsManager.toggle(delegate.getSource());
			}

			return deleted;
		});
	}

	@JsMethod
	public WrappedRequestState<PositionGroup> rename(String name) {
		if (StringUtil.isEmpty(name)) {
			return WrappedRequestState.wrappedError("Name is required");
		}

		PositionGroup group = getSelectedPositionGroup();
		if (null == group) {
			return WrappedRequestState.wrappedError("Position group is required");
		}

		//re-create
		return delete(group).thenComposeWithStatusCode((unusedDeleted, unusedStatusCode) ->  create(name));
	}

	@JsMethod
	public WrappedRequestState<PositionGroup> save(String name) {
		// Picks rename when the current selection resolves to one existing group, and create
		// otherwise.
		return isEdit() ? rename(name) : create(name);
	}

	/**
	 * Per-account map from underlying security to that account's custom PositionGroups. New
	 * buckets are made in CUSTOM mode for this account and the given security.
	 */
	static class AccountPositionGroups extends ArrayProxyMap<Security, PositionGroups> {
		private final Account account;

		AccountPositionGroups(Account account) {
			super(PositionGroups.class, PositionGroups.KEY_ACCESSOR, (key) -> new PositionGroups(PositionGroupMode.CUSTOM, account, key));
			this.account = account;
		}

		public Account getAccount() {
			return account;
		}
	}
}
