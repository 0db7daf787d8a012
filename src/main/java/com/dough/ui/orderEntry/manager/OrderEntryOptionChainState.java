/*
 * Keeps two pieces of ticket state with different visibility. The chosen chain is a plain field,
 * so setting it notifies no one. The selected expirations are an observable property under
 * Property.selectedExpirations, and they start as an empty list.
 */
package com.dough.ui.orderEntry.manager;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.OptionChain;
import com.dough.trade.model.OptionExpiration;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Option-chain state of the ticket: the chain shown and the expirations selected in it.
 */
public class OrderEntryOptionChainState extends BouleObject {
  public enum Property implements Key {
    selectedExpirations
  }

  private OptionChain selectedOptionChain;
  private final BouleProperty<List<OptionExpiration>> selectedExpirations = new BouleProperty<>(this, Property.selectedExpirations, Collections.emptyList());

  @Inject
  public OrderEntryOptionChainState() {
  }

  public OptionChain getSelectedOptionChain() {
    return selectedOptionChain;
  }

  public void setSelectedOptionChain(OptionChain selectedOptionChain) {
    this.selectedOptionChain = selectedOptionChain;
  }

  public List<OptionExpiration> getSelectedExpirations() {
    return selectedExpirations.get();
  }

  public void setSelectedExpirations(List<OptionExpiration> selectedExpirations) {
    // List.copyOf stores an unmodifiable snapshot, so a later change to the caller's list cannot
    // reach observers unannounced. It throws NullPointerException for a null list or a null
    // element.
    this.selectedExpirations.set(List.copyOf(selectedExpirations));
  }
}
