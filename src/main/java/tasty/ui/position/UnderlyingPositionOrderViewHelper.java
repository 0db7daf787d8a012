package tasty.ui.position;

import com.dough.trade.model.Security;

import javax.inject.Inject;

/**
 * Told the security of the ticket whose underlying's positions and orders its view shows; nothing
 * in this library reads it back, so it is not kept.
 */
public class UnderlyingPositionOrderViewHelper {
	@Inject
	public UnderlyingPositionOrderViewHelper() {
	}

	public void setUnderlyingSecurity(Security security) {
	}
}
