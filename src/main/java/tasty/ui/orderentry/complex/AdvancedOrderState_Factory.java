/*
 * A Dagger Factory that builds AdvancedOrderState from a RunLoop provider. get() resolves the
 * provider and constructs a new instance on every call. The @Reusable scope named in the metadata
 * is not enforced here, so any reuse of instances comes from the component that uses this factory.
 */
package tasty.ui.orderentry.complex;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdvancedOrderState_Factory implements Factory<AdvancedOrderState> {
  private final Provider<RunLoop> runLoopProvider;

  public AdvancedOrderState_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public AdvancedOrderState get() {
    return newInstance(runLoopProvider.get());
  }

  public static AdvancedOrderState_Factory create(Provider<RunLoop> runLoopProvider) {
    return new AdvancedOrderState_Factory(runLoopProvider);
  }

  public static AdvancedOrderState newInstance(RunLoop runLoop) {
    return new AdvancedOrderState(runLoop);
  }
}
