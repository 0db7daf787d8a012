/*
 * Keeps a display string in step with the price of whichever order entry is current, and lets the
 * UI type in or step that price. The constructor listens to the order-entry property. Each time
 * the entry changes, the old price listener is torn down and a new one is attached to the property
 * that priceSupplier picks for the new entry, so the text follows that price. The increment and
 * decrement calls go through stepPrice, which asks the subclass for its PriceStepConfig. Every
 * price write, whether typed or stepped, comes back through that listener and updates the text.
 */
package tasty.ui.orderentry.complex;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.util.QuotePriceFormatter;

import java.util.function.Function;

import jsinterop.annotations.JsMethod;

import tasty.common.util.NumberUtil;

public abstract class AdvancedOrderPriceStepHelper extends BouleObject {
    enum Property implements Key {
        text
    }

    /**
     * A large step passes this as the multiple to PriceStepConfig, so increment(true) asks for 10
     * steps and increment(false) asks for 1.
     */
    private static final int LARGE_MULTIPLE = 10;

    private final ReadOnlyProperty<? extends OrderEntry> orderEntry;
    /**
     * Applied again on every read and write, so the price property used is always the one chosen
     * for the entry current at that moment.
     */
    private final Function<OrderEntry, BouleDoubleProperty> priceSupplier;
    private final BouleReadOnlyWrapperProperty<String> text = new BouleReadOnlyWrapperProperty<>(this, Property.text);

    /**
     * Only one listener is live at a time; it must be torn down before another is added, or an old
     * entry's price changes would keep rewriting the text.
     */
    private TearDownable priceListener; //set in handleOrderEntryChange

    public AdvancedOrderPriceStepHelper(
            ReadOnlyProperty<? extends OrderEntry> orderEntry,
            Function<OrderEntry, BouleDoubleProperty> priceSupplier
    ) {
        this.orderEntry = orderEntry;
        this.priceSupplier = priceSupplier;
        // The listener covers later changes, and the direct call that follows sets the text for
        // the entry already present at construction.
        orderEntry.addListener((oldVal, newVal) -> handleOrderEntryChange(newVal));
        handleOrderEntryChange(orderEntry.get());
    }

    public void handleOrderEntryChange(OrderEntry newVal) {
        // Detach from the previous entry's price first, so a switch of entry never leaves two
        // sources writing the text.
        if(null != priceListener) {
            priceListener.tearDown();
            priceListener = null;
        }
        if(null != newVal) {
            BouleDoubleProperty price = priceSupplier.apply(newVal);
            // The lambda captures newVal, so each value is formatted against the entry it belongs
            // to.
            priceListener = price.addSimpleListener(value -> updateText(newVal, value));
            updateText(newVal, price.getValue());
        } else {
            // With no entry there is no price to format, so a placeholder is shown instead.
            setText("--");
        }
    }

    private void updateText(OrderEntry newVal, Double value) {
        setText(toText(value, newVal));
    }

    @JsMethod
    public void updatePriceFromInput(String input) {
        OrderEntry orderEntry = getOrderEntry();
        if(null == orderEntry) {
            return;
        }
        BouleDoubleProperty price = priceSupplier.apply(orderEntry);
        double rawPrice = QuotePriceFormatter.formatToDouble(input, orderEntry);
        if(NumberUtil.isReal(rawPrice)) {
            price.setValue(rawPrice);
        }
    }

    protected OrderEntry getOrderEntry() {
        return orderEntry.get();
    }
    /**
     * Called on every step, so a subclass may return a different config each time.
     */
    protected abstract PriceStepConfig getPriceStepConfig();
    /**
     * Hook for subclasses; stepPrice calls it after the empty check and before the current price
     * is read.
     */
    protected void onBeforeStepPrice() {}

    /**
     * Does nothing when OrderEntryUtil reports the entry as empty. Otherwise it reads the current
     * price, lets the config step it up or down by the given multiple (with a flag for complex
     * orders), and writes the result back, which also refreshes the text.
     */
    private void stepPrice(boolean increment, int multiple) {
        OrderEntry orderEntry = getOrderEntry();
        if(OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        onBeforeStepPrice();
        BouleDoubleProperty price = priceSupplier.apply(orderEntry);
        PriceStepConfig priceStepConfig = getPriceStepConfig();
        boolean complexOrder = PriceStepConfig.isComplexOrder(orderEntry);
        double current = price.getValue();
        double next = increment ?
                priceStepConfig.increment(current, complexOrder, multiple) :
                priceStepConfig.decrement(current, complexOrder, multiple);
        price.setValue(next);
    }

    private static int getMultiple(boolean largeStep) {
        return largeStep ? LARGE_MULTIPLE : 1;
    }

    @JsMethod
    public void increment(boolean largeStep) {
        stepPrice(true, getMultiple(largeStep));
    }
    @JsMethod
    public void decrement(boolean largeStep) {
        stepPrice(false, getMultiple(largeStep));
    }

    private String toText(double value, OrderEntry orderEntry) {
        return QuotePriceFormatter.format(value, orderEntry);
    }
    public String getText() { return text.get(); }
    @JsMethod
    public ReadOnlyProperty<String> textProperty() { return text.getReadOnlyProperty(); }
    private void setText(String text) { this.text.set(text); }
}
