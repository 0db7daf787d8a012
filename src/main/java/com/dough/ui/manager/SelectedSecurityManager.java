/*
 * Keeps the app-wide selected security in one observable property that starts as null, so readers
 * must handle having no selection.
 */
package com.dough.ui.manager;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Security;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The security selected app-wide; panes that follow the selection observe it.
 */
@Singleton
public class SelectedSecurityManager extends BouleObject {
  enum Property implements Key {
    selectedSecurity
  }

  private final BouleProperty<Security> selectedSecurity = new BouleProperty<>(this, Property.selectedSecurity, null);

  @Inject
  public SelectedSecurityManager() {
  }

  /**
   * Exposes the property itself for listeners; the getter and setter below are shortcuts to its
   * value.
   */
  public BouleProperty<Security> selectedSecurityProperty() {
    return selectedSecurity;
  }

  public Security getSelectedSecurity() {
    return selectedSecurity.get();
  }

  /**
   * Sets through the property rather than a plain field, so panes observing it follow the new
   * selection.
   */
  public void setSelectedSecurity(Security security) {
    selectedSecurity.set(security);
  }
}
