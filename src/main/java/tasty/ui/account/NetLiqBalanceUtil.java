/*
 * Picks which balance rows an account view shows and returns their UiAccount keys in a fixed
 * order. Numeric values are skipped when zero or not real, and object values are skipped when
 * null. The crypto and maintenance-excess rows depend on account flags.
 */
package tasty.ui.account;

import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;

import java.util.ArrayList;
import java.util.List;

import jsinterop.annotations.JsMethod;

import tasty.common.util.NumberUtil;
import tasty.ui.boule.UiAccount;

public enum NetLiqBalanceUtil {
  $;

  @JsMethod
  public static List<UiAccount> nonZeroBalances(final Account account) {
    final List<UiAccount> balances = new ArrayList<>();

    addIfNonZero(balances, account.getCashValue(), UiAccount.CASH_VALUE);

    // Settled cash is listed whenever it is present, even when its value is zero.
    if (null != account.getSettledCashBalance())
      balances.add(UiAccount.SETTLED_CASH_BALANCE);

    final Cost pendingCash = account.getPendingCash();
    if (!(null == pendingCash || pendingCash.isZero()))
      balances.add(UiAccount.PENDING_CASH);

    addIfNonZero(balances, account.getPendingMarginInterest(), UiAccount.PENDING_MARGIN_INTEREST);

    if (account.isCryptoEnabled())
      balances.add(UiAccount.EFFECTIVE_CRYPTO_BUYING_POWER);

    if (!account.isPortfolioMarginEnabled())
      addIfNonZero(balances, account.getMaintenanceExcessValue(), UiAccount.MAINTENANCE_EXCESS_VALUE);

    final Cost sma = account.getSma();

    if (null != sma)
      balances.add(UiAccount.SMA);

    return balances;
  }



  private static void addIfNonZero(final List<UiAccount> balances, final double value, final UiAccount bouleField) {
    // Zero and values rejected by NumberUtil.isReal both leave the list unchanged.
    if (NumberUtil.isZero(value) || !NumberUtil.isReal(value))
      return;

    balances.add(bouleField);
  }
}
