package com.dough.ui.orderEntry.manager;

import com.dough.net.AppSession;
import com.dough.preference.trading.BracketOrderPreferences;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;

import javax.inject.Inject;

import tasty.common.Percent;

/**
 * The user's defaults for new tickets. Options close at half their value in profit and at double
 * in loss; other instruments at the underlying defaults of BracketOrderPreferences. Orders default
 * to DAY (crypto, which trades around the clock, to GTC); bracket exits stay until cancelled.
 */
public class OrderEntryPreferenceHelper {
  private final AppSession appSession;

  @Inject
  public OrderEntryPreferenceHelper(AppSession appSession) {
    this.appSession = appSession;
  }

  public Percent getProfitTargetPercentFor(AssetType assetType) {
    return null != assetType && assetType.isOptionLike() ? Percent.fromPercent(50) : BracketOrderPreferences.DEFAULT_UNDERLYING_PROFIT;
  }

  public Percent getStopLossPercentFor(AssetType assetType) {
    return null != assetType && assetType.isOptionLike() ? Percent.fromPercent(50) : BracketOrderPreferences.DEFAULT_UNDERLYING_LOSS;
  }

  public TimeInForce getDefaultBracketOrderTimeInForce(Security security) {
    return TimeInForce.GTC;
  }

  public TimeInForce getDefaultOrderTimeInForce(Security security) {
    return null != security && security.getAssetType().isCrypto() ? TimeInForce.GTC : TimeInForce.DAY;
  }

  public OrderType getDefaultOrderType() {
    return appSession.getTradingPreferences().getDefaultOrderType();
  }
}
