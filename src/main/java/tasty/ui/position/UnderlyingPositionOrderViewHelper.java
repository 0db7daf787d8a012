package tasty.ui.position;

import com.dough.trade.model.Security;

import javax.inject.Inject;

/**
 * The underlying whose positions and orders the ticket's view shows next to it.
 */
public class UnderlyingPositionOrderViewHelper {
  private Security underlyingSecurity;

  @Inject
  public UnderlyingPositionOrderViewHelper() {
  }

  /**
   * Switches the view to the underlying of the security (nothing for null).
   */
  public void setUnderlyingSecurity(Security security) {
    underlyingSecurity = null == security ? null : security.getUnderlyingSecurity();
  }
}
