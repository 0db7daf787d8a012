package tasty.ui.orderentry.recurringinvestment;

import com.dough.boule.BouleArray;
import com.dough.runloop.RunLoopUpdater;
import com.dough.util.ArrayProxy;

import java.util.ArrayList;
import java.util.List;

import tasty.runloop.RunLoop;

/**
 * Keeps a copy of the table rows sorted by the table state's sort column, re-sorted once per
 * run-loop pass after the rows or the column change.
 */
public class RecurringInvestmentTableSortManager {
    private final RecurringInvestmentTableState tableState;
    private final ArrayProxy<RecurringInvestmentTableRowEntry> entries;
    private final ArrayProxy<RecurringInvestmentTableRowEntry> sortedEntries = new ArrayProxy<>();

    public RecurringInvestmentTableSortManager(RunLoop runLoop, RecurringInvestmentTableState tableState, ArrayProxy<RecurringInvestmentTableRowEntry> entries) {
        this.tableState = tableState;
        this.entries = entries;
        RunLoopUpdater.wrap(runLoop.scheduleOnce(this::sort)).on(entries).on(tableState.sortColumnProperty()).schedule();
    }

    private void sort() {
        final List<RecurringInvestmentTableRowEntry> sorted = new ArrayList<>(entries);
        sorted.sort(tableState.sortColumnProperty().get().getComparator());
        sortedEntries.setAll(sorted);
    }

    public BouleArray<RecurringInvestmentTableRowEntry> getSortedEntries() {
        return sortedEntries;
    }
}
