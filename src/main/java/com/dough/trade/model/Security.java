package com.dough.trade.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identity of a tradable instrument. Two securities are equal when asset type and symbol are.
 */
public class Security {
  /** A futures contract symbol: product root, month code, year digits ("/ESZ4"). */
  private static final Pattern FUTURES_CONTRACT = Pattern.compile("(/[A-Z0-9]+?)[FGHJKMNQUVXZ]\\d{1,2}");

  private final AssetType assetType;
  private final String symbol;
  private final String rootSymbol;
  private final Security underlyingSecurity;
  private final OptionType callOrPut;
  private final Date expirationDate;

  /**
   * An instrument that is its own underlying (stock, index, crypto, futures contract). A futures
   * contract's root is its product ("/ES" for "/ESZ4").
   */
  public Security(final AssetType assetType, final String symbol) {
    this(assetType, symbol, rootOf(assetType, symbol), null, null, null);
  }

  /**
   * An option (or any derived instrument) on the underlying; the expiration date is kept as the
   * start of its day in UTC.
   */
  public Security(final AssetType assetType, final String symbol, final String rootSymbol,
      final Security underlyingSecurity, final OptionType callOrPut, final Date expirationDate) {
    this.assetType = assetType;
    this.symbol = symbol;
    this.rootSymbol = rootSymbol;
    this.underlyingSecurity = underlyingSecurity;
    this.callOrPut = callOrPut;
    this.expirationDate = null == expirationDate ? null : new Date(utcDay(expirationDate).getTimeInMillis());
  }

  private static String rootOf(final AssetType assetType, final String symbol) {
    final Matcher matcher = FUTURES_CONTRACT.matcher(symbol);
    return assetType == AssetType.FUTURES && matcher.matches() ? matcher.group(1) : symbol;
  }

  private static Calendar utcDay(final Date date) {
    final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

  public AssetType getAssetType() {
    return assetType;
  }

  /** The underlying; an instrument without one is its own underlying. */
  public Security getUnderlyingSecurity() {
    return null == underlyingSecurity ? this : underlyingSecurity;
  }

  public String getSymbol() {
    return symbol;
  }

  /** CALL or PUT for options, null otherwise. */
  public OptionType getCallOrPut() {
    return callOrPut;
  }

  /** The expiration day as yyyymmdd (20240119), 0 without an expiration. */
  public int getExpirationCode() {
    if (null == expirationDate) {
      return 0;
    }
    final Calendar day = utcDay(expirationDate);
    return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
  }

  /** The expiration day at 00:00 UTC, null without an expiration. */
  public Date getExpirationDate() {
    return expirationDate;
  }

  /** The option root or futures product; the symbol itself for stocks. */
  public String getRootSymbol() {
    return rootSymbol;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Security)) {
      return false;
    }
    final Security security = (Security) other;
    return assetType == security.assetType && Objects.equals(symbol, security.symbol);
  }

  @Override
  public int hashCode() {
    return Objects.hash(assetType, symbol);
  }

  @Override
  public String toString() {
    return symbol;
  }
}
