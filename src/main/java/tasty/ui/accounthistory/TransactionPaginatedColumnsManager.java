package tasty.ui.accounthistory;

import javax.inject.Inject;

/**
 * Column layout of the transactions table, created lazily by TransactionManager.
 */
public class TransactionPaginatedColumnsManager {
  @Inject
  public TransactionPaginatedColumnsManager() {
  }
}
