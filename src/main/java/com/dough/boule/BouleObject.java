package com.dough.boule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Observable base object. Its properties and its own willTrigger/trigger calls notify the
 * observers of a key synchronously, and only when the value really changed.
 */
public class BouleObject {
  private final Map<Key, List<Observer<? super ChangeEvent>>> observers = new HashMap<>();
  private final List<TearDownable> tearDownables = new ArrayList<>();

  public void addObserver(Key key, Observer<? super ChangeEvent> observer) {
    observers.computeIfAbsent(key, k -> new ArrayList<>()).add(observer);
  }

  /** Removes the observer instance that was added under the key. */
  public void removeObserver(Key key, Observer<? super ChangeEvent> observer) {
    final List<Observer<? super ChangeEvent>> keyObservers = observers.get(key);
    if (keyObservers != null) {
      keyObservers.remove(observer);
    }
  }

  /** Adds an observer that removes itself after its first event. */
  public void addObserverOnce(Key key, Observer<? super ChangeEvent> observer) {
    addObserver(key, new Observer<ChangeEvent>() {
      @Override
      public void onEvent(ChangeEvent event) {
        removeObserver(key, this);
        observer.onEvent(event);
      }
    });
  }

  protected void registerForTearDown(TearDownable... tearDownables) {
    this.tearDownables.addAll(List.of(tearDownables));
  }

  /** Returns the event to trigger for this change, or null when the value did not change. */
  protected ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
    return Objects.equals(oldValue, newValue) ? null : new ChangeEvent<>(this, key, oldValue, newValue);
  }

  /** Notifies the observers of the event's key; a null event does nothing. */
  protected void trigger(ChangeEvent event) {
    if (event == null) {
      return;
    }
    final List<Observer<? super ChangeEvent>> keyObservers = observers.get(event.getTag());
    if (keyObservers != null) {
      notify(keyObservers, event);
    }
  }

  static void notify(List<Observer<? super ChangeEvent>> observers, ChangeEvent<?> event) {
    // Observers may add or remove observers while being notified; one removed meanwhile is skipped.
    for (Observer<? super ChangeEvent> observer : new ArrayList<>(observers)) {
      if (observers.contains(observer)) {
        observer.onEvent(event);
      }
    }
  }

  /** Validation message of the object, null when it is valid. */
  public String getErrorMessage() {
    return null;
  }

  /** Tears down everything registered for tear-down and drops all observers. */
  public void tearDown() {
    final List<TearDownable> registered = new ArrayList<>(tearDownables);
    tearDownables.clear();
    observers.clear();
    for (TearDownable tearDownable : registered) {
      tearDownable.tearDown();
    }
  }
}
