package com.dough.ui.manager;

import com.dough.boule.Event;
import com.dough.boule.Observer;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.PositionEntryDelegated;
import com.dough.trade.model.PositionGroup;
import com.dough.trade.model.PositionGroups;
import com.dough.trade.model.Security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import tasty.runloop.RunLoop;

/**
 * Paces the statistics of the position screens: once a second it tells its observers to recompute
 * from the latest marks, and it computes the figures of position groups from their entries.
 */
@Singleton
public class AccountStatisticsUpdateManager {
  private static final int UPDATE_INTERVAL_MS = 1000;

  private final List<Observer<Event>> observers = new ArrayList<>();
  private final RunLoop runLoop;

  @Inject
  public AccountStatisticsUpdateManager(RunLoop runLoop) {
    this.runLoop = runLoop;
    runLoop.later(UPDATE_INTERVAL_MS, this::update);
  }

  public void addObserver(Observer<Event> observer) {
    observers.add(observer);
  }

  public void removeObserver(Observer<Event> observer) {
    observers.remove(observer);
  }

  private void update() {
    Event event = new Event(this, null);
    for (Observer<Event> observer : new ArrayList<>(observers)) {
      observer.onEvent(event);
    }
    runLoop.later(UPDATE_INTERVAL_MS, this::update);
  }

  /**
   * Writes each group's cost, current value and gain (in total and per unit of the group) from its
   * entries, the ungrouped entries included. The cache keeps the last figures seen per underlying;
   * when they have not changed since, nothing is written.
   */
  public void updatePositionGroupsStats(PositionGroups positionGroups, Map<Security, Double> cache) {
    List<PositionGroup> groups = new ArrayList<>(positionGroups);
    groups.add(positionGroups.getUngroupedEntries());
    double figures = 0;
    for (PositionGroup group : groups) {
      for (PositionEntryDelegated entry : group.getEntries()) {
        figures += signed(entry.getCurrentValue()) + signed(entry.getCost());
      }
    }
    Security underlying = positionGroups.getUngroupedEntries().getUnderlyingSecurity();
    Double cached = cache.put(underlying, figures);
    if (null != cached && cached == figures) {
      return;
    }

    for (PositionGroup group : groups) {
      CostBuilder cost = new CostBuilder();
      CostBuilder value = new CostBuilder();
      for (PositionEntryDelegated entry : group.getEntries()) {
        cost.adjust(entry.getCost());
        value.adjust(entry.getCurrentValue());
      }
      Cost totalCost = cost.toCost();
      Cost currentValue = value.toCost();
      double units = group.getNotionalMultiplier().toDouble();
      group.setCost(totalCost);
      group.setCurrentValue(currentValue);
      group.setCostPerQuantity(Cost.create(totalCost.getValue() / units, totalCost.getEffect()));
      group.setCurrentValuePerQuantity(Cost.create(currentValue.getValue() / units, currentValue.getEffect()));
      group.setGainPerQuantity(Cost.create((signed(currentValue) + signed(totalCost)) / units, CostEffect.GAIN));
    }
  }

  private static double signed(Cost cost) {
    return null == cost ? 0 : CostEffect.DEBIT == cost.getEffect() ? -cost.getValue() : cost.getValue();
  }
}
