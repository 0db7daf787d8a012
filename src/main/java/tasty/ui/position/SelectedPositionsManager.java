package tasty.ui.position;

import com.dough.boule.BouleArray;
import com.dough.trade.model.PositionEntry;
import com.dough.util.ArrayProxy;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The position rows the user selected in the positions table.
 */
@Singleton
public class SelectedPositionsManager {
	private final BouleArray<PositionEntry> selectedPositions = new ArrayProxy<>();

	@Inject
	public SelectedPositionsManager() {
	}

	public BouleArray<PositionEntry> getSelectedPositions() {
		return selectedPositions;
	}

	public void clear() {
		selectedPositions.clear();
	}

	/**
	 * Selects the row, or deselects it when it is selected.
	 */
	public void toggle(PositionEntry positionEntry) {
		if (!selectedPositions.remove(positionEntry)) {
			selectedPositions.add(positionEntry);
		}
	}
}
