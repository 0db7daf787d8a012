/*
 * Sorts positions into one Strategy: detect wraps the result of detectStrategy in a StrategyPlay,
 * and detectStrategy splits the entries into option-like and other positions. It then tests fixed
 * shapes in turn (stock, covered call, single option, two-leg spread, four-leg iron condor), using
 * isSpread to match pairs of legs. Positions on more than one underlying, or shapes no test
 * matches, yield CUSTOM, and a null or empty list yields NONE.
 */
package com.dough.strategy.service.detection;

import com.dough.strategy.model.Strategy;
import com.dough.strategy.model.StrategyPlay;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.PositionEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Names the strategy that positions on one underlying form: stock, covered call, a single option,
 * a vertical or calendar spread, an iron condor; anything else is CUSTOM, nothing is NONE.
 */
public class StrategyPlayDetectionService {
  @Inject
  public StrategyPlayDetectionService() {
  }

  public StrategyPlay detect(List<? extends PositionEntry> positionEntries) {
    return new StrategyPlay(detectStrategy(positionEntries));
  }

  private static Strategy detectStrategy(List<? extends PositionEntry> entries) {
    if (null == entries || entries.isEmpty()) {
      return Strategy.NONE;
    }
    List<PositionEntry> options = new ArrayList<>();
    List<PositionEntry> stocks = new ArrayList<>();
    for (PositionEntry entry : entries) {
      // Each entry is compared with the first entry's underlying, and one mismatch ends detection
      // as CUSTOM, so a mixed list never reaches the shape tests. Objects.equals lets null
      // underlyings compare equal.
      if (!Objects.equals(entry.getUnderlyingSecurity(), entries.get(0).getUnderlyingSecurity())) {
        return Strategy.CUSTOM;
      }
      (entry.getAssetType().isOptionLike() ? options : stocks).add(entry);
    }
    // More than one non-option position, such as two stock lots, fits no named shape.
    if (stocks.size() > 1) {
      return Strategy.CUSTOM;
    }
    if (1 == stocks.size()) {
      if (options.isEmpty()) {
        return Strategy.STOCK;
      }
      // A covered call needs exactly one option, a long stock and a short call. Any other mix with
      // one stock, such as stock plus a long put or stock plus two calls, falls to CUSTOM.
      boolean coveredCall = 1 == options.size() && stocks.get(0).getPositionType().isLong()
          && OptionType.CALL == options.get(0).getSecurity().getCallOrPut() && !options.get(0).getPositionType().isLong();
      return coveredCall ? Strategy.COVERED_CALL : Strategy.CUSTOM;
    }
    if (1 == options.size()) {
      boolean call = OptionType.CALL == options.get(0).getSecurity().getCallOrPut();
      if (options.get(0).getPositionType().isLong()) {
        return call ? Strategy.LONG_CALL : Strategy.LONG_PUT;
      }
      return call ? Strategy.SHORT_CALL : Strategy.SHORT_PUT;
    }
    // Two options count only when isSpread holds. Equal expirations make it VERTICAL, different
    // ones CALENDAR, and strikes are never compared.
    if (2 == options.size() && isSpread(options.get(0), options.get(1))) {
      boolean sameExpiration = Objects.equals(options.get(0).getExpirationDate(), options.get(1).getExpirationDate());
      return sameExpiration ? Strategy.VERTICAL : Strategy.CALENDAR;
    }
    // Four options that all share one expiration, so the distinct count is 1, are checked as an
    // iron condor; any other count of options ends as CUSTOM.
    if (4 == options.size() && 1 == options.stream().map(PositionEntry::getExpirationDate).distinct().count()) {
      List<PositionEntry> calls = new ArrayList<>();
      List<PositionEntry> puts = new ArrayList<>();
      for (PositionEntry option : options) {
        (OptionType.CALL == option.getSecurity().getCallOrPut() ? calls : puts).add(option);
      }
      // Exactly two calls means two puts, each pair must be a spread, and the call and put
      // quantities must match. With one long and one short of each type, all of quantity 1, this
      // gives IRON_CONDOR; calls of 2 against puts of 1 give CUSTOM.
      if (2 == calls.size() && isSpread(calls.get(0), calls.get(1)) && isSpread(puts.get(0), puts.get(1))
          && calls.get(0).getQuantity().equals(puts.get(0).getQuantity())) {
        return Strategy.IRON_CONDOR;
      }
    }
    return Strategy.CUSTOM;
  }

  /**
   * One long and one short option of the same type and quantity.
   */
  private static boolean isSpread(PositionEntry first, PositionEntry second) {
    return first.getSecurity().getCallOrPut() == second.getSecurity().getCallOrPut()
        && first.getPositionType() != second.getPositionType()
        && first.getQuantity().equals(second.getQuantity());
  }
}
