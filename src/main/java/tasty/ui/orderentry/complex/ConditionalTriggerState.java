/*
 * Holds the editable trigger for a conditional order (security, comparator, threshold and price
 * indicator) as observable properties, and turns them into a ConditionalOrderRules with one route
 * condition. The constructor binds the trigger security to the app's selected security and adds a
 * listener that resets the indicator to last on every security change; both are registered for
 * tear-down. buildRules depends on buildCondition, which yields null until isComplete holds.
 * populateFromRules copies an existing condition back in while raising a flag that observers read
 * through shouldDeferToOrderStatusConditions.
 */
package tasty.ui.orderentry.complex;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.util.BouleUtil;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.ConditionalOrderAction;
import com.dough.trade.model.ConditionalOrderComparator;
import com.dough.trade.model.ConditionalOrderCondition;
import com.dough.trade.model.ConditionalOrderIndicator;
import com.dough.trade.model.ConditionalOrderPriceComponent;
import com.dough.trade.model.ConditionalOrderRules;
import com.dough.trade.model.Security;
import com.dough.ui.manager.SelectedSecurityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ConditionalTriggerState extends BouleObject {

	/**
	 * Starting threshold, also restored by clear().
	 */
	private static final double DEFAULT_THRESHOLD = 0.0;

	/**
	 * Only these four types pass isValidAssetType; any other type, and null, is rejected by the
	 * contains check.
	 */
	private static final Set<AssetType> ALLOWED_ASSET_TYPES = new HashSet<>(Arrays.asList(
			AssetType.STOCK,
			AssetType.FUTURES,
			AssetType.CRYPTO,
			AssetType.INDEX));

	/**
	 * Each constant is the key passed to exactly one of the four properties below.
	 */
	public enum Property implements Key {
		triggerSecurity, triggerComparator, triggerThreshold, triggerIndicator
	}

	/**
	 * Kept so tear-down can remove exactly this observer from the selected-security property.
	 */
	private final Observer<ChangeEvent> selectedSecurityObserver;

	/**
	 * Starts null, so isComplete is false and buildRules returns null until a security is selected
	 * or populated.
	 */
	private final BouleProperty<Security> triggerSecurity =
			new BouleProperty<>(this, Property.triggerSecurity, null);
	private final BouleProperty<ConditionalOrderComparator> triggerComparator =
			new BouleProperty<>(this, Property.triggerComparator, ConditionalOrderComparator.gte);
	private final BouleProperty<Double> triggerThreshold =
			new BouleProperty<>(this, Property.triggerThreshold, DEFAULT_THRESHOLD);
	/**
	 * There is no public setter, so apart from this default the indicator only changes through the
	 * security listener, which resets it to last.
	 */
	private final BouleProperty<ConditionalOrderIndicator> triggerIndicator =
			new BouleProperty<>(this, Property.triggerIndicator, ConditionalOrderIndicator.last);

	// True while populateFromRules() is running.
	private boolean deferToOrderStatusConditions = false;

	@Inject
	public ConditionalTriggerState(SelectedSecurityManager selectedSecurityManager) {
		// Routes values from the selected-security property into setTriggerSecurity, so choosing a
		// different security elsewhere replaces the trigger security here.
		this.selectedSecurityObserver = BouleUtil.bind(
				selectedSecurityManager.selectedSecurityProperty(), this::setTriggerSecurity);
		// Removing the observer on tear-down stops the shared selected-security property from
		// holding this state after disposal; the indicator-reset listener is torn down the same
		// way.
		registerForTearDown(() ->
				selectedSecurityManager.selectedSecurityProperty().removeObserver(selectedSecurityObserver));

		// Auto-reset trigger indicator to last whenever the security changes
		registerForTearDown(triggerSecurity.addListener((oldValue, newValue) ->
				setTriggerIndicator(ConditionalOrderIndicator.last)));
	}

	// --- triggerSecurity ---

	public ReadOnlyProperty<Security> triggerSecurityProperty() {
		return triggerSecurity;
	}

	public Security getTriggerSecurity() {
		return triggerSecurity.get();
	}

	/**
	 * A change of security also fires the listener that sets the indicator back to last.
	 */
	public void setTriggerSecurity(Security security) {
		triggerSecurity.set(security);
	}

	// --- triggerComparator ---

	public ReadOnlyProperty<ConditionalOrderComparator> triggerComparatorProperty() {
		return triggerComparator;
	}

	public ConditionalOrderComparator getTriggerComparator() {
		return triggerComparator.get();
	}

	public void setTriggerComparator(ConditionalOrderComparator comparator) {
		triggerComparator.set(comparator);
	}

	// --- triggerThreshold ---

	public ReadOnlyProperty<Double> triggerThresholdProperty() {
		return triggerThreshold;
	}

	public Double getTriggerThreshold() {
		return triggerThreshold.get();
	}

	/**
	 * A null threshold is accepted; it makes isComplete false and buildRules return null.
	 */
	public void setTriggerThreshold(Double threshold) {
		triggerThreshold.set(threshold);
	}

	// --- triggerIndicator ---

	public ReadOnlyProperty<ConditionalOrderIndicator> triggerIndicatorProperty() {
		return triggerIndicator;
	}

	public ConditionalOrderIndicator getTriggerIndicator() {
		return triggerIndicator.get();
	}

	private void setTriggerIndicator(ConditionalOrderIndicator indicator) {
		triggerIndicator.set(indicator);
	}

	// --- Business logic ---

	public boolean isComplete() {
		// Every field must be non-null; the comparator and threshold become null only if a setter
		// or populateFromRules passes null.
		return getTriggerSecurity() != null
				&& getTriggerThreshold() != null
				&& getTriggerComparator() != null
				&& getTriggerIndicator() != null;
	}

	public ConditionalOrderCondition buildCondition() {
		if (!isComplete()) {
			return null;
		}

		Security security = getTriggerSecurity();

		// Build ID as symbol_comparator_threshold
		String id = security.getSymbol() + "_"
				+ getTriggerComparator().name() + "_"
				+ getTriggerThreshold();

		// Create price component with the trigger security
		ConditionalOrderPriceComponent priceComponent = new ConditionalOrderPriceComponent(security);

		// The action is always route; the indicator, comparator and threshold are read again from
		// the live properties.
		return new ConditionalOrderCondition(
				id,
				ConditionalOrderAction.route,
				getTriggerIndicator(),
				getTriggerComparator(),
				getTriggerThreshold(),
				priceComponent);
	}

	public ConditionalOrderRules buildRules() {
		ConditionalOrderCondition condition = buildCondition();
		if (condition == null) {
			return null;
		}

		// The rules always hold exactly one condition, or the method returns null when the state
		// is incomplete.
		List<ConditionalOrderCondition> conditions = new ArrayList<>();
		conditions.add(condition);
		return new ConditionalOrderRules(conditions);
	}

	/**
	 * The indicator is not reset directly; setting the security to null resets it to last through
	 * the listener when a security was set.
	 */
	public void clear() {
		setTriggerSecurity(null);
		setTriggerComparator(ConditionalOrderComparator.gte);
		setTriggerThreshold(DEFAULT_THRESHOLD);
	}

	/**
	 * Populates this state from the trigger condition of the provided ConditionalOrderRules.
	 *
	 * @param rules ConditionalOrderRules to populate from
	 */
	public void populateFromRules(ConditionalOrderRules rules) {
		// Null rules or a missing condition leave every property unchanged.
		if (rules == null) return;

		ConditionalOrderCondition condition = rules.getConditionalOrderCondition();
		if (condition == null) return;

		// try/finally guarantees the flag drops even if a setter or a listener it triggers throws.
		deferToOrderStatusConditions = true;
		try {
			setTriggerComparator(condition.getComparator());
			setTriggerThreshold(condition.getThreshold());
			// Security is set last so that observers reacting to it already see the copied
			// comparator and threshold and the raised flag; the indicator is not copied and the
			// reset listener sets it to last.
			setTriggerSecurity(condition.getSecurity());
		} finally {
			deferToOrderStatusConditions = false;
		}
	}

	/**
	 * Returns true while {@link #populateFromRules} is running.
	 */
	public boolean shouldDeferToOrderStatusConditions() {
		return deferToOrderStatusConditions;
	}

	/**
	 * Static, so callers can filter securities before any state is built.
	 */
	public static boolean isValidAssetType(AssetType assetType) {
		return ALLOWED_ASSET_TYPES.contains(assetType);
	}
}
