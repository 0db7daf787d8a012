/*
 * Observable state of the recurring investment table: a loading flag and the current sort column.
 * Each SortColumn builds its row comparator once, from a function reading one value of the
 * investment, and callers fetch that comparator to order the rows.
 */
package tasty.ui.orderentry.recurringinvestment;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.tw.model.TwRecurringInvestment;

import java.util.Comparator;
import java.util.function.Function;

import javax.inject.Inject;

/**
 * UI state of the recurring investment table: whether rows are loading and the column they are
 * sorted by.
 */
public class RecurringInvestmentTableState extends BouleObject {
    private final BouleBooleanProperty loading = new BouleBooleanProperty(this, Property.loading);
    /**
     * Starts at NEXT_INVESTMENT_DATE, so the rows have a sort order before any column is picked.
     */
    private final BouleProperty<SortColumn> sortColumn = new BouleProperty<>(this, Property.sortColumn, SortColumn.NEXT_INVESTMENT_DATE);

    @Inject
    public RecurringInvestmentTableState() {
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public boolean isLoading() {
        return loading.getValue();
    }

    public BouleProperty<SortColumn> sortColumnProperty() {
        return sortColumn;
    }

    /**
     * Columns the rows can be sorted by, ascending; rows lacking the value come last.
     */
    public enum SortColumn {
        /**
         * The getter reference yields a Comparable value, which lets the generic constructor infer
         * its type.
         */
        NEXT_INVESTMENT_DATE(TwRecurringInvestment::getNextInvestmentDate);

        private final Comparator<RecurringInvestmentTableRowEntry> comparator;

        <T extends Comparable<? super T>> SortColumn(Function<TwRecurringInvestment, T> value) {
            // Orders rows ascending by the extracted value, with nullsLast placing rows without a
            // value after the rest, e.g. dates of the 3rd, none and the 1st sort as 1st, 3rd,
            // none.
            this.comparator = Comparator.comparing(row -> value.apply(row.getInvestment()), Comparator.nullsLast(Comparator.naturalOrder()));
        }

        public Comparator<RecurringInvestmentTableRowEntry> getComparator() {
            return comparator;
        }
    }

    public enum Property implements Key {
        loading,
        sortColumn,
    }
}
