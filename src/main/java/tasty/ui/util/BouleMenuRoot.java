package tasty.ui.util;

import com.dough.boule.BouleArray;
import com.dough.util.ArrayProxy;

import java.util.Arrays;

/**
 * The top of a menu: its items in display order, as an observable array.
 */
public class BouleMenuRoot {
  private final BouleArray<BouleMenuItem> items = new ArrayProxy<>();

  public static BouleMenuRoot empty() {
    return new BouleMenuRoot();
  }

  public void add(BouleMenuItem item) {
    items.add(item);
  }

  public void addAll(BouleMenuItem... newItems) {
    items.addAll(Arrays.asList(newItems));
  }

  public BouleArray<BouleMenuItem> getItems() {
    return items;
  }
}
