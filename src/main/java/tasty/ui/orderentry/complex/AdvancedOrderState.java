/*
 * Holds the UI state of advanced order entry as observable properties: the advanced order type,
 * the source mode, the visual mode, a starting-point description and several flags. The type
 * starts as BRACKET, the source mode as ORDER_ENTRY, and the type lock as false.
 * showAdvancedButton is derived rather than set: the constructor ties a run-loop update to
 * canStartBracket and canStartConditional, so that a change to either recomputes it. That update
 * is also scheduled once at construction, so the button reflects the starting flags before
 * anything has changed. The class is @Reusable for Dagger and gets its RunLoop by injection.
 */
package tasty.ui.orderentry.complex;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.runloop.RunLoopUpdater;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.runloop.RunLoop;

@Reusable
public class AdvancedOrderState extends BouleObject {
    public enum Property implements Key {
        advancedOrderState,
        sourceMode,
        visualMode,
        startingPointDescription,
        showAdvancedButton,
        canStartConditional,
        canStartBracket,
        isAdvancedOrderStateTypeLocked
    }

    /**
     * Starts as BRACKET, so isBracket() is true until another type is set.
     */
    private final BouleProperty<AdvancedOrderStateType> advancedOrderStateType = new BouleProperty<>(this,
            Property.advancedOrderState,
            AdvancedOrderStateType.BRACKET);
    /**
     * Starts as ORDER_ENTRY, so isOrderEntry() is true until another mode is set.
     */
    private final BouleProperty<BracketOrderSourceMode> advancedOrderSourceMode = new BouleProperty<>(this,
            Property.sourceMode,
            BracketOrderSourceMode.ORDER_ENTRY);
    /**
     * Exposed read-only; within this class only setVisualMode writes it.
     */
    private final BouleReadOnlyWrapperProperty<VisualMode> visualMode = new BouleReadOnlyWrapperProperty<>(this,
            Property.visualMode);
    private final BouleReadOnlyWrapperProperty<String> startingPointDescription
            = new BouleReadOnlyWrapperProperty<>(this,
            Property.startingPointDescription);
    /**
     * No public setter; only updateAdvancedButtonOnBracketAndConditional writes it.
     */
    private final BouleBooleanProperty showAdvancedButton = new BouleBooleanProperty(this, Property.showAdvancedButton);
    private final BouleBooleanProperty canStartConditional = new BouleBooleanProperty(this, Property.canStartConditional);
    private final BouleBooleanProperty canStartBracket = new BouleBooleanProperty(this, Property.canStartBracket);
    /**
     * This class only stores the lock; setAdvancedOrderStateType does not consult it.
     */
    private final BouleBooleanProperty isAdvancedOrderStateTypeLocked = new BouleBooleanProperty(this,
            Property.isAdvancedOrderStateTypeLocked,
            false);
    /**
     * Kept as a field for the life of the object, together with its bindings to the two flags.
     */
    private RunLoopUpdater updater;


    @JsType
    public enum VisualMode {
        NONE,
        EDIT, CONFIRM;

        public boolean isEdit() {
            return EDIT == this;
        }

        public boolean isConfirm() {
            return CONFIRM == this;
        }
    }

    @Inject
    public AdvancedOrderState(RunLoop runLoop) {
        // A change to either flag schedules the recompute on the run loop instead of running it
        // inside the setter, so showAdvancedButton may briefly trail the flags.
        updater = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::updateAdvancedButtonOnBracketAndConditional))
          .on(canStartConditional, canStartBracket);
        // Runs the first computation, since no flag change has happened yet to trigger one.
        updater.schedule();
    }

    private void updateAdvancedButtonOnBracketAndConditional() {
        // Shown when either kind of advanced order can start; for example, bracket false and
        // conditional true gives true.
        showAdvancedButton.setValue(canStartBracket.getValue() || canStartConditional.getValue());
    }

    public boolean isBracket() {
        return getAdvancedOrderStateType() == AdvancedOrderStateType.BRACKET;
    }

    public boolean isConditional() {
        return getAdvancedOrderStateType() == AdvancedOrderStateType.CONDITIONAL;
    }

    public boolean isOrderEntry() {
        return getAdvancedOrderSourceMode() == BracketOrderSourceMode.ORDER_ENTRY;
    }

    public boolean isPositionEntry() {
        return getAdvancedOrderSourceMode() == BracketOrderSourceMode.POSITION_ENTRY;
    }

    /**
     * Returns the writable property itself, typed as read-only for callers.
     */
    @JsMethod
    public ReadOnlyProperty<AdvancedOrderStateType> advancedOrderStateTypeProperty() {
        return advancedOrderStateType;
    }

    public AdvancedOrderStateType getAdvancedOrderStateType() {
        return advancedOrderStateType.get();
    }

    public void setAdvancedOrderStateType(AdvancedOrderStateType advancedOrderStateType) {
        this.advancedOrderStateType.set(advancedOrderStateType);
    }

    /**
     * Returns the writable property, so JS callers can change the source mode directly.
     */
    @JsMethod
    public BouleProperty<BracketOrderSourceMode> advancedOrderSourceModeProperty() {
        return advancedOrderSourceMode;
    }

    public void setAdvancedOrderSourceMode(BracketOrderSourceMode advancedOrderSourceMode) {
        this.advancedOrderSourceMode.set(advancedOrderSourceMode);
    }

    public BracketOrderSourceMode getAdvancedOrderSourceMode() {
        return advancedOrderSourceMode.get();
    }

    public VisualMode getVisualMode() {
        return visualMode.get();
    }

    @JsMethod
    public ReadOnlyProperty<VisualMode> visualModeProperty() {
        return visualMode.getReadOnlyProperty();
    }

    public void setVisualMode(VisualMode visualMode) {
        this.visualMode.set(visualMode);
    }

    /**
     * A read-only view; setStartingPointDescription is the only writer.
     */
    public ReadOnlyProperty<String> startingPointDescriptionProperty() {
        return startingPointDescription.getReadOnlyProperty();
    }

    public void setStartingPointDescription(String startingPointDescription) {
        this.startingPointDescription.set(startingPointDescription);
    }

    public String getStartingPointDescription() {
        return startingPointDescription.get();
    }

    public void setCanStartBracket(boolean canStart) {
        canStartBracket.setValue(canStart);
    }

    public void setCanStartConditional(boolean canStart) {
        canStartConditional.setValue(canStart);
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty showAdvancedButtonProperty() {
        return showAdvancedButton.getReadOnlyProperty();
    }

    public boolean isShowAdvancedButton() {
        return showAdvancedButton.getValue();
    }

    public ReadOnlyProperty<Boolean> isAdvancedOrderStateTypeLockedProperty() {
        return isAdvancedOrderStateTypeLocked.getReadOnlyProperty();
    }
    public void setIsAdvancedOrderStateTypeLocked(boolean isAdvancedOrderStateTypeLocked) {
        this.isAdvancedOrderStateTypeLocked.setValue(isAdvancedOrderStateTypeLocked);
    }
    public boolean isAdvancedOrderStateTypeLocked() {
        return isAdvancedOrderStateTypeLocked.getValue();
    }
}
