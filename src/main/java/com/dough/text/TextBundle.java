package com.dough.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Display texts keyed by enum constant name, with named sub-tables. A key without a text shows as
 * its readable name ("GTC_EXT" as "Gtc Ext").
 */
public final class TextBundle {
  /** Order ticket texts: order types, actions, times in force, trading sessions ("short": their abbreviations). */
  public static final TextBundle ORDER_ENTRY = new TextBundle(
      "MARKET=Market", "LIMIT=Limit", "STOP_MARKET=Stop", "STOP_LIMIT=Stop Limit", "NET_DEBIT=Net Debit",
      "NET_CREDIT=Net Credit", "NOTIONAL_MARKET=Notional Market",
      "BUY=Buy", "SELL=Sell", "BUY_TO_OPEN=Buy to Open", "SELL_TO_OPEN=Sell to Open", "BUY_TO_CLOSE=Buy to Close",
      "SELL_TO_CLOSE=Sell to Close",
      "DAY=Day", "GTC=GTC", "GTD=GTD", "EXT=Ext", "GTC_EXT=GTC Ext", "EXT_OVERNIGHT=Ext Overnight",
      "GTC_EXT_OVERNIGHT=GTC Ext Overnight",
      "REGULAR=Regular", "EXTENDED=Extended", "OVERNIGHT=Overnight")
      .nest("short", new TextBundle("REGULAR=Reg", "EXTENDED=Ext", "OVERNIGHT=24/5"));

  /** Order states, short ("long": spelled out). */
  public static final TextBundle ORDER_STATUS = new TextBundle(
      "RECEIVED=Rcvd", "LIVE=Live", "CONTINGENT=Cont", "FILLED=Filled", "CANCELLED=Cxl")
      .nest("long", new TextBundle(
          "RECEIVED=Received", "LIVE=Live", "CONTINGENT=Contingent", "FILLED=Filled", "CANCELLED=Cancelled"));

  /** Complex order types. */
  public static final TextBundle COMPLEX_ORDER = new TextBundle("OCO=One Cancels Other", "OTOCO=One Triggers OCO");

  private final Map<String, String> texts = new HashMap<>();
  private final Map<String, TextBundle> nested = new HashMap<>();

  /** Entries as "KEY=Text". */
  private TextBundle(final String... entries) {
    for (String entry : entries) {
      final int separator = entry.indexOf('=');
      texts.put(entry.substring(0, separator), entry.substring(separator + 1));
    }
  }

  private TextBundle nest(final String name, final TextBundle bundle) {
    nested.put(name, bundle);
    return this;
  }

  /** The text of the key (an enum constant, or any object by its text); "" for null. */
  public String getNestedText(final Object key) {
    if (null == key) {
      return "";
    }
    final String name = key instanceof Enum ? ((Enum<?>) key).name() : key.toString();
    final String text = texts.get(name);
    return null != text ? text : readable(name);
  }

  /** The named sub-table; an empty one (readable names only) when there is none. */
  public TextBundle getNested(final String name) {
    final TextBundle bundle = nested.get(name);
    return null != bundle ? bundle : new TextBundle();
  }

  private static String readable(final String name) {
    final StringBuilder text = new StringBuilder();
    for (String word : name.split("_")) {
      if (!word.isEmpty()) {
        text.append(text.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
      }
    }
    return text.toString();
  }
}
