/*
 * Holds an order chains table's filter state as a nested preference group: four include flags and
 * a days-back choice, each kept in a field object tied to this group and keyed by a Property
 * constant. The getters and setters pass straight through to those field objects.
 */
package tasty.ui.preferences;

import com.dough.boule.Key;
import com.dough.preference.model.BaseNestedPreference;
import com.dough.preference.model.BooleanField;
import com.dough.preference.model.EnumField;
import com.dough.preference.model.NestedField;
import com.dough.util.BiMap;

import jsinterop.annotations.JsType;

import tasty.ui.orderchains.OrderChainsDaysBack;

@JsType
public class OrderChainsTableStatePreferences extends BaseNestedPreference {

    /**
     * Each constant is the key for the field of the same name.
     */
    enum Property implements Key {
        includesWinners, includesLosers, includesOpen, includesClosed, daysBack
    }

    /**
     * All four include flags start as true.
     */
    public final BooleanField includesWinners = new BooleanField(this, Property.includesWinners, true);
    public final BooleanField includesLosers = new BooleanField(this, Property.includesLosers, true);
    public final BooleanField includesOpen = new BooleanField(this, Property.includesOpen, true);
    public final BooleanField includesClosed = new BooleanField(this, Property.includesClosed, true);
    /**
     * The default is ONE_YEAR, and the BiMap is built from every OrderChainsDaysBack constant.
     */
    public final EnumField<OrderChainsDaysBack> daysBack = new EnumField<>(this, Property.daysBack, OrderChainsDaysBack.ONE_YEAR, BiMap.toBiMap(OrderChainsDaysBack.values()));

    /**
     * The parent field and name are passed to the base class.
     */
    public OrderChainsTableStatePreferences(NestedField parent, String name) {
        super(parent, name);
    }

    public boolean getIncludesWinners() {
        return includesWinners.getValue();
    }

    public void setIncludesWinners(boolean value) {
        includesWinners.setValue(value);
    }

    public boolean getIncludesLosers() {
        return includesLosers.getValue();
    }

    public void setIncludesLosers(boolean value) {
        includesLosers.setValue(value);
    }

    public boolean getIncludesOpen() {
        return includesOpen.getValue();
    }

    public void setIncludesOpen(boolean value) {
        includesOpen.setValue(value);
    }

    public boolean getIncludesClosed() {
        return includesClosed.getValue();
    }

    public void setIncludesClosed(boolean value) {
        includesClosed.setValue(value);
    }

    /**
     * Reads and writes go through the field object, so the getter returns whatever the last setter
     * stored in that field.
     */
    public OrderChainsDaysBack getDaysBack() {
        return daysBack.getValue();
    }

    public void setDaysBack(OrderChainsDaysBack value) {
        daysBack.setValue(value);
    }
}
