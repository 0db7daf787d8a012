/*
 * Creates ActiveTraderLadderManager objects by joining two values supplied by the caller, the
 * owning ActiveTraderManager and a zoom state, with seven collaborators drawn from stored
 * providers. The providers are fixed once through the constructor or create(...). After that, get
 * queries all seven on every call and forwards everything to newInstance, which calls the ladder
 * manager constructor with the two caller values first. ActiveTraderLadderManagerFactory_Impl
 * holds an instance of this class and routes each createActiveTraderLadderManager call to get.
 */
package tasty.ui.activetrader;

import com.dough.dx.net.DxFeedNativeStreamer;
import com.dough.service.OrderBookService;
import com.dough.trade.model.TradeSession;
import com.dough.util.DoughLoggerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ActiveTraderLadderManager_Factory {
    /**
     * Each field holds a provider, not a value, so no collaborator is obtained until get runs.
     */
    private final Provider<RunLoop> runLoopProvider;

    private final Provider<TradeSession> tradeSessionProvider;

    private final Provider<UnderlyingWorkingOrderStatusesManager> underlyingWorkingOrderStatusesManagerProvider;

    private final Provider<OrderBookService> orderBookServiceProvider;

    private final Provider<DxFeedNativeStreamer> dxFeedNativeStreamerProvider;

    /**
     * Provides the ActiveTraderIndicatorStateFactory. It becomes the constructor argument of the
     * same name.
     */
    private final Provider<ActiveTraderIndicatorStateFactory> activeTraderIndicatorStateFactoryProvider;

    private final Provider<DoughLoggerFactory> doughLoggerFactoryProvider;

    /**
     * Only stores the providers. Nothing is resolved here, so building this factory creates none
     * of the seven collaborators.
     */
    public ActiveTraderLadderManager_Factory(Provider<RunLoop> runLoopProvider,
                                             Provider<TradeSession> tradeSessionProvider,
                                             Provider<UnderlyingWorkingOrderStatusesManager> underlyingWorkingOrderStatusesManagerProvider,
                                             Provider<OrderBookService> orderBookServiceProvider,
                                             Provider<DxFeedNativeStreamer> dxFeedNativeStreamerProvider,
                                             Provider<ActiveTraderIndicatorStateFactory> activeTraderIndicatorStateFactoryProvider,
                                             Provider<DoughLoggerFactory> doughLoggerFactoryProvider) {
        this.runLoopProvider = runLoopProvider;
        this.tradeSessionProvider = tradeSessionProvider;
        this.underlyingWorkingOrderStatusesManagerProvider = underlyingWorkingOrderStatusesManagerProvider;
        this.orderBookServiceProvider = orderBookServiceProvider;
        this.dxFeedNativeStreamerProvider = dxFeedNativeStreamerProvider;
        this.activeTraderIndicatorStateFactoryProvider = activeTraderIndicatorStateFactoryProvider;
        this.doughLoggerFactoryProvider = doughLoggerFactoryProvider;
    }

    /**
     * Takes the two values that injection cannot supply. Each call builds one new ladder manager:
     * two calls with the same manager and zoom state still give two distinct ladder managers.
     */
    public ActiveTraderLadderManager get(ActiveTraderManager      manager,
                                         ActiveTraderZoomState     zoomState) {
        // All seven providers are queried on each call. Whether a new ladder manager shares its
        // RunLoop, TradeSession or order book service with earlier ones depends on the binding
        // behind each provider, not on this class.
        return newInstance(manager, zoomState, runLoopProvider.get(), tradeSessionProvider.get(), underlyingWorkingOrderStatusesManagerProvider.get(), orderBookServiceProvider.get(), dxFeedNativeStreamerProvider.get(), activeTraderIndicatorStateFactoryProvider.get(), doughLoggerFactoryProvider.get());
    }

    /**
     * Static equivalent of the constructor with the same seven providers in the same order.
     * Because every parameter has a distinct provider type, a misordered call fails to compile.
     */
    public static ActiveTraderLadderManager_Factory create(Provider<RunLoop> runLoopProvider,
                                                           Provider<TradeSession> tradeSessionProvider,
                                                           Provider<UnderlyingWorkingOrderStatusesManager> underlyingWorkingOrderStatusesManagerProvider,
                                                           Provider<OrderBookService> orderBookServiceProvider,
                                                           Provider<DxFeedNativeStreamer> dxFeedNativeStreamerProvider,
                                                           Provider<ActiveTraderIndicatorStateFactory> activeTraderIndicatorStateFactoryProvider,
                                                           Provider<DoughLoggerFactory> doughLoggerFactoryProvider) {
        return new ActiveTraderLadderManager_Factory(runLoopProvider, tradeSessionProvider, underlyingWorkingOrderStatusesManagerProvider, orderBookServiceProvider, dxFeedNativeStreamerProvider, activeTraderIndicatorStateFactoryProvider, doughLoggerFactoryProvider);
    }

    /**
     * Bypasses providers entirely: callers pass finished objects, so a ladder manager can be built
     * without going through get.
     */
    public static ActiveTraderLadderManager newInstance(ActiveTraderManager      manager,
                                                        ActiveTraderZoomState     zoomState,
                                                        RunLoop                           runLoop,
                                                        TradeSession                      tradeSession,
                                                        UnderlyingWorkingOrderStatusesManager underlyingWorkingOrderStatusesManager,
                                                        OrderBookService                  orderBookService,
                                                        DxFeedNativeStreamer              dxFeedNativeStreamer,
                                                        ActiveTraderIndicatorStateFactory activeTraderIndicatorStateFactory,
                                                        DoughLoggerFactory                doughLoggerFactory) {
        // Arguments are passed by position, so this order must match the ActiveTraderLadderManager
        // constructor, with manager and zoomState first as in get.
        return new ActiveTraderLadderManager(manager, zoomState, runLoop, tradeSession, underlyingWorkingOrderStatusesManager, orderBookService, dxFeedNativeStreamer, activeTraderIndicatorStateFactory, doughLoggerFactory);
    }
}
