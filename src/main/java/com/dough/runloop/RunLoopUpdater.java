/*
 * Turns change notifications from objects, properties, arrays and changed-eventers into requests
 * to one Schedulable, so the caller's task runs on the run loop after something changes. Each on
 * call registers a listener once per source and key and keeps a TearDownable for it. off undoes
 * one registration, and tearDown undoes them all and cancels a pending run. Sources are told apart
 * by identity, not by equals.
 */
package com.dough.runloop;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleObject;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.ui.manager.BaseChangedEventer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import tasty.runloop.Schedulable;

/**
 * Schedules a run-loop task whenever anything it observes changes: keys of objects, properties,
 * arrays and changed-eventers. The task decides how the requests coalesce.
 */
public class RunLoopUpdater implements TearDownable {
  private final Schedulable schedulable;
  /**
   * One observer instance serves every object key, so removing that same reference for a source
   * and key undoes exactly the registration made by on.
   */
  private final Observer<ChangeEvent> changeObserver = event -> schedule();
  /** Subscriptions by source (identity), then by key (null for a whole property or array). */
  private final Map<Object, Map<Key, TearDownable>> subscriptions = new IdentityHashMap<>();

  public RunLoopUpdater(Schedulable schedulable) {
    this.schedulable = schedulable;
  }

  public static RunLoopUpdater wrap(Schedulable schedulable) {
    return new RunLoopUpdater(schedulable);
  }

  public RunLoopUpdater on(BouleObject source, Key... keys) {
    for (Key key : keys) {
      // A repeated on for the same source and key is ignored, so one change schedules once and a
      // single off removes the registration.
      subscribe(source, key, () -> {
        source.addObserver(key, changeObserver);
        return () -> source.removeObserver(key, changeObserver);
      });
    }
    return this;
  }

  public RunLoopUpdater on(ReadOnlyProperty<?>... properties) {
    for (ReadOnlyProperty<?> property : properties) {
      // Properties and arrays register under the null key as one subscription for the whole
      // source; the handle returned by the listener registration is what off or tearDown later
      // calls.
      subscribe(property, null, () -> property.addSimpleListener(value -> schedule()));
    }
    return this;
  }

  public RunLoopUpdater on(BouleArray<?> array) {
    subscribe(array, null, () -> array.addSimpleArrayListener(changed -> schedule()));
    return this;
  }

  /** The eventer cannot drop observers, so tearing down only silences this one. */
  public RunLoopUpdater on(BaseChangedEventer<?> eventer) {
    subscribe(eventer, null, () -> {
      // A one-element array gives both lambdas a flag they can change.
      final boolean[] active = {true};
      eventer.addObserver(event -> {
        if (active[0]) {
          schedule();
        }
      });
      return () -> active[0] = false;
    });
    return this;
  }

  public RunLoopUpdater off(BouleObject source, Key... keys) {
    for (Key key : keys) {
      unsubscribe(source, key);
    }
    return this;
  }

  public RunLoopUpdater off(ReadOnlyProperty<?>... properties) {
    for (ReadOnlyProperty<?> property : properties) {
      unsubscribe(property, null);
    }
    return this;
  }

  public RunLoopUpdater off(BouleArray<?> array) {
    unsubscribe(array, null);
    return this;
  }

  /** Asks the task for a run. */
  public void schedule() {
    schedulable.schedule();
  }

  /** Drops a pending run. */
  public void cancel() {
    schedulable.cancel();
  }

  /** Stops observing everything and drops a pending run. */
  @Override
  public void tearDown() {
    for (Map<Key, TearDownable> keys : subscriptions.values()) {
      keys.values().forEach(TearDownable::tearDown);
    }
    // Clearing after tearing down lets a later on register afresh instead of being skipped as a
    // duplicate.
    subscriptions.clear();
    cancel();
  }

  private void subscribe(Object source, Key key, Supplier<TearDownable> subscription) {
    final Map<Key, TearDownable> keys = subscriptions.computeIfAbsent(source, s -> new HashMap<>());
    if (!keys.containsKey(key)) {
      keys.put(key, subscription.get());
    }
  }

  private void unsubscribe(Object source, Key key) {
    final Map<Key, TearDownable> keys = subscriptions.get(source);
    if (keys != null && keys.containsKey(key)) {
      keys.remove(key).tearDown();
      // Dropping the empty inner map means the identity map stops holding the source once nothing
      // on it is observed.
      if (keys.isEmpty()) {
        subscriptions.remove(source);
      }
    }
  }
}
