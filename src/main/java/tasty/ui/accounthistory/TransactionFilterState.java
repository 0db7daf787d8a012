/*
 * Holds the account-history filter as seven observable properties on one BouleObject, each bound
 * to its own Property key so listeners can tell which value changed. Only the transaction filter
 * and the start and end dates can be set through this class. The account, type text, security and
 * asset type are only read here, and the account is also handed out as its property so callers can
 * listen to it.
 */
package tasty.ui.accounthistory;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TransactionFilter;

import java.util.Date;

import javax.inject.Inject;

/**
 * What the account history shows: account, category or type of transaction, range of days,
 * security and asset type. Every change fires under its Property key.
 */
public class TransactionFilterState extends BouleObject {
  /**
   * Key names match the field names; a listener gets one of these constants when that property
   * fires.
   */
  public enum Property implements Key {
    account,
    transactionFilter,
    transactionType,
    startDate,
    endDate,
    security,
    assetType
  }

  /**
   * Each property is bound to this object under its key, so setting it is reported as a change of
   * this object.
   */
  private final BouleProperty<Account> account = new BouleProperty<>(this, Property.account);
  private final BouleProperty<TransactionFilter> transactionFilter = new BouleProperty<>(this, Property.transactionFilter);
  private final BouleProperty<String> transactionType = new BouleProperty<>(this, Property.transactionType);
  private final BouleProperty<Date> startDate = new BouleProperty<>(this, Property.startDate);
  private final BouleProperty<Date> endDate = new BouleProperty<>(this, Property.endDate);
  private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);
  private final BouleProperty<AssetType> assetType = new BouleProperty<>(this, Property.assetType);

  @Inject
  public TransactionFilterState() {
  }


  /**
   * Handing out the property itself lets callers listen for account changes; the other values are
   * exposed only as plain values.
   */
  public BouleProperty<Account> accountProperty() {
    return account;
  }


  public Account getAccount() {
    return account.get();
  }


  public TransactionFilter getTransactionFilter() {
    return transactionFilter.get();
  }


  public void setTransactionFilter(final TransactionFilter transactionFilter) {
    this.transactionFilter.set(transactionFilter);
  }


  /**
   * Backend type text, used when no TransactionFilter is set.
   */
  public String getTransactionType() {
    return transactionType.get();
  }


  public Date getStartDate() {
    return startDate.get();
  }


  /**
   * Start and end dates are set and fired separately, so a listener may see one new date before
   * the other one has been set.
   */
  public void setStartDate(final Date date) {
    startDate.set(date);
  }


  public Date getEndDate() {
    return endDate.get();
  }


  public void setEndDate(final Date date) {
    endDate.set(date);
  }


  public Security getSecurity() {
    return security.get();
  }


  public AssetType getAssetType() {
    return assetType.get();
  }
}
