package tasty.ui.account;

import com.dough.trade.model.Account;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of the account the user trades crypto in.
 */
@Singleton
public class UnifiedAccountsManager {
  private Account currentCryptoAccount;

  @Inject
  public UnifiedAccountsManager() {
  }


  public void setCurrentCryptoAccount(final Account account) {
    this.currentCryptoAccount = account;
  }
}
