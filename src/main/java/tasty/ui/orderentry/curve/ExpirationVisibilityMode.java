/*
 * Each constant builds the curve's expiration rows in its own way. LEGS builds them from the order
 * entry's legs, while ALL_PUT and ALL_CALL pair every selected expiration with a fixed option
 * type. Each row pairs an OptionExpiration with an option type and the quote holder found or
 * created for it in the underlying quote. CurveVisibleState calls determineVisibleExpirations from
 * its update.
 */
package tasty.ui.orderentry.curve;

import com.dough.boule.BouleArray;
import com.dough.trade.model.OptionChain;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OptionExpirations;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.QuoteExpiration;
import com.dough.trade.model.UnderlyingQuote;
import com.dough.ui.orderEntry.manager.OrderEntryOptionChainState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jsinterop.annotations.JsType;

/**
 * {@code ExpirationVisibilityMode} describes the current view 'mode': should the view
 * show all puts, or all calls, or just calls/puts that have legs.
 */
@JsType
public enum ExpirationVisibilityMode {
    /**
     * The option type is null because each row takes its type from its leg.
     */
    LEGS(null) {
        @Override
        public List<OptionExpirationTuple> determineVisibleExpirations(final OrderEntry orderEntry,
                                                                       final OrderEntryOptionChainState optionChainState,
                                                                       final UnderlyingQuote quote) {
            final BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
            final List<OptionExpirationTuple> visibleExpirations = new ArrayList<>(legs.size());

            OptionChain selectedOptionChain = optionChainState.getSelectedOptionChain();
            // With no selected chain there are no expirations to match legs against, so the rows
            // are empty.
            if (null == selectedOptionChain) return Collections.emptyList();

            // Expirations come from the whole selected chain, not only the selected expirations,
            // so a leg's expiration shows even when it is not selected.
            final OptionExpirations optionExpirations = selectedOptionChain.getExpirations();
            for (OrderEntryLeg leg : legs) {
                final Date expiration = leg.getExpirationDate();
                // A leg adds no row when it has no expiration date or when the chain has no
                // matching expiration.
                if (null == expiration) continue;
                final OptionExpiration optionExpiration = optionExpirations.findMatchingExpiration(leg.getSecurity());
                if (null == optionExpiration) continue;
                final QuoteExpiration quoteExpiration = quote.getExpirations().findOrCreate(optionExpiration);
                final OptionExpirationTuple tuple = new OptionExpirationTuple(optionExpiration, leg.getCallOrPut(), quoteExpiration);
                // Two legs with the same expiration and option type give one row, judged by the
                // tuple's equals; a call and a put in the same expiration give two rows.
                if (!visibleExpirations.contains(tuple)) visibleExpirations.add(tuple);
            }
            // Legs can come in any order, so the rows are sorted by date; the ALL modes keep the
            // order of the selected expirations instead.
            Collections.sort(visibleExpirations, OptionExpirationTuple.BY_DATE);
            return visibleExpirations;
        }
    },
    ALL_PUT(OptionType.PUT) {
        @Override
        public List<OptionExpirationTuple> determineVisibleExpirations(OrderEntry orderEntry,
                                                                       OrderEntryOptionChainState optionChainState,
                                                                       UnderlyingQuote quote) {
            return getTuples(optionChainState.getSelectedExpirations(), OptionType.PUT, quote);
        }
    },
    ALL_CALL(OptionType.CALL) {
        @Override
        public List<OptionExpirationTuple> determineVisibleExpirations(OrderEntry orderEntry,
                                                                       OrderEntryOptionChainState optionChainState,
                                                                       UnderlyingQuote quote) {
            return getTuples(optionChainState.getSelectedExpirations(), OptionType.CALL, quote);
        }
    };
    private final OptionType optionType;

    ExpirationVisibilityMode(OptionType optionType) {
        this.optionType = optionType;
    }

    public abstract List<OptionExpirationTuple> determineVisibleExpirations(OrderEntry orderEntry, OrderEntryOptionChainState optionChainState, UnderlyingQuote quote);

    public OptionType getOptionType() {
        return optionType;
    }

    /**
     * Builds one tuple per expiration, in input order. findOrCreate gives every row a quote
     * holder, whether or not the quote already had one.
     */
    private static List<OptionExpirationTuple> getTuples(final List<OptionExpiration> expirations,
                                                         final OptionType optionType,
                                                         final UnderlyingQuote quote) {
        final List<OptionExpirationTuple> tuples = new ArrayList<>(expirations.size());
        for (OptionExpiration optionExpiration : expirations) {
            final QuoteExpiration quoteExpiration = quote.getExpirations().findOrCreate(optionExpiration);
            tuples.add(new OptionExpirationTuple(optionExpiration, optionType, quoteExpiration));
        }
        return tuples;
    }
}
