package tasty.ui.position;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The positions table. The group managers only ask it to re-sort after their groups change; it
 * holds no rows here, so the re-sort does nothing.
 */
@Singleton
public class PositionManager {
	private final SortManager sortManager = () -> {
	};

	@Inject
	public PositionManager() {
	}

	public SortManager getSortManager() {
		return sortManager;
	}

	/**
	 * Re-sorts the table, e.g. after its groups changed.
	 */
	public interface SortManager {
		void sortNow();
	}
}
