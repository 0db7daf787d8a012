package com.dough.tw.orderchain;

import com.dough.boule.BouleArray;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.Security;
import com.dough.util.ArrayProxy;

import java.util.Arrays;

/**
 * A chain of related orders of one account on one underlying, as the backend tracks it: its
 * orders and open positions as nodes (the last is the newest), what it cost in total, and the
 * current value of what it still holds. The streamer updates an instance in place.
 */
public class OrderChain {
  private final String id;
  private final String accountNumber;
  private final BouleArray<OrderChainNode> nodes = new ArrayProxy<>();
  private Security underlyingSecurity;
  private String description;
  private OrderChainComputedData computedData;
  private Cost totalCost;
  private Cost currentValue = Cost.ZERO;

  public OrderChain(String id, String accountNumber, Security underlyingSecurity, String description, OrderChainComputedData computedData, Cost totalCost, OrderChainNode... nodes) {
    this.id = id;
    this.accountNumber = accountNumber;
    this.underlyingSecurity = underlyingSecurity;
    this.description = description;
    this.computedData = computedData;
    this.totalCost = totalCost;
    this.nodes.addAll(Arrays.asList(nodes));
  }

  /**
   * Takes over the content of a newer message about this chain.
   */
  public void update(OrderChain message) {
    underlyingSecurity = message.underlyingSecurity;
    description = message.description;
    computedData = message.computedData;
    totalCost = message.totalCost;
    nodes.setAll(message.nodes);
  }

  public String getId() {
    return id;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  public String getDescription() {
    return description;
  }

  public OrderChainComputedData getComputedData() {
    return computedData;
  }

  public BouleArray<OrderChainNode> getNodes() {
    return nodes;
  }

  /**
   * Everything the chain's orders cost, closed parts included (a debit when paid).
   */
  public Cost getTotalCost() {
    return totalCost;
  }

  public Cost getCurrentValue() {
    return currentValue;
  }

  /**
   * The market value of the positions the chain still holds, as the statistics updater computes
   * it.
   */
  public void setCurrentValue(Cost currentValue) {
    this.currentValue = currentValue;
  }

  public Cost getTotalCostPerUnit() {
    return perUnit(totalCost);
  }

  public Cost getCurrentValuePerUnit() {
    return perUnit(currentValue);
  }

  /**
   * Current value and total cost together, per unit; negative for a loss.
   */
  public Cost getTotalGainPerUnit() {
    Cost net = new CostBuilder().adjust(currentValue).adjust(totalCost).toCost();
    return perUnit(Cost.create(CostEffect.DEBIT == net.getEffect() ? -net.getValue() : net.getValue(), CostEffect.GAIN));
  }

  private Cost perUnit(Cost cost) {
    return Cost.create(cost.getValue() / computedData.getNotionalMultiplier().toDouble(), cost.getEffect());
  }
}
