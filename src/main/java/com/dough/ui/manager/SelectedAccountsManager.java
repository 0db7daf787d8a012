package com.dough.ui.manager;

import com.dough.boule.BouleArray;
import com.dough.trade.model.Account;
import com.dough.util.ArrayProxy;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The accounts the user selected for the position and statistics screens. The included accounts,
 * whose positions and groups are loaded and totalled, follow the selection.
 */
@Singleton
public class SelectedAccountsManager {
  private final BouleArray<Account> selectedAccounts = new ArrayProxy<>();
  private final BouleArray<Account> includedAccounts = new ArrayProxy<>();

  @Inject
  public SelectedAccountsManager() {
    selectedAccounts.addSimpleArrayListener(selected -> includedAccounts.setAll(selected));
  }

  public BouleArray<Account> getIncludedAccounts() {
    return includedAccounts;
  }

  public BouleArray<Account> getObservableSelectedAccounts() {
    return selectedAccounts;
  }
}
