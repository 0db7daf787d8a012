/*
 * Supplies ManageOrderStatusActionMenuFactory instances to the Dagger graph. It holds one provider
 * per constructor dependency. get() pulls a value from each provider and passes them, in
 * constructor order, to newInstance, which calls the constructor directly. The scope metadata
 * records the Reusable scope of the built class, while this factory itself keeps no instance
 * between calls.
 */
package tasty.ui.orderstatus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.ui.orderentry.complex.ComplexOrderManager;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class ManageOrderStatusActionMenuFactory_Factory implements Factory<ManageOrderStatusActionMenuFactory> {
  /**
   * Stored unresolved; each provider is queried only when get() is called.
   */
  private final Provider<WarningCancelOrderService> warningCancelOrderServiceProvider;

  private final Provider<ComplexOrderStatusManager> complexOrderStatusManagerProvider;

  private final Provider<ComplexOrderManager> complexOrderManagerProvider;

  private final Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider;

  private final Provider<ManageOrderStatusActionHandler> manageOrderStatusActionHandlerProvider;

  public ManageOrderStatusActionMenuFactory_Factory(
      Provider<WarningCancelOrderService> warningCancelOrderServiceProvider,
      Provider<ComplexOrderStatusManager> complexOrderStatusManagerProvider,
      Provider<ComplexOrderManager> complexOrderManagerProvider,
      Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider,
      Provider<ManageOrderStatusActionHandler> manageOrderStatusActionHandlerProvider) {
    this.warningCancelOrderServiceProvider = warningCancelOrderServiceProvider;
    this.complexOrderStatusManagerProvider = complexOrderStatusManagerProvider;
    this.complexOrderManagerProvider = complexOrderManagerProvider;
    this.conditionalOrderEntryManagerProvider = conditionalOrderEntryManagerProvider;
    this.manageOrderStatusActionHandlerProvider = manageOrderStatusActionHandlerProvider;
  }

  @Override
  public ManageOrderStatusActionMenuFactory get() {
    // Every call resolves all five providers again and constructs a new object; this method caches
    // nothing.
    return newInstance(warningCancelOrderServiceProvider.get(), complexOrderStatusManagerProvider.get(), complexOrderManagerProvider.get(), conditionalOrderEntryManagerProvider.get(), manageOrderStatusActionHandlerProvider.get());
  }

  /**
   * Static entry point used for wiring; it does the same as the public constructor.
   */
  public static ManageOrderStatusActionMenuFactory_Factory create(
      Provider<WarningCancelOrderService> warningCancelOrderServiceProvider,
      Provider<ComplexOrderStatusManager> complexOrderStatusManagerProvider,
      Provider<ComplexOrderManager> complexOrderManagerProvider,
      Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider,
      Provider<ManageOrderStatusActionHandler> manageOrderStatusActionHandlerProvider) {
    return new ManageOrderStatusActionMenuFactory_Factory(warningCancelOrderServiceProvider, complexOrderStatusManagerProvider, complexOrderManagerProvider, conditionalOrderEntryManagerProvider, manageOrderStatusActionHandlerProvider);
  }

  /**
   * Builds the instance from already-resolved dependencies. The arguments must stay in the same
   * order as the constructor's parameters.
   */
  public static ManageOrderStatusActionMenuFactory newInstance(
      WarningCancelOrderService warningCancelOrderService,
      ComplexOrderStatusManager complexOrderStatusManager, ComplexOrderManager complexOrderManager,
      ConditionalOrderEntryManager conditionalOrderEntryManager,
      ManageOrderStatusActionHandler manageOrderStatusActionHandler) {
    return new ManageOrderStatusActionMenuFactory(warningCancelOrderService, complexOrderStatusManager, complexOrderManager, conditionalOrderEntryManager, manageOrderStatusActionHandler);
  }
}
