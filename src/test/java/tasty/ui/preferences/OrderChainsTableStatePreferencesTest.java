/*
 * Checks the order-chain table filter preferences over a bare root preference. The test covers the
 * defaults, shows that setters store values in a map kept on the root under the given name, and
 * that an observer fires only on a real change of its own property. It also shows that a second
 * instance over the same root reads the stored values back.
 */
package tasty.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.preference.model.BaseNestedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.ui.orderchains.OrderChainsDaysBack;

class OrderChainsTableStatePreferencesTest {
  @Test
  void storesFiltersUnderItsNameAndFiresOnChange() {
    // Anonymous subclass of the base preference with no parent, used as the root that holds stored
    // values.
    final BaseNestedPreference root = new BaseNestedPreference(null, "user") {
    };
    final OrderChainsTableStatePreferences preferences = new OrderChainsTableStatePreferences(root, "orderChainsTable");
    assertTrue(preferences.getIncludesWinners() && preferences.getIncludesLosers());
    assertTrue(preferences.getIncludesOpen() && preferences.getIncludesClosed());
    assertEquals(OrderChainsDaysBack.ONE_YEAR, preferences.getDaysBack());

    final List<Object> fired = new ArrayList<>();
    // Observes includesLosers only, so the other setters below must not reach it.
    preferences.addObserver(OrderChainsTableStatePreferences.Property.includesLosers,
        event -> fired.add(event.getNewValue()));
    preferences.setIncludesLosers(false);
    // Setting the same value again fires nothing, so only one false is recorded.
    preferences.setIncludesLosers(false);
    preferences.setIncludesWinners(false);
    preferences.setIncludesOpen(false);
    preferences.setIncludesClosed(false);
    preferences.setDaysBack(OrderChainsDaysBack.ONE_MONTH);
    assertEquals(List.of(false), fired);
    assertFalse(preferences.getIncludesWinners() || preferences.getIncludesLosers());
    assertFalse(preferences.getIncludesOpen() || preferences.getIncludesClosed());
    assertEquals(OrderChainsDaysBack.ONE_MONTH, preferences.getDaysBack());

    final Map<?, ?> stored = (Map<?, ?>) root.getStoredValues().get("orderChainsTable");
    // The enum is stored by its name, not as the enum value.
    assertEquals("ONE_MONTH", stored.get("daysBack"));
    assertEquals(false, stored.get("includesLosers"));
    assertEquals(OrderChainsDaysBack.ONE_MONTH, new OrderChainsTableStatePreferences(root, "orderChainsTable").getDaysBack());
  }
}
