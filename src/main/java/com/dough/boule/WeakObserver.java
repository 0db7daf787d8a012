package com.dough.boule;

/**
 * Forwards each event to its delegate. Registering the wrapper rather than the delegate lets an
 * owner hand out its observer without exposing it; the JVM build keeps a plain reference.
 */
public class WeakObserver<E> implements Observer<E> {
  private final Observer<E> delegate;

  public WeakObserver(Observer<E> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onEvent(E event) {
    delegate.onEvent(event);
  }
}
