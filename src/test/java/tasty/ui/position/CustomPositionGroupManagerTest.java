/*
 * Drives CustomPositionGroupManager through a whole custom-group life cycle against in-memory
 * services that share one RunLoop: loading stored groups at sign-in, then creating, editing,
 * renaming and deleting a group, and finally rejecting bad requests. Asynchronous requests finish
 * only when the test advances the run loop, which settle does before it reads a request's value.
 * The selection manager is the shared state, since the positions toggled in it decide the
 * suggested name, edit mode and what create or rename act on.
 */
package tasty.ui.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tasty.ui.position.TradingFixture.option;
import static tasty.ui.position.TradingFixture.position;

import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionEntryDelegated;
import com.dough.trade.model.PositionGroup;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.tw.net.AppTwSession;
import com.dough.tw.service.TwPositionGroupService;
import com.dough.ui.manager.AccountStatisticsUpdateManager;
import com.dough.ui.manager.SelectedAccountsManager;
import com.dough.util.WrappedRequestState;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tasty.runloop.RunLoop;

class CustomPositionGroupManagerTest {
	/**
	 * Shared by the group service and the statistics manager, so one advance(0) runs every task
	 * either of them queued for now.
	 */
	private final RunLoop runLoop = new RunLoop();
	private final Account account = new Account("5WT01", false, false);
	private final Security spy = new Security(AssetType.STOCK, "SPY");
	/**
	 * The position helper also adds each option entry to the account's option positions, so both
	 * calls are there before the positions load.
	 */
	private final PositionEntry longCall = position(account, option(spy, OptionType.CALL, 450), PositionType.LONG, "1", 5);
	private final PositionEntry shortCall = position(account, option(spy, OptionType.CALL, 460), PositionType.SHORT, "1", 2);
	private final SelectedAccountsManager selectedAccounts = new SelectedAccountsManager();
	private final SelectedPositionsManager selection = new SelectedPositionsManager();
	private final TwPositionGroupService groupService = new TwPositionGroupService(runLoop);
	private final AppTwSession session = new AppTwSession(new TradeSession());

	@Test
	void groupsTheSelectedPositions() {
		// Goes into the account's stock positions with multiplier 1, so stored group 7 can point
		// at a real entry.
		PositionEntry stock = position(account, spy, PositionType.LONG, "100", 440);
		PositionGroup stored = new PositionGroup("7", account, spy);
		stored.setName("Shares");
		stored.getEntries().add(new PositionEntryDelegated(stock, stored));
		// Seeds the service as the backend would; group 8 has no entries.
		groupService.getGroups(account).addAll(List.of(stored, new PositionGroup("8", account, spy)));
		CustomPositionGroupManager manager = new CustomPositionGroupManager(new PositionManager(), selectedAccounts,
				selection, groupService, new AccountStatisticsUpdateManager(runLoop), session, new StrategyPlayDetectionService());

		// Sign-in loads the groups once the positions are in; the empty group 8 is deleted.
		selectedAccounts.getObservableSelectedAccounts().add(account);
		session.twUserProperty().set("trader");
		account.getPosition().setLoaded();
		// Runs the queued load; without it the lookup below would find no groups.
		runLoop.advance(0);
		// Groups are looked up first by account, then by underlying.
		assertEquals(List.of(stored), manager.getAccountPositionGroupsMap().findByKey(account).findByKey(spy));
		assertEquals(List.of("7"), ids(groupService.getGroups(account)));

		selection.toggle(longCall);
		selection.toggle(shortCall);
		// Both calls are on the same underlying, one long at strike 450 and one short at 460, and
		// the manager suggests Vertical for that pair.
		assertEquals("Vertical", manager.getSuggestedGroupName());
		assertFalse(manager.isEdit());
		PositionGroup wheel = settle(manager.create("Wheel"));
		assertEquals("Wheel", wheel.getName());
		assertEquals(List.of("7", wheel.getId()), ids(manager.getAccountPositionGroupsMap().findByKey(account).findByKey(spy)));
		// Creating a group clears the selection.
		assertTrue(selection.getSelectedPositions().isEmpty());

		// Selecting exactly the new group's entries switches the manager to editing that group.
		wheel.getEntries().forEach(selection::toggle);
		assertTrue(manager.isEdit());
		// Gives the source positions of the group's entries, not the delegated wrappers.
		assertEquals(List.of(longCall, shortCall), manager.getSelectedPositions());
		PositionGroup renamed = settle(manager.rename("Wheel 2"));
		assertEquals("Wheel 2", renamed.getName());
		assertEquals(List.of(longCall, shortCall), renamed.getEntries().stream().map(PositionEntryDelegated::getSource).collect(Collectors.toList()));
		// The renamed group keeps its place after 7 in the service's list.
		assertEquals(List.of("7", renamed.getId()), ids(groupService.getGroups(account)));

		settle(manager.delete(renamed));
		assertEquals(List.of("7"), ids(groupService.getGroups(account)));
		assertEquals(List.of(stored), manager.getAccountPositionGroupsMap().findByKey(account).findByKey(spy));
		// Deleting a group leaves the selection as it was.
		assertEquals(List.of(longCall, shortCall), selection.getSelectedPositions());
		// Validation failures come back on the returned request without advancing the run loop.
		assertEquals("Name is required", manager.create("").getErrorMessage());
		selection.clear();
		// An empty selection is rejected the same way, and no group is left selected.
		assertEquals("No positions selected", manager.create("Wheel").getErrorMessage());
		assertNull(manager.getSelectedPositionGroup());
	}

	/**
	 * Works only for requests that finish in tasks due now, because the loop is advanced by zero.
	 */
	private <T> T settle(WrappedRequestState<T> request) {
		runLoop.advance(0);
		return request.getValue();
	}

	/**
	 * Keeps the list's order, so assertions check order as well as membership.
	 */
	private static List<String> ids(List<PositionGroup> groups) {
		return groups.stream().map(PositionGroup::getId).collect(Collectors.toList());
	}
}
