/*
 * Keeps the user's accounts in a map keyed by account id and the current account as an observable
 * property, so screens can react when the user switches account.
 */
package com.dough.trade.model;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import javax.inject.Inject;

/**
 * The signed-in trading session: the user's accounts keyed by account number and the account the
 * screens currently trade in.
 */
public class TradeSession extends BouleObject {
  public enum Property implements Key {
    currentAccount
  }

  private final BouleProperty<Account> currentAccount = new BouleProperty<>(this, Property.currentAccount);
  /**
   * The key is read from each account and can't be set through the accessor, so an account's id
   * decides its slot in the map.
   */
  private final ArrayProxyMap<String, Account> accounts = new ArrayProxyMap<>(Account.class, new KeyAccessor<String, Account>() {
    @Override
    public String get(final Account account) {
      return account.getAccountId();
    }

    @Override
    public void set(final Account account, final String accountNumber) {
      throw new UnsupportedOperationException();
    }
  }, ArrayProxyMap.noCreator());

  @Inject
  public TradeSession() {
  }


  public BouleProperty<Account> currentAccountProperty() {
    return currentAccount;
  }


  public Account getCurrentAccount() {
    return currentAccount.get();
  }


  /**
   * Goes through the property so observers of Property.currentAccount hear the switch.
   */
  public void setCurrentAccount(final Account account) {
    currentAccount.set(account);
  }


  public ArrayProxyMap<String, Account> getAccounts() {
    return accounts;
  }
}
