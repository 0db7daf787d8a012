package com.dough.boule.util;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Helpers that bind actions to properties and derive properties from others.
 */
public final class BouleUtil {
  /** A property following inner(outer.get()), re-targeted whenever outer changes (null stays null). */
  public static <A, B> ReadOnlyProperty<B> nestedProperty(ReadOnlyProperty<A> outer,
      Function<? super A, ? extends ReadOnlyProperty<B>> inner) {
    final BouleProperty<B> result = new BouleProperty<>(null, null);
    final TearDownable[] innerSubscription = new TearDownable[1];
    final Consumer<A> follow = outerValue -> {
      if (innerSubscription[0] != null) {
        innerSubscription[0].tearDown();
      }
      final ReadOnlyProperty<B> target = outerValue == null ? null : inner.apply(outerValue);
      innerSubscription[0] = target == null ? null : target.addSimpleListener(result::set);
      result.set(target == null ? null : target.get());
    };
    follow.accept(outer.get());
    outer.addSimpleListener(follow);
    return result;
  }

  /** Calls the consumer with the current value now and with the new value on every change. */
  @SuppressWarnings("unchecked")
  public static <T> Observer<ChangeEvent> bind(ReadOnlyProperty<T> readOnlyProperty, Consumer<? super T> consumer) {
    final Observer<ChangeEvent> observer = addWeakObserver(readOnlyProperty, event -> consumer.accept((T) event.getNewValue()));
    consumer.accept(readOnlyProperty.get());
    return observer;
  }

  /** Registers the observer with the property and returns it (the same instance removes it). */
  public static Observer<ChangeEvent> addWeakObserver(ReadOnlyProperty<?> readOnlyProperty, Observer<ChangeEvent> observer) {
    if (readOnlyProperty instanceof BouleProperty) {
      ((BouleProperty<?>) readOnlyProperty).addObserver(observer);
    } else {
      readOnlyProperty.addListener((oldValue, newValue) ->
          observer.onEvent(new ChangeEvent<>(readOnlyProperty, null, oldValue, newValue)));
    }
    return observer;
  }

  /** Calls the action with getter(source) now and again whenever the source fires the key. */
  public static <O extends BouleObject, T> Observer<ChangeEvent> bind(O source, Key key, Function<? super O, T> getter,
      Consumer<? super T> action) {
    final Observer<ChangeEvent> observer = event -> action.accept(getter.apply(source));
    source.addObserver(key, observer);
    action.accept(getter.apply(source));
    return observer;
  }

  /** A boolean property of the owner under the key, recomputed by calc whenever a dependency changes. */
  public static BouleBooleanReadOnlyProperty calculatedBoolean(BouleObject owner, Key key, BooleanSupplier calc,
      ReadOnlyProperty<?>... deps) {
    final BouleBooleanProperty property = new BouleBooleanProperty(owner, key, calc.getAsBoolean());
    for (ReadOnlyProperty<?> dep : deps) {
      dep.addSimpleListener(value -> property.setValue(calc.getAsBoolean()));
    }
    return property;
  }
}
