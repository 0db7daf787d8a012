package com.dough.ui.manager;

import com.dough.boule.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of "something changed" notifiers: trigger() sends a fresh event to every observer at once.
 */
public abstract class BaseChangedEventer<E> {
  private final List<Observer<? super E>> observers = new ArrayList<>();

  protected abstract E createEvent();

  protected void trigger() {
    E event = createEvent();
    for (Observer<? super E> observer : new ArrayList<>(observers)) {
      observer.onEvent(event);
    }
  }

  public void addObserver(Observer<? super E> observer) {
    observers.add(observer);
  }
}
