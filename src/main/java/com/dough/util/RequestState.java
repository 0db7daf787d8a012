package com.dough.util;

import com.dough.boule.BouleObject;
import com.dough.boule.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * State of an asynchronous request: pending until its owner calls setLoaded() or setError().
 * Complete listeners run once on completion, or at once when added after it.
 */
public class RequestState extends BouleObject {
  public enum Property implements Key {
    isLoaded
  }

  private final List<Consumer<? super RequestState>> completeListeners = new ArrayList<>();
  private boolean loaded;
  private String errorMessage;

  /** A request that completed successfully. */
  public static RequestState success() {
    final RequestState state = new RequestState();
    state.setLoaded();
    return state;
  }

  /** A request that failed with the message. */
  public static RequestState error(String message) {
    final RequestState state = new RequestState();
    state.setError(message);
    return state;
  }

  /** Completes the request successfully; fires Property.isLoaded. Later completions are ignored. */
  public void setLoaded() {
    if (isCompleted()) {
      return;
    }
    loaded = true;
    trigger(willTrigger(Property.isLoaded, false, true));
    completed();
  }

  /** Completes the request with an error message. Later completions are ignored. */
  public void setError(String message) {
    if (isCompleted()) {
      return;
    }
    errorMessage = message == null ? "" : message;
    completed();
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isError() {
    return errorMessage != null;
  }

  public boolean isCompleted() {
    return loaded || isError();
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  /** The error message of a failed request, else "Loaded" or "Loading". */
  public String getDetailedStatus() {
    return isError() ? errorMessage : loaded ? "Loaded" : "Loading";
  }

  /** Runs the listener once the request completes (at once if it has); returns this. */
  public RequestState addCompleteListener(Consumer<? super RequestState> listener) {
    if (isCompleted()) {
      listener.accept(this);
    } else {
      completeListeners.add(listener);
    }
    return this;
  }

  private void completed() {
    final List<Consumer<? super RequestState>> listeners = new ArrayList<>(completeListeners);
    completeListeners.clear();
    for (Consumer<? super RequestState> listener : listeners) {
      listener.accept(this);
    }
  }
}
