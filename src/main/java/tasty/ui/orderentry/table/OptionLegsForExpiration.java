/*
 * Keeps, for one option expiration, the option legs of the current order entry that fall on that
 * expiration. It publishes two observable properties: whether that list is empty, and the action
 * of its first leg. Two things schedule a debounced update on the run loop: a structure change
 * reported by the tracker, and a call to setOptionExpiration. The update rereads the tracker's
 * order entry, refilters its legs and sets both properties. setOptionExpiration must be called
 * before an update finds a non-null order entry, because the filter reads the expiration's date
 * and chain.
 */
package tasty.ui.orderentry.table;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Action;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.util.SecurityEntriesUtil;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.util.ArrayProxy;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.RunLoop;

public class OptionLegsForExpiration extends BouleObject {
    public enum Property implements Key {
        empty, firstLegAction
    }

    private final StructureChangedTracker structureChangedTracker;
    /**
     * Replaced as a whole by setAll on every update, never edited in place, so it always reflects
     * the latest filter result.
     */
    private final ArrayProxy<OrderEntryLeg> expirationLegs = new ArrayProxy<>(4);
    private final RunLoopUpdater updater;
    private OptionExpiration optionExpiration;
    /**
     * Starts true so the wrapper reports no legs before the first update has run.
     */
    public BouleBooleanProperty empty = new BouleBooleanProperty(this, Property.empty, true);
    public BouleReadOnlyWrapperProperty<Action> firstLegAction = new BouleReadOnlyWrapperProperty<>(this, Property.firstLegAction);

    @Inject
    public OptionLegsForExpiration(StructureChangedTracker structureChangedTracker, RunLoop runLoop) {
        this.structureChangedTracker = structureChangedTracker;

        // Triggers that arrive within the debounce window of 33 collapse into one call to update.
        updater = RunLoopUpdater.wrap(runLoop.debounce(33, this::update));
        // Deferred to the next run-loop turn. It registers the tracker as a trigger of the updater
        // and schedules a first update.
        runLoop.next(() -> updater.on(structureChangedTracker).schedule());
    }

    private void update() {
        OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
        // With no order entry, the legs, the empty flag and the first-leg action are all reset
        // together, so the three never disagree.
        if (null == orderEntry) {
            expirationLegs.setAll(Collections.emptyList());
            setEmpty(true);
            setFirstLegAction(null);
            return;
        }

        // Keeps only the option legs whose expiration date and chain type match this wrapper's
        // expiration.
        List<OrderEntryLeg> optionEntries = SecurityEntriesUtil.getOptionEntries(orderEntry.getLegs(), optionExpiration.getDate(), optionExpiration.getOptionChain().getOptionChainType());
        expirationLegs.setAll(optionEntries);
        setEmpty(optionEntries.isEmpty());

        // The first-leg action follows the order of the filtered list, so it changes if the order
        // entry's legs are reordered.
        if (!optionEntries.isEmpty()) {
            setFirstLegAction(optionEntries.get(0).getAction());
        } else {
            setFirstLegAction(null);
        }
    }

    public OptionExpiration getOptionExpiration() {
        return optionExpiration;
    }

    public void setOptionExpiration(OptionExpiration optionExpiration) {
        this.optionExpiration = optionExpiration;
        updater.schedule();
    }

    @JsProperty
    public BouleArray<OrderEntryLeg> getExpirationLegs() {
        return expirationLegs;
    }

    /**
     * Reads index 0 directly, so it only has meaning when isEmpty() is false.
     */
    public OrderEntryLeg getFirstLeg() {
        return expirationLegs.get(0);
    }

    @JsMethod
    public ReadOnlyProperty<Action> firstLegActionProperty() {
        return firstLegAction.getReadOnlyProperty();
    }

    public Action getFirstLegAction() {
        return firstLegAction.get();
    }

    private void setFirstLegAction(Action action) {
        firstLegAction.set(action);
    }

    public BouleBooleanReadOnlyProperty emptyProperty() {
        return empty.getReadOnlyProperty();
    }

    public boolean isEmpty() {
        return empty.getValue();
    }

    private void setEmpty(boolean empty) {
        this.empty.setValue(empty);
    }
}
