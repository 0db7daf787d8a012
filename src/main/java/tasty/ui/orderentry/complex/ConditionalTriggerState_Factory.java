/*
 * Supplies ConditionalTriggerState objects from a SelectedSecurityManager provider: each get()
 * resolves the manager and passes it to newInstance, which calls the state constructor. The static
 * create is equivalent to the constructor.
 */
package tasty.ui.orderentry.complex;

import com.dough.ui.manager.SelectedSecurityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConditionalTriggerState_Factory implements Factory<ConditionalTriggerState> {
  // Final and set once; it is not null-checked, so a null provider fails only when get() runs.
  private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

  public ConditionalTriggerState_Factory(
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
  }

  @Override
  public ConditionalTriggerState get() {
    // Each call builds a new state, and each new state adds its own observer to the
    // selected-security property until it is torn down.
    return newInstance(selectedSecurityManagerProvider.get());
  }

  public static ConditionalTriggerState_Factory create(
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    return new ConditionalTriggerState_Factory(selectedSecurityManagerProvider);
  }

  // Lets callers holding a SelectedSecurityManager build the state without a provider.
  public static ConditionalTriggerState newInstance(
      SelectedSecurityManager selectedSecurityManager) {
    return new ConditionalTriggerState(selectedSecurityManager);
  }
}
