package tasty.ui.orderentry.curve;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;

import javax.inject.Inject;

/**
 * State of the probability-distribution overlay of the curve: the expiration row it is drawn for.
 */
public class CurveDistributionState extends BouleObject {
    public enum Property implements Key {
        hoverOptionExpiration
    }

    private final BouleProperty<OptionExpirationTuple> hoverOptionExpiration = new BouleProperty<>(this, Property.hoverOptionExpiration);

    @Inject
    public CurveDistributionState() {
    }

    /**
     * Highlights the row of the expiration; null clears it.
     */
    public void setHoverOptionExpiration(OptionExpirationTuple optionExpirationTuple) {
        hoverOptionExpiration.set(optionExpirationTuple);
    }
}
