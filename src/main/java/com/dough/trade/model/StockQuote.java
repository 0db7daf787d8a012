/*
 * Holds a stock's fundamentals on top of the inherited live quote, each as a Boule property that
 * fires its StockQuote.Property key on this quote. Unlike the price setters of Quote, none of
 * these setters calls setLoaded, so fundamentals alone never complete the quote. Earnings are
 * stored as one object but also fire the finer Earnings.Property keys, so listeners can follow the
 * report date or time of day without watching the whole object.
 */
package com.dough.trade.model;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.stock.Earnings;

import java.util.Date;

import tasty.common.Percent;

/**
 * Quote of a stock with its fundamentals. Setting the earnings also fires Earnings.Property keys
 * on this quote.
 */
public class StockQuote extends Quote {
  public enum Property implements Key {
    peRatio, dividendAmount, dividendDate, corrSpy3Month, lendability, borrowRate, marketCap, earnings, earningsPerShare
  }

  /**
   * NaN, not zero, marks a number that has not been received yet.
   */
  private final BouleDoubleProperty peRatio = new BouleDoubleProperty(this, Property.peRatio, Double.NaN);
  private final BouleDoubleProperty dividendAmount = new BouleDoubleProperty(this, Property.dividendAmount, Double.NaN);
  private final BouleProperty<Date> dividendDate = new BouleProperty<>(this, Property.dividendDate);
  private final BouleDoubleProperty corrSpy3Month = new BouleDoubleProperty(this, Property.corrSpy3Month, Double.NaN);
  private final BouleProperty<Lendability> lendability = new BouleProperty<>(this, Property.lendability);
  private final BouleProperty<Percent> borrowRate = new BouleProperty<>(this, Property.borrowRate);
  /**
   * Market cap defaults to 0 rather than null so getMarketCap can unbox it to a long; the setter
   * takes a primitive, so it stays non-null.
   */
  private final BouleProperty<Long> marketCap = new BouleProperty<>(this, Property.marketCap, 0L);
  private final BouleProperty<Earnings> earnings = new BouleProperty<>(this, Property.earnings);
  private final BouleDoubleProperty earningsPerShare = new BouleDoubleProperty(this, Property.earningsPerShare, Double.NaN);

  public StockQuote(final Security security) {
    super(security);
  }

  public double getPeRatio() {
    return peRatio.getValue();
  }

  public void setPeRatio(final double peRatio) {
    this.peRatio.setValue(peRatio);
  }

  public double getDividendAmount() {
    return dividendAmount.getValue();
  }

  public Date getDividendDate() {
    return dividendDate.get();
  }

  /** The next dividend: amount per share and its date. */
  public void setDividend(final double amount, final Date date) {
    // Amount and date are set one after the other, so each fires its own key, and a listener on
    // the amount may still see the previous date.
    dividendAmount.setValue(amount);
    dividendDate.set(date);
  }

  /** Correlation with SPY over three months, -1 to 1. */
  public double getCorrSpy3Month() {
    return corrSpy3Month.getValue();
  }

  public void setCorrSpy3Month(final double correlation) {
    corrSpy3Month.setValue(correlation);
  }

  public Lendability getLendability() {
    return lendability.get();
  }

  /** Annual borrow rate of a stock that is not easy to borrow; null when unknown. */
  public Percent getBorrowRate() {
    return borrowRate.get();
  }

  public void setLendability(final Lendability lendability, final Percent borrowRate) {
    this.lendability.set(lendability);
    this.borrowRate.set(borrowRate);
  }

  public long getMarketCap() {
    return marketCap.get();
  }

  public void setMarketCap(final long marketCap) {
    this.marketCap.set(marketCap);
  }

  public Earnings getEarnings() {
    return earnings.get();
  }

  public void setEarnings(final Earnings earnings) {
    // The old earnings must be read before the set, or the report date and time-of-day events
    // would compare the new value with itself.
    final Earnings old = getEarnings();
    this.earnings.set(earnings);
    // A null earnings object on either side is reported as a null date or timing, so clearing the
    // earnings passes the old values against null.
    trigger(willTrigger(Earnings.Property.expectedReportDate,
        null == old ? null : old.getExpectedReportDate(), null == earnings ? null : earnings.getExpectedReportDate()));
    trigger(willTrigger(Earnings.Property.timeOfDay,
        null == old ? null : old.getTimeOfDay(), null == earnings ? null : earnings.getTimeOfDay()));
  }

  public double getEarningsPerShare() {
    return earningsPerShare.getValue();
  }

  public void setEarningsPerShare(final double earningsPerShare) {
    this.earningsPerShare.setValue(earningsPerShare);
  }
}
