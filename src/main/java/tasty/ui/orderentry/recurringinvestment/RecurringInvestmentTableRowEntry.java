/*
 * Wraps one recurring investment as a table row; rows are built only through create, and the
 * wrapped investment is fixed for the row's lifetime.
 */
package tasty.ui.orderentry.recurringinvestment;

import com.dough.tw.model.TwRecurringInvestment;

/**
 * One row of the recurring investment table: the investment it shows.
 */
public class RecurringInvestmentTableRowEntry {
    private final TwRecurringInvestment investment;

    private RecurringInvestmentTableRowEntry(TwRecurringInvestment investment) {
        this.investment = investment;
    }

    /**
     * Stores the investment as given, with no null check.
     */
    public static RecurringInvestmentTableRowEntry create(TwRecurringInvestment investment) {
        return new RecurringInvestmentTableRowEntry(investment);
    }

    public TwRecurringInvestment getInvestment() {
        return investment;
    }
}
