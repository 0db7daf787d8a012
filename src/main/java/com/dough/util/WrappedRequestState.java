package com.dough.util;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A request that completes with a typed value. Callbacks chained with thenAccept, thenApply,
 * thenComposeWithStatusCode and onError run in order on completion, also when added after it.
 */
public class WrappedRequestState<T> extends RequestState {
  /** Status code of a request that succeeded. */
  private static final int STATUS_OK = 200;

  private T value;

  public static <T> WrappedRequestState<T> wrappedSuccess(T value) {
    final WrappedRequestState<T> state = new WrappedRequestState<>();
    state.setLoaded(value);
    return state;
  }

  public static <T> WrappedRequestState<T> wrappedError(String message) {
    final WrappedRequestState<T> state = new WrappedRequestState<>();
    state.setError(message);
    return state;
  }

  /** Completes as the given request does, with that request itself as the value. */
  public static <T extends RequestState> WrappedRequestState<T> wrappedLegacyWithType(T legacy) {
    final WrappedRequestState<T> state = new WrappedRequestState<>();
    legacy.addCompleteListener(done -> state.completeFrom(done, legacy));
    return state;
  }

  /** Stores the value and completes the request successfully. */
  public void setLoaded(T value) {
    if (!isCompleted()) {
      this.value = value;
      setLoaded();
    }
  }

  public T getValue() {
    return value;
  }

  public WrappedRequestState<T> thenAccept(Consumer<? super T> consumer) {
    addCompleteListener(done -> {
      if (isLoaded()) {
        consumer.accept(value);
      }
    });
    return this;
  }

  /** A request completing with function(value), or with this request's error. */
  public <R> WrappedRequestState<R> thenApply(Function<? super T, ? extends R> function) {
    final WrappedRequestState<R> next = new WrappedRequestState<>();
    addCompleteListener(done -> next.completeFrom(done, isLoaded() ? function.apply(value) : null));
    return next;
  }

  /** A request completing as the one function(value, status code) returns, or with this error. */
  public <R> WrappedRequestState<R> thenComposeWithStatusCode(
      BiFunction<? super T, Integer, WrappedRequestState<R>> function) {
    final WrappedRequestState<R> next = new WrappedRequestState<>();
    addCompleteListener(done -> {
      if (isLoaded()) {
        final WrappedRequestState<R> composed = function.apply(value, STATUS_OK);
        composed.addCompleteListener(inner -> next.completeFrom(inner, composed.getValue()));
      } else {
        next.setError(getDetailedStatus());
      }
    });
    return next;
  }

  public WrappedRequestState<T> onError(Consumer<? super RequestState> consumer) {
    addCompleteListener(done -> {
      if (isError()) {
        consumer.accept(this);
      }
    });
    return this;
  }

  private void completeFrom(RequestState done, T result) {
    if (done.isLoaded()) {
      setLoaded(result);
    } else {
      setError(done.getDetailedStatus());
    }
  }
}
