/*
 * Manages the state behind a recurring-investment order entry screen and its table of existing
 * investments. The constructor wires up listeners: the session's current account flows into the
 * order state, and a filtered copy of the globally selected security is bound into the order
 * state. Changes to the order or edit fields trigger a debounced dry run whose result is published
 * on a property. Setting the investment for editing copies it into the edit state and swaps the
 * global security selection, restoring the earlier one when cleared. Create and patch calls hold a
 * loading flag and reload the table when done; the table is filled page by page into one shared
 * entries list that the sort manager reads.
 */
package tasty.ui.orderentry.recurringinvestment;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.tw.model.TwRecurringInvestment;
import com.dough.tw.service.TwRecurringInvestmentService;
import com.dough.ui.manager.SelectedSecurityManager;
import com.dough.util.ArrayProxy;
import com.dough.util.PaginatedResponse;
import com.dough.util.WrappedRequestState;

import dagger.Reusable;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;
import tasty.ui.account.UnifiedAccountsManager;

@Reusable
public class RecurringInvestmentManager extends BouleObject {
    /**
     * Derived state: true while the edit state holds a non-null id; it is set only by the listener
     * on the edit state's id property.
     */
    private final BouleBooleanProperty editing = new BouleBooleanProperty(this, Property.editing, false);
    private final BouleBooleanProperty dryRunEnabled = new BouleBooleanProperty(this, Property.dryRunEnabled, false);
    /**
     * Starts as an empty investment, so readers get a non-null value before the first dry run
     * completes.
     */
    private final BouleProperty<TwRecurringInvestment> dryRunResult =
            new BouleReadOnlyWrapperProperty<>(this, Property.dryRunResult, new TwRecurringInvestment());
    /**
     * Null means no edit is in progress; every change runs setupEditState.
     */
    private final BouleProperty<TwRecurringInvestment> investmentForEditing =
            new BouleProperty<>(this, Property.investmentForEditing, null);
    private final BouleBooleanProperty loading = new BouleBooleanProperty(this, Property.loading, false);

    /**
     * Holds the global selection only when isSupportedSecurity accepts it, otherwise null; the
     * order state's security is bound to it.
     */
    private final BouleReadOnlyWrapperProperty<Security> selectedSecurity =
            new BouleReadOnlyWrapperProperty<>(this, Property.selectedSecurity);

    private final TwRecurringInvestmentService investmentService;
    private final RecurringInvestmentTableSortManager sortManager;
    private final RecurringInvestmentTableState tableState;
    private final RecurringInvestmentColumnManager columnManager;
    private final RecurringInvestmentOrderState orderState;
    private final RecurringInvestmentOrderState editState;
    /**
     * Rows of all pages loaded since the last refresh; refreshTable clears it and each page
     * response appends to it. The sort manager is given this same instance.
     */
    private final ArrayProxy<RecurringInvestmentTableRowEntry> entries = new ArrayProxy<>();
    private final TradeSession tradeSession;
    private final SelectedSecurityManager selectedSecurityManager;
    /**
     * Last page request; fetchNextPage reads its value for the next pagination parameters, so
     * paging cannot start until refreshTable has run.
     */
    private WrappedRequestState<PaginatedResponse<TwRecurringInvestment>> prevPageResponse = null;
    /**
     * Security that was selected before editing began, restored once editing ends.
     */
    private Security prevSecurity = null;

    @Inject
    public RecurringInvestmentManager(
            RunLoop runLoop,
            TwRecurringInvestmentService investmentService,
            RecurringInvestmentOrderState orderState,
            RecurringInvestmentOrderState editState,
            RecurringInvestmentTableState tableState,
            RecurringInvestmentColumnManager columnManager,
            SelectedSecurityManager selectedSecurityManager,
            TradeSession tradeSession,
            UnifiedAccountsManager accountsManager) {
        this.investmentService = investmentService;
        this.orderState = orderState;
        this.editState = editState;
        this.tableState = tableState;
        this.columnManager = columnManager;
        this.tradeSession = tradeSession;
        this.selectedSecurityManager = selectedSecurityManager;

        // Initialize account state and subsequently update it on account change
        orderState.setAccount(this.tradeSession.getCurrentAccount());
        // Done once here because the listener below fires only on later account changes.
        if (this.orderState.getAccount() != null && this.orderState.getAccount().isCryptoEnabled()) {
            accountsManager.setCurrentCryptoAccount(this.orderState.getAccount());
        }
        final TearDownable currentAccountTearDownable =
                this.tradeSession.currentAccountProperty().addSimpleListener(account -> {
                    // The order state follows the session even when the account becomes null; only
                    // the crypto and session updates are skipped then.
                    orderState.setAccount(account);
                    if (account == null) {
                        return;
                    }

                    if (account.isCryptoEnabled()) {
                        accountsManager.setCurrentCryptoAccount(account);
                    }

                    tradeSession.setCurrentAccount(account);
                });

        // Keep track of the id being edited.
        final TearDownable editingTearDownable = this.editState.idProperty().addSimpleListener(value -> editing.setValue(value != null));

        // Init edit state when the recurring investment being edited changes
        final TearDownable editStateTearDownable = investmentForEditing.addSimpleListener(this::setupEditState);

        // Track the selected security; only supported securities are kept, anything else clears it.
        final TearDownable selectedSecurityTearDownable = selectedSecurityManager.selectedSecurityProperty().addSimpleListener(security -> {
            if (isSupportedSecurity(security)) {
                selectedSecurity.set(security);
            } else {
                selectedSecurity.set(null);
            }
        });
        // And push any updates to the order state.
        this.orderState.securityProperty().bind(selectedSecurity);

        // If we've got an initial security, set it.
        if (isSupportedSecurity(selectedSecurityManager.getSelectedSecurity())) {
            selectedSecurity.set(selectedSecurityManager.getSelectedSecurity());
        }

        // Any change to the listed order or edit fields, or to the dry-run switch, schedules one
        // dryRun call through the run loop after a 200L delay, so a burst of edits yields a single
        // request. The edit state's security and start date are not watched, and the edit payload
        // does not carry them.
        final RunLoopUpdater dryRunUpdater = RunLoopUpdater.wrap(new Debounce(runLoop,
                200L, this::dryRun));
        dryRunUpdater
                .on(orderState.amountProperty())
                .on(orderState.accountProperty())
                .on(orderState.frequencyProperty())
                .on(orderState.fundingMethodProperty())
                .on(orderState.startDateProperty())
                .on(orderState.securityProperty())
                .on(editState.amountProperty())
                .on(editState.frequencyProperty())
                .on(editState.fundingMethodProperty())
                .on(dryRunEnabled);


        // Releases the debouncer and the listeners added above when this object is torn down.
        registerForTearDown(
                dryRunUpdater,
                currentAccountTearDownable,
                editingTearDownable,
                editStateTearDownable,
                selectedSecurityTearDownable
        );

        // Created before the first refreshTable, so it is attached to the entries list before any
        // rows arrive.
        sortManager = new RecurringInvestmentTableSortManager(runLoop, tableState, entries);

        refreshTable();
    }

    /**
     * Only crypto assets are accepted; a null security, or one with no asset type, is rejected,
     * which clears the selection wherever this is used.
     */
    private boolean isSupportedSecurity(final Security security) {
        if (security == null || security.getAssetType() == null) {
            return false;
        }

        return security.getAssetType().isCrypto();
    }

    @JsMethod
    public BouleBooleanProperty dryRunEnabledProperty() {
        return dryRunEnabled;
    }

    @JsMethod
    public BouleProperty<TwRecurringInvestment> dryRunResultProperty() {
        return dryRunResult;
    }

    @JsMethod
    public BouleProperty<TwRecurringInvestment> investmentForEditingProperty() {
        return investmentForEditing;
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty editingProperty() {
        return editing.getReadOnlyProperty();
    }

    public boolean isEditing() {
        return editing.getValue();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty loadingProperty() {
        return loading.getReadOnlyProperty();
    }

    public boolean isLoading() {
        return loading.getValue();
    }

    private void setLoading(boolean isLoading) {
        this.loading.setValue(isLoading);
    }

    @JsMethod
    public ReadOnlyProperty<Security> selectedSecurityProperty() {
        return selectedSecurity.getReadOnlyProperty();
    }

    public Security getSelectedSecurity() {
        return selectedSecurity.get();
    }

    /**
     * Applies the same filter as the selection listener: passing a non-crypto security stores null
     * rather than that security.
     */
    public void setSelectedSecurity(Security security) {
        if (isSupportedSecurity(security)) {
            selectedSecurity.set(security);
        } else {
            selectedSecurity.set(null);
        }
    }

    @JsProperty
    public RecurringInvestmentTableState getTableState() {
        return tableState;
    }

    @JsProperty
    public RecurringInvestmentColumnManager getColumnManager() {
        return columnManager;
    }

    public RecurringInvestmentTableSortManager getSortManager() {
        return sortManager;
    }

    @JsProperty
    public BouleArray<RecurringInvestmentTableRowEntry> getSortedEntries() {
        return sortManager.getSortedEntries();
    }

    @JsProperty
    public RecurringInvestmentOrderState getOrderState() {
        return orderState;
    }

    @JsProperty
    public RecurringInvestmentOrderState getEditState() {
        return editState;
    }

    /**
     * New investments always start Active; the account, amount, frequency, funding method, start
     * date and security all come from the order state.
     */
    private TwRecurringInvestment createInvestmentFromOrderState() {
        return TwRecurringInvestment.createForOrder(
                orderState.getAccount(),
                orderState.amountProperty().getValue(),
                orderState.frequencyProperty().get(),
                orderState.fundingMethodProperty().get(),
                TwRecurringInvestment.Status.Active,
                orderState.startDateProperty().get(),
                orderState.securityProperty().get()
        );
    }

    /**
     * Precondition: investmentForEditing is non-null. The id and account number come from the
     * investment being edited, and only the amount, frequency and funding method come from the
     * edit state; every other field is passed as null.
     */
    private TwRecurringInvestment createInvestmentFromEditState() {
        return TwRecurringInvestment.create(
                investmentForEditing.get().getId(),
                investmentForEditing.get().getAccountNumber(),
                editState.amountProperty().getValue(),
                null,
                editState.frequencyProperty().get(),
                editState.fundingMethodProperty().get(),
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Runs on each change of investmentForEditing. A null value ends editing: the edit state is
     * reset and the saved security is restored and forgotten.
     */
    private void setupEditState(TwRecurringInvestment investment) {
        if (investment == null) {
            editState.reset();

            // Restore the previous selected security when we exit editing.
            if (prevSecurity != null) {
                selectedSecurityManager.setSelectedSecurity(prevSecurity);
                prevSecurity = null;
            }
            return;
        }

        // Finds the session account whose account id equals the investment's account number; if
        // none matches, the edit state and selection are left untouched.
        Account investmentAccount = tradeSession.getAccounts().stream()
                .filter(account -> account.getAccountId().equals(investment.getAccountNumber()))
                .findFirst()
                .orElse(null);

        if (investmentAccount == null) {
            return;
        }

        // Store off the previously selected security, unless another investment is already being
        // edited, and replace it with the one we're editing.
        if (!isEditing()) {
            // isEditing still reflects the previous edit here, because the id is set only further
            // down. Example: with security A selected, editing an investment in B saves A;
            // switching to an investment in C keeps A saved; clearing investmentForEditing
            // restores A.
            prevSecurity = selectedSecurityManager.getSelectedSecurity();
        }
        // Changing the global selection also flows through the listener into selectedSecurity and
        // so into the order state's bound security.
        selectedSecurityManager.setSelectedSecurity(investment.getSecurity());

        editState.setAccount(investmentAccount);
        // Setting the id is what turns the editing flag on, through the listener on the id
        // property.
        editState.idProperty().set(investment.getId());
        editState.amountProperty().setValue(investment.getAmount());
        editState.frequencyProperty().set(investment.getFrequency());
        editState.fundingMethodProperty().set(investment.getFundingMethod());
        editState.securityProperty().set(investment.getSecurity());
        editState.startDateProperty().set(investment.getStartDate());
    }

    /**
     * Runs from the debouncer. Does nothing unless dry runs are enabled and a supported security
     * is selected; while editing it dry-runs a patch built from the edit state, otherwise a post
     * built from the order state.
     */
    private void dryRun() {
        if (!dryRunEnabled.getValue()) {
            return;
        }

        if (selectedSecurity.get() == null) {
            return;
        }

        if (isEditing()) {
            dryRunResult.set(investmentService.patchDryRun(createInvestmentFromEditState()));
        } else {
            dryRunResult.set(investmentService.postDryRun(createInvestmentFromOrderState()));
        }
    }

    @JsMethod
    public WrappedRequestState<TwRecurringInvestment> create() {
        // The loading flag stays set until the request completes, and fetchNextPage refuses to
        // fetch meanwhile.
        setLoading(true);
        final WrappedRequestState<TwRecurringInvestment> response = investmentService.addRecurringInvestment(createInvestmentFromOrderState());
        // On completion the table is reloaded from the first page before loading is cleared.
        response.addCompleteListener(rs -> {
            refreshTable();
            setLoading(false);
        });

        return response;
    }

    /**
     * Shared by submitEdit, cancel, pause and resume: it has the same loading and refresh handling
     * as create but sends an update.
     */
    private WrappedRequestState<TwRecurringInvestment> patch(final TwRecurringInvestment investment) {
        setLoading(true);
        final WrappedRequestState<TwRecurringInvestment> response = investmentService.updateRecurringInvestment(investment);
        response.addCompleteListener(rs -> {
            refreshTable();
            setLoading(false);
        });

        return response;
    }

    @JsMethod
    public WrappedRequestState<TwRecurringInvestment> submitEdit() {
        return patch(createInvestmentFromEditState());
    }

    @JsMethod
    public WrappedRequestState<TwRecurringInvestment> cancel(TwRecurringInvestment investment) {
        // The status is changed on the caller's object itself before it is sent.
        investment.setStatus(TwRecurringInvestment.Status.Cancelled);
        return patch(investment);
    }

    @JsMethod
    public WrappedRequestState<TwRecurringInvestment> pause(TwRecurringInvestment investment) {
        investment.setStatus(TwRecurringInvestment.Status.Paused);
        return patch(investment);
    }

    @JsMethod
    public WrappedRequestState<TwRecurringInvestment> resume(TwRecurringInvestment investment) {
        investment.setStatus(TwRecurringInvestment.Status.Active);
        return patch(investment);
    }

    @JsMethod
    public void refreshTable() {
        // Returns without touching entries when no table state is present.
        if (tableState == null) {
            return;
        }

        tableState.setLoading(true);
        // Entries are cleared first so the reload replaces the rows instead of appending to them;
        // the first page's handler then clears the table loading flag.
        entries.clear();
        prevPageResponse = investmentService.getRecurringInvestmentPage();
        prevPageResponse.thenAccept(this::handleRecurringInvestmentPaginatedResponse);
    }

    @JsMethod
    public WrappedRequestState<BouleArray<RecurringInvestmentTableRowEntry>> fetchNextPage() {
        // Returns null when no page was ever requested, or while a page, a create or a patch is in
        // flight.
        if (null == prevPageResponse || this.isLoading() || tableState.isLoading()) {
            return null;
        }
        tableState.setLoading(true);
        // Relies on the previous response having a value; the table loading check above keeps this
        // from running while that request is still pending.
        prevPageResponse = investmentService.getRecurringInvestmentPage(prevPageResponse.getValue().getNextPaginationParams());

        // A null request from the service ends paging here: the current rows are returned as an
        // already successful result.
        if (null == prevPageResponse) {
            tableState.setLoading(false);
            return WrappedRequestState.wrappedSuccess(entries);
        }

        return prevPageResponse.thenApply(this::handleRecurringInvestmentPaginatedResponse);
    }

    /**
     * Appends the page's rows rather than replacing them and returns the shared list, so after
     * three pages it holds the rows of all three.
     */
    private ArrayProxy<RecurringInvestmentTableRowEntry> handleRecurringInvestmentPaginatedResponse(PaginatedResponse<TwRecurringInvestment> paginatedResponse) {
        final List<TwRecurringInvestment> investmentList = paginatedResponse.getItems();
        entries.addAll(investmentList.stream().map(RecurringInvestmentTableRowEntry::create).collect(Collectors.toList()));

        tableState.setLoading(false);

        return entries;
    }

    /**
     * Keys naming each observable property of this object.
     */
    public enum Property implements Key {
        editing,
        dryRunEnabled,
        dryRunResult,
        investmentForEditing,
        loading,
        selectedSecurity,
    }
}
