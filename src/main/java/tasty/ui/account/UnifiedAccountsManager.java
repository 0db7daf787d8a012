package tasty.ui.account;

import com.dough.trade.model.Account;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Told the account the user trades crypto in; nothing in this library reads it back, so it is not kept.
 */
@Singleton
public class UnifiedAccountsManager {
  @Inject
  public UnifiedAccountsManager() {
  }

  public void setCurrentCryptoAccount(final Account account) {
  }
}
