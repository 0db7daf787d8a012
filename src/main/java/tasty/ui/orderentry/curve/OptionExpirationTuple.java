/*
 * Value object for one curve row that pairs an expiration with an option type and the expiration's
 * quote data; its fields are final and set once, and equality and hashing cover all three, so it
 * can key maps and sets.
 */
package tasty.ui.orderentry.curve;

import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.QuoteExpiration;

import java.util.Comparator;
import java.util.Objects;

/**
 * One row of the curve: an expiration shown with one option type, and its market data.
 */
public class OptionExpirationTuple {
    /**
     * Earlier expirations first; rows of the same date keep their order.
     */
    public static final Comparator<OptionExpirationTuple> BY_DATE = Comparator.comparing(tuple -> tuple.getOptionExpiration().getDate());

    private final OptionExpiration optionExpiration;
    private final OptionType optionType;
    /**
     * Part of equality though no getter exposes it: two rows of the same expiration and type are
     * unequal when their quote data differs.
     */
    private final QuoteExpiration quoteExpiration;

    public OptionExpirationTuple(OptionExpiration optionExpiration, OptionType optionType, QuoteExpiration quoteExpiration) {
        this.optionExpiration = optionExpiration;
        this.optionType = optionType;
        this.quoteExpiration = quoteExpiration;
    }

    public OptionExpiration getOptionExpiration() {
        return optionExpiration;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    /**
     * Uses instanceof rather than getClass, so a subclass instance can equal a tuple; the option
     * type is an enum and is compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionExpirationTuple)) return false;
        final OptionExpirationTuple that = (OptionExpirationTuple) o;
        return Objects.equals(optionExpiration, that.optionExpiration)
                && optionType == that.optionType
                && Objects.equals(quoteExpiration, that.quoteExpiration);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal tuples hash alike; null
        // fields are accepted by Objects.hash.
        return Objects.hash(optionExpiration, optionType, quoteExpiration);
    }
}
