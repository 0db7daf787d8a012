package tasty.ui.util;

import com.dough.util.RequestState;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import tasty.icon.FontIcon;

/**
 * One entry of a menu handed to the UI: a title, enabled by a rule read each time the UI asks, and
 * a handler that runs when the user picks it. Its icon is not kept: nothing reads it.
 */
public class BouleMenuItem {
  private final String title;
  private final BooleanSupplier allowed;
  private final Supplier<RequestState> handler;

  public BouleMenuItem(String title, FontIcon icon, BooleanSupplier allowed, Supplier<RequestState> handler) {
    this.title = title;
    this.allowed = allowed;
    this.handler = handler;
  }

  public String getTitle() {
    return title;
  }

  public boolean isEnabled() {
    return allowed.getAsBoolean();
  }

  /**
   * Runs the handler. An item that is not allowed runs nothing and answers an error.
   */
  public RequestState execute() {
    if (!isEnabled()) {
      return RequestState.error(title + " is not allowed");
    }
    return handler.get();
  }
}
