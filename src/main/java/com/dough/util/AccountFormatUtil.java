package com.dough.util;

import com.dough.trade.model.Account;
import com.dough.trade.position.MutableAccountStatistics;

/**
 * Display texts of accounts.
 */
public final class AccountFormatUtil {
  /** The last four characters of an account's number; empty for a row that is not an Account. */
  public static String getLastDigits(MutableAccountStatistics account) {
    if (!(account instanceof Account) || ((Account) account).getAccountId() == null) {
      return "";
    }
    final String accountId = ((Account) account).getAccountId();
    return accountId.substring(Math.max(0, accountId.length() - 4));
  }
}
