/*
 * Builds ActiveTraderManager instances for a given pane number, drawing sixteen collaborators from
 * stored providers. The factory is set up once through create(...) or the constructor, which takes
 * all sixteen providers. Then get(pane) is called once per manager, and the pane integer is the
 * only value supplied at call time. get resolves fifteen of the providers immediately and forwards
 * the results, together with the pane, to newInstance, which calls the ActiveTraderManager
 * constructor positionally. The TradingOnChartsManager provider is the exception: it is passed
 * through unresolved, so the manager itself decides when, or whether, to obtain that instance.
 */
package tasty.ui.activetrader;

import com.dough.net.AppSession;
import com.dough.preference.PreferenceManager;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.ComplexOrderEntryService;
import com.dough.trade.service.OrderEntryService;
import com.dough.ui.manager.SelectedSecurityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;
import tasty.ui.orderentry.TradingOnChartsManager;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ActiveTraderManager_Factory {
    private final Provider<QuoteService> quoteServiceProvider;

    private final Provider<OrderEntryService> orderEntryServiceProvider;

    private final Provider<TradeSession> tradeSessionProvider;

    /**
     * Supplies the assisted factory rather than a built ladder manager. A ladder manager needs an
     * ActiveTraderManager as a creation argument, so one can only be made once the manager exists.
     */
    private final Provider<ActiveTraderLadderManagerFactory> activeTraderLadderManagerFactoryProvider;

    /**
     * Resolved on every get call; whether all managers receive the same columns manager depends on
     * this provider's binding.
     */
    private final Provider<ActiveTraderColumnsManager> activeTraderColumnsManagerProvider;

    private final Provider<ActiveTraderStateFactory> activeTraderStateFactoryProvider;

    private final Provider<ActiveTraderOrderEntryMutatorFactory> activeTraderOrderEntryMutatorFactoryProvider;

    private final Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider;

    private final Provider<AppSession> appSessionProvider;

    private final Provider<RunLoop> runLoopProvider;

    /**
     * Kept as a Provider and never resolved in this class. get forwards the Provider object
     * itself, unlike the other fifteen.
     */
    private final Provider<TradingOnChartsManager> tradingOnChartsManagerProvider;

    private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

    private final Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider;

    private final Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider;

    private final Provider<PreferenceManager> preferenceManagerProvider;

    /**
     * Supplies the zoom-state factory object itself; a ladder manager's creation call needs an
     * ActiveTraderZoomState, which this class never builds.
     */
    private final Provider<ActiveTraderZoomStateFactory> activeTraderZoomStateFactoryProvider;

    /**
     * Only assigns the sixteen providers. No provider is queried here, so constructing the factory
     * obtains none of the collaborators.
     */
    public ActiveTraderManager_Factory(Provider<QuoteService> quoteServiceProvider,
                                       Provider<OrderEntryService> orderEntryServiceProvider,
                                       Provider<TradeSession> tradeSessionProvider,
                                       Provider<ActiveTraderLadderManagerFactory> activeTraderLadderManagerFactoryProvider,
                                       Provider<ActiveTraderColumnsManager> activeTraderColumnsManagerProvider,
                                       Provider<ActiveTraderStateFactory> activeTraderStateFactoryProvider,
                                       Provider<ActiveTraderOrderEntryMutatorFactory> activeTraderOrderEntryMutatorFactoryProvider,
                                       Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
                                       Provider<AppSession> appSessionProvider,
                                       Provider<RunLoop> runLoopProvider,
                                       Provider<TradingOnChartsManager> tradingOnChartsManagerProvider,
                                       Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
                                       Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
                                       Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider,
                                       Provider<PreferenceManager> preferenceManagerProvider,
                                       Provider<ActiveTraderZoomStateFactory> activeTraderZoomStateFactoryProvider) {
        this.quoteServiceProvider = quoteServiceProvider;
        this.orderEntryServiceProvider = orderEntryServiceProvider;
        this.tradeSessionProvider = tradeSessionProvider;
        this.activeTraderLadderManagerFactoryProvider = activeTraderLadderManagerFactoryProvider;
        this.activeTraderColumnsManagerProvider = activeTraderColumnsManagerProvider;
        this.activeTraderStateFactoryProvider = activeTraderStateFactoryProvider;
        this.activeTraderOrderEntryMutatorFactoryProvider = activeTraderOrderEntryMutatorFactoryProvider;
        this.positionOrderHelperProvider = positionOrderHelperProvider;
        this.appSessionProvider = appSessionProvider;
        this.runLoopProvider = runLoopProvider;
        this.tradingOnChartsManagerProvider = tradingOnChartsManagerProvider;
        this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
        this.strategyPlayDetectionServiceProvider = strategyPlayDetectionServiceProvider;
        this.complexOrderEntryServiceProvider = complexOrderEntryServiceProvider;
        this.preferenceManagerProvider = preferenceManagerProvider;
        this.activeTraderZoomStateFactoryProvider = activeTraderZoomStateFactoryProvider;
    }

    /**
     * Each call queries fifteen providers afresh, so whether two managers share, for example, the
     * same QuoteService depends on how that binding is scoped, not on this factory. Example:
     * get(0) and get(1) produce two managers that differ in pane and in any collaborator whose
     * provider returns a new object per call. The order of provider calls follows the argument
     * list, so a provider that fails stops the remaining ones from being queried and no manager is
     * built.
     */
    public ActiveTraderManager get(int pane) {
        // tradingOnChartsManagerProvider is the only argument not followed by .get(), matching
        // newInstance's Provider-typed parameter.
        return newInstance(pane, quoteServiceProvider.get(), orderEntryServiceProvider.get(), tradeSessionProvider.get(), activeTraderLadderManagerFactoryProvider.get(), activeTraderColumnsManagerProvider.get(), activeTraderStateFactoryProvider.get(), activeTraderOrderEntryMutatorFactoryProvider.get(), positionOrderHelperProvider.get(), appSessionProvider.get(), runLoopProvider.get(), tradingOnChartsManagerProvider, selectedSecurityManagerProvider.get(), strategyPlayDetectionServiceProvider.get(), complexOrderEntryServiceProvider.get(), preferenceManagerProvider.get(), activeTraderZoomStateFactoryProvider.get());
    }

    /**
     * Static equivalent of the constructor, taking the same sixteen providers in the same order.
     * Every parameter has a distinct provider type, so a misordered call fails to compile rather
     * than silently swapping collaborators.
     */
    public static ActiveTraderManager_Factory create(Provider<QuoteService> quoteServiceProvider,
                                                     Provider<OrderEntryService> orderEntryServiceProvider,
                                                     Provider<TradeSession> tradeSessionProvider,
                                                     Provider<ActiveTraderLadderManagerFactory> activeTraderLadderManagerFactoryProvider,
                                                     Provider<ActiveTraderColumnsManager> activeTraderColumnsManagerProvider,
                                                     Provider<ActiveTraderStateFactory> activeTraderStateFactoryProvider,
                                                     Provider<ActiveTraderOrderEntryMutatorFactory> activeTraderOrderEntryMutatorFactoryProvider,
                                                     Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
                                                     Provider<AppSession> appSessionProvider,
                                                     Provider<RunLoop> runLoopProvider,
                                                     Provider<TradingOnChartsManager> tradingOnChartsManagerProvider,
                                                     Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
                                                     Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
                                                     Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider,
                                                     Provider<PreferenceManager> preferenceManagerProvider,
                                                     Provider<ActiveTraderZoomStateFactory> activeTraderZoomStateFactoryProvider) {
        return new ActiveTraderManager_Factory(quoteServiceProvider, orderEntryServiceProvider, tradeSessionProvider, activeTraderLadderManagerFactoryProvider, activeTraderColumnsManagerProvider, activeTraderStateFactoryProvider, activeTraderOrderEntryMutatorFactoryProvider, positionOrderHelperProvider, appSessionProvider, runLoopProvider, tradingOnChartsManagerProvider, selectedSecurityManagerProvider, strategyPlayDetectionServiceProvider, complexOrderEntryServiceProvider, preferenceManagerProvider, activeTraderZoomStateFactoryProvider);
    }

    /**
     * Builds a manager directly from resolved values, with the pane first as in get. The one
     * exception is tradingOnChartsManagerProvider, which stays a Provider because the
     * ActiveTraderManager constructor takes it in that form. Callers using this method must supply
     * every value themselves; nothing here substitutes a default.
     */
    public static ActiveTraderManager newInstance(int pane,
                                                  QuoteService quoteService,
                                                  OrderEntryService orderEntryService,
                                                  TradeSession tradeSession,
                                                  ActiveTraderLadderManagerFactory activeTraderLadderManagerFactory,
                                                  ActiveTraderColumnsManager activeTraderColumnsManager,
                                                  ActiveTraderStateFactory activeTraderStateFactory,
                                                  ActiveTraderOrderEntryMutatorFactory activeTraderOrderEntryMutatorFactory,
                                                  UnderlyingPositionOrderViewHelper positionOrderHelper,
                                                  AppSession appSession,
                                                  RunLoop runLoop,
                                                  Provider<TradingOnChartsManager> tradingOnChartsManagerProvider,
                                                  SelectedSecurityManager selectedSecurityManager,
                                                  StrategyPlayDetectionService strategyPlayDetectionService,
                                                  ComplexOrderEntryService complexOrderEntryService,
                                                  PreferenceManager preferenceManager,
                                                  ActiveTraderZoomStateFactory activeTraderZoomStateFactory) {
        // Arguments are passed by position, so this order must match the ActiveTraderManager
        // constructor's parameter list. The pane and the RunLoop, for example, sit first and tenth
        // there as they do here.
        return new ActiveTraderManager(pane, quoteService, orderEntryService, tradeSession, activeTraderLadderManagerFactory, activeTraderColumnsManager, activeTraderStateFactory, activeTraderOrderEntryMutatorFactory, positionOrderHelper, appSession, runLoop, tradingOnChartsManagerProvider, selectedSecurityManager, strategyPlayDetectionService, complexOrderEntryService, preferenceManager, activeTraderZoomStateFactory);
    }
}
