package tasty.ui.position;

import com.dough.boule.BouleArray;
import com.dough.trade.model.Account;
import com.dough.trade.model.PositionEntry;
import com.dough.ui.manager.SelectedAccountsManager;
import com.dough.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The positions table: the positions of the included accounts, ordered by underlying, then
 * expiration, then symbol.
 */
@Singleton
public class PositionManager {
	private static final Comparator<PositionEntry> ORDER = Comparator
			.comparing((PositionEntry entry) -> entry.getUnderlyingSecurity().getSymbol())
			.thenComparing(PositionEntry::getExpirationDate, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(entry -> entry.getSecurity().getSymbol());

	private final BouleArray<PositionEntry> positions = new ArrayProxy<>();
	private final SelectedAccountsManager selectedAccountsManager;
	private final SortManager sortManager = this::sort;

	@Inject
	public PositionManager(SelectedAccountsManager selectedAccountsManager) {
		this.selectedAccountsManager = selectedAccountsManager;
	}

	public BouleArray<PositionEntry> getPositions() {
		return positions;
	}

	public SortManager getSortManager() {
		return sortManager;
	}

	private void sort() {
		List<PositionEntry> rows = new ArrayList<>();
		for (Account account : selectedAccountsManager.getIncludedAccounts()) {
			rows.addAll(account.getPosition().getStocks());
			rows.addAll(account.getPosition().getOptions());
		}
		rows.sort(ORDER);
		positions.setAll(rows);
	}

	/**
	 * Re-sorts the table, e.g. after its groups changed.
	 */
	public interface SortManager {
		void sortNow();
	}
}
