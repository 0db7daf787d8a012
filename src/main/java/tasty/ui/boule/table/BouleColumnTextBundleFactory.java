package tasty.ui.boule.table;

import javax.inject.Inject;

/**
 * Provides the header texts of table columns to the column managers.
 */
public class BouleColumnTextBundleFactory {
  @Inject
  public BouleColumnTextBundleFactory() {
  }
}
