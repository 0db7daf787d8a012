/*
 * Drives RecurringInvestmentManager against a TwRecurringInvestmentService whose answers arrive
 * LATENCY_MS later on a hand-advanced RunLoop. Each test starts from eleven weekly BTC investments
 * and a manager whose first page holds ten of them. The tests then page, fill the create form and
 * read its dry-run preview, create, edit through a separate edit state, and pause, resume and
 * cancel. After each read the run loop advances one latency, and after each write it advances two,
 * so that the write and the table's reload both complete before the asserts run.
 */
package tasty.ui.orderentry.recurringinvestment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.tw.model.TwRecurringInvestment;
import com.dough.tw.model.TwRecurringInvestment.Frequency;
import com.dough.tw.model.TwRecurringInvestment.FundingMethod;
import com.dough.tw.model.TwRecurringInvestment.Status;
import com.dough.tw.service.TwRecurringInvestmentService;
import com.dough.ui.manager.SelectedSecurityManager;
import com.dough.util.DateHelper;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tasty.runloop.RunLoop;
import tasty.ui.account.UnifiedAccountsManager;

class RecurringInvestmentManagerTest {
    /**
     * The service's delay per request; every wait in these tests is a multiple of it.
     */
    private static final int LATENCY = TwRecurringInvestmentService.LATENCY_MS;
    /**
     * One day in milliseconds, 86,400,000, held as a long so that products such as i * DAY and 40
     * * DAY are computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final RunLoop runLoop = new RunLoop();
    private final TwRecurringInvestmentService service = new TwRecurringInvestmentService(runLoop);
    private final TradeSession tradeSession = new TradeSession();
    private final SelectedSecurityManager selectedSecurityManager = new SelectedSecurityManager();
    private final Account account = new Account("5WT001", false, true);
    private final Security btc = new Security(AssetType.CRYPTO, "BTC/USD");
    private final Security eth = new Security(AssetType.CRYPTO, "ETH/USD");
    /**
     * Start of the current day, the base that every start date is offset from.
     */
    private final Date today = DateHelper.now().setToStartOfDay().toDate();
    private RecurringInvestmentManager manager;

    /** Eleven weekly BTC buys, the newest starting latest. */
    @BeforeEach
    void setUp() {
        tradeSession.getAccounts().add(account);
        tradeSession.setCurrentAccount(account);
        // Investment i has amount 10 + i and starts i days after today, so the last one, with
        // amount 20, starts at today + 10 days.
        for (int i = 0; i < 11; i++) {
            service.addRecurringInvestment(TwRecurringInvestment.createForOrder(account, 10 + i, Frequency.Weekly, FundingMethod.AccountBalance,
                    Status.Active, new Date(today.getTime() + i * DAY), btc));
        }
        // Lets the adds complete before the manager is built; the manager's own first page load
        // then needs one more latency.
        runLoop.advance(LATENCY);
        manager = new RecurringInvestmentManager(runLoop, service, new RecurringInvestmentOrderState(), new RecurringInvestmentOrderState(),
                new RecurringInvestmentTableState(), new RecurringInvestmentColumnManager(), selectedSecurityManager, tradeSession,
                new UnifiedAccountsManager());
        runLoop.advance(LATENCY);
    }

    private List<TwRecurringInvestment> rows() {
        return manager.getSortedEntries().stream().map(RecurringInvestmentTableRowEntry::getInvestment).collect(Collectors.toList());
    }

    private TwRecurringInvestment row(String id) {
        // Null when the id isn't on the currently loaded page.
        return rows().stream().filter(investment -> investment.getId().equals(id)).findFirst().orElse(null);
    }

    @Test
    void createsEditsAndPagesInvestments() {
        assertEquals(10, rows().size());
        // The newest page comes sorted by next investment date.
        assertEquals(11, rows().get(0).getAmount());
        assertEquals(today.getTime() + 10 * DAY, rows().get(9).getNextInvestmentDate().getTime());
        // The eleventh investment arrives with the second page, one latency after the fetch.
        manager.fetchNextPage();
        runLoop.advance(LATENCY);
        assertEquals(11, rows().size());

        selectedSecurityManager.setSelectedSecurity(btc);
        final RecurringInvestmentOrderState form = manager.getOrderState();
        form.amountProperty().setValue(25);
        form.frequencyProperty().set(Frequency.Monthly);
        form.fundingMethodProperty().set(FundingMethod.BankTransfer);
        // A monthly start 40 days in the past, so the preview's next date must fall from today to
        // within 32 days.
        form.startDateProperty().set(new Date(today.getTime() - 40 * DAY));
        manager.dryRunEnabledProperty().setValue(true);
        // The dry run lands 200 ms after it is enabled: at 199 the result is still the empty one
        // with amount 0, and at 200 it holds the form's values.
        runLoop.advance(199);
        assertEquals(0, manager.dryRunResultProperty().get().getAmount());
        runLoop.advance(1);
        final TwRecurringInvestment preview = manager.dryRunResultProperty().get();
        assertEquals(25, preview.getAmount());
        assertTrue(preview.getNextInvestmentDate().getTime() >= today.getTime() && preview.getNextInvestmentDate().getTime() < today.getTime() + 32 * DAY);

        // Loading stays true across the create and the reload; the reload brings back one page of
        // ten, and the new investment is id 12 with the previewed date.
        manager.create();
        assertTrue(manager.isLoading());
        runLoop.advance(2 * LATENCY);
        assertFalse(manager.isLoading());
        assertEquals(10, rows().size());
        final TwRecurringInvestment created = row("12");
        assertEquals(preview.getNextInvestmentDate(), created.getNextInvestmentDate());

        // While an investment is being edited, the manager's security comes from that investment
        // rather than from the global selection, and it goes back to the global one when editing
        // ends.
        selectedSecurityManager.setSelectedSecurity(eth);
        manager.investmentForEditingProperty().set(created);
        assertTrue(manager.isEditing());
        assertEquals(btc, manager.getSelectedSecurity());
        manager.getEditState().amountProperty().setValue(30);
        manager.submitEdit();
        runLoop.advance(2 * LATENCY);
        assertEquals(30, row("12").getAmount());
        // Fields left untouched in the edit keep the values the investment was created with.
        assertEquals(Frequency.Monthly, row("12").getFrequency());
        manager.investmentForEditingProperty().set(null);
        assertFalse(manager.isEditing());
        assertEquals(eth, manager.getSelectedSecurity());
    }

    @Test
    void noNextPageWhileAPageIsLoading() {
        // A refresh in flight blocks paging, so fetchNextPage returns null; the same holds for a
        // second call while a page fetch is loading.
        manager.refreshTable();
        assertNull(manager.fetchNextPage());
        runLoop.advance(LATENCY);
        manager.fetchNextPage();
        assertNull(manager.fetchNextPage());
        runLoop.advance(LATENCY);
        // Only one extra page was fetched, so the table holds eleven.
        assertEquals(11, rows().size());
    }

    @Test
    void onlyCryptoIsSelected() {
        // A stock selection leaves the manager with no security, and a futures security set
        // directly clears the form's security, while a crypto is taken as is.
        selectedSecurityManager.setSelectedSecurity(new Security(AssetType.STOCK, "AAPL"));
        assertNull(manager.getSelectedSecurity());
        manager.setSelectedSecurity(eth);
        assertEquals(eth, manager.getOrderState().securityProperty().get());
        manager.setSelectedSecurity(new Security(AssetType.FUTURES, "/ESZ4"));
        assertNull(manager.getOrderState().securityProperty().get());
    }

    @Test
    void editStateIsSeparateFromCreateForm() {
        // The edit state and the create form are separate: the edit and its dry run use the edit
        // state, and ending the edit clears its id without touching the create form's 99.
        manager.getOrderState().amountProperty().setValue(99);
        manager.investmentForEditingProperty().set(row("11"));
        manager.dryRunEnabledProperty().setValue(true);
        manager.getEditState().amountProperty().setValue(45);
        runLoop.advance(200);
        // With an investment being edited, the dry run previews that investment and keeps its id.
        assertEquals("11", manager.dryRunResultProperty().get().getId());
        assertEquals(45, manager.dryRunResultProperty().get().getAmount());
        assertEquals(99, manager.getOrderState().amountProperty().getValue());
        manager.investmentForEditingProperty().set(null);
        assertNull(manager.getEditState().idProperty().get());
        assertEquals(99, manager.getOrderState().amountProperty().getValue());
    }

    @Test
    void statusChangesReachTheService() {
        // Each status call is a write followed by a reload, so each one waits two latencies.
        final TwRecurringInvestment five = row("5");
        manager.pause(five);
        runLoop.advance(2 * LATENCY);
        // The table holds the service's reloaded investment, not the one handed in.
        assertNotSame(five, row("5"));
        assertEquals(Status.Paused, row("5").getStatus());
        manager.resume(row("5"));
        runLoop.advance(2 * LATENCY);
        assertEquals(Status.Active, row("5").getStatus());
        manager.cancel(row("5"));
        runLoop.advance(2 * LATENCY);
        assertEquals(Status.Cancelled, row("5").getStatus());
    }
}
