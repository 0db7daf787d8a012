package tasty.ui.orderentry.complex;

import com.dough.trade.model.FuturesContract;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.util.SecurityEntriesUtil;
import com.dough.util.RequestState;

import java.util.Collection;

import tasty.common.util.CollectionUtil;

/**
 * A single-constant enum used only as a holder for static checks.
 */
public enum AdvancedOrderUtil {
    $;

    // check if the selected entries can start an advanced order
    public static RequestState canStartAdvancedOrder(Collection<? extends SecurityEntry> entries) {
        // Entries with closing legs are rejected.
        return validateEntries(entries, false);
    }

    /**
     * Same checks as canStartAdvancedOrder, except closing legs are allowed.
     */
    public static RequestState canStartConditionalOrderFromOrderStatus(Collection<? extends SecurityEntry> entries) {
        return validateEntries(entries, true);
    }

    /**
     * given the following cases we will not allow for advanced starting points:
     *   1. If the entries list is empty
     *   2. or if the first entry is a CME event contract
     *   3. or if the first entry is bond type
     *   4. or if the first entry is fixed-income type
     *   5. or if the first entry is crypto type
     *   6. or if closing entries are not allowed and any entry is closing
     *   7. or if any entry has zero quantity
     *   8. or if any entry is a futures option
     */
    private static RequestState validateEntries(Collection<? extends SecurityEntry> entries, boolean allowClosingEntries) {
        if (!CollectionUtil.isPresent(entries)) {
            return RequestState.error("Empty entries list");
        }
        // The asset type checks below look only at the first entry. Of the later legs, only zero
        // quantity, closing state and futures options are checked.
        SecurityEntry firstLeg = entries.iterator().next();
        if (FuturesContract.isCmeEventContract(firstLeg.getSecurity())) {
            return RequestState.error("CME event contracts are not supported");
        }
        if (firstLeg.getAssetType().isBond()) {
            return RequestState.error("Bond orders are not supported");
        }
        if (firstLeg.getAssetType().isFixedIncome()) {
            return RequestState.error("Fixed-income orders are not supported");
        }
        if (firstLeg.getAssetType().isCrypto()) {
            return RequestState.error("Crypto orders are not supported");
        }
        // Checks run in order, and only the first failing check's message is returned.
        if (!allowClosingEntries && SecurityEntriesUtil.hasClosingEntry(entries)) {
            return RequestState.error("Orders with closing legs are not supported");
        }
        // A leg with zero quantity is reported as duplicating a closed position.
        if (SecurityEntriesUtil.containsZeroQuantity(entries)) {
            return RequestState.error("Duplicating closed positions is not supported");
        }
        if (entries.stream().anyMatch(e -> e.getAssetType().isFuturesOption())) {
            return RequestState.error("Futures options are not supported");
        }
        return RequestState.success();
    }
}
