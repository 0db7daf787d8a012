package tasty.ui.orderentry.recurringinvestment;

import javax.inject.Inject;

/**
 * Column layout of the recurring investment table, handed to the UI.
 */
public class RecurringInvestmentColumnManager {
    @Inject
    public RecurringInvestmentColumnManager() {
    }
}
