package tasty.ui.accounthistory;

import com.dough.boule.BouleArray;
import com.dough.trade.model.Transaction;
import com.dough.util.ArrayProxy;

import javax.inject.Inject;

/**
 * The rows the user selected in the account history, an observable subset of the loaded rows.
 */
public class SelectedTransactionsManager {
  private final BouleArray<Transaction> selectedTransactions = new ArrayProxy<>();

  @Inject
  public SelectedTransactionsManager() {
  }


  public BouleArray<Transaction> getSelectedTransactions() {
    return selectedTransactions;
  }


  public void clear() {
    selectedTransactions.clear();
  }


  public boolean isEmpty() {
    return selectedTransactions.isEmpty();
  }


  /**
   * Drops the selected rows that the given rows lack.
   */
  public void setAllItems(final BouleArray<Transaction> transactions) {
    selectedTransactions.retainAll(transactions);
  }
}
