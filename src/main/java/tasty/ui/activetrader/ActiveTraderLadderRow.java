package tasty.ui.activetrader;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleDoubleReadOnlyProperty;
import com.dough.boule.BouleLongProperty;
import com.dough.boule.BouleLongReadonlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.Security;
import com.dough.trade.model.orderbook.DomOrder;
import com.dough.util.ArrayProxy;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

/**
 * Represents a single row inside the ladder, i.e. an {@link Security}+price combination.
 */
public class ActiveTraderLadderRow extends BouleObject implements Comparable<ActiveTraderLadderRow> {
    /**
     * Keys identifying this row's observable properties.
     */
    public static enum Property implements Key {
        VOLUME, BUY_ORDERS, BID_SIZE, PRICE, ASK_SIZE, SELL_ORDERS
    }

    /**
     * Volume starts at 0, while the bid and ask sizes start as NaN. The sizes stay NaN until first
     * set, for example by subscribe().
     */
    private final BouleLongProperty volume = new BouleLongProperty(this, Property.VOLUME, 0);
    private final BouleDoubleProperty bidSize = new BouleDoubleProperty(this, Property.BID_SIZE, Double.NaN);
    /**
     * Set once from the DomOrder in the constructor, then left unchanged by the DomOrder
     * observers.
     */
    private final BouleDoubleProperty price = new BouleDoubleProperty(this, Property.PRICE, 0);
    private final BouleDoubleProperty askSize = new BouleDoubleProperty(this, Property.ASK_SIZE, Double.NaN);

    private final ActiveTraderManager activeTraderManager;

    private final BouleArray<OrderStatus> buyOrders = new ArrayProxy<>();
    private final BouleArray<OrderStatus> sellOrders = new ArrayProxy<>();

    private final DomOrder domOrder;
    private final ActiveTraderIndicatorState activeTraderIndicatorState;
    
    private boolean isSubscribed = false;
    // The same observer instances are added on subscribe and removed on unsubscribe.
    private final Observer<ChangeEvent> askSizeChange = this::askSizeObserver;
    private final Observer<ChangeEvent> bidSizeChange = this::bidSizeObserver;
    private final Observer<ChangeEvent> volumeChange = this::volumeObserver;
    private boolean isClosest = false;

    // MARK: - Creation

    /**
     * Creates a dummy row backed by an empty {@link DomOrder} at the given price.
     * The row is marked as closest.
     * @param activeTraderManager
     *              The owning active trader manager
     * @param price
     *              The price this row should have
     * @return
     *              A new {@link ActiveTraderLadderRow} with the specified price and zero sizes and volume
     */
    public static ActiveTraderLadderRow createDummyActiveTraderLadderRow(ActiveTraderManager activeTraderManager, double price) {
        // Zero sizes and volume, so this row shows a price level with no book data.
        DomOrder dummyOrder = DomOrder.createDomOrder(price, 0, 0, 0);
        ActiveTraderLadderRow row = new ActiveTraderLadderRow(activeTraderManager, dummyOrder);
        // Dummy rows are always marked closest.
        row.setClosest(true);
        return row;
    }

    public ActiveTraderLadderRow(ActiveTraderManager activeTraderManager, DomOrder domOrder) {
        this.activeTraderManager = activeTraderManager;
        // The ladder manager and its indicator state must already exist when a row is built. The
        // state is read once and kept for the row's lifetime.
        this.activeTraderIndicatorState = activeTraderManager.getActiveTraderLadderManager().getActiveTraderIndicatorState();
        this.domOrder = domOrder;
        setPrice(this.domOrder.getPrice());
    }

    // MARK: - Getters and setters

    /**
     * @return
     *         the size of our bid
     */
    public double getBidSize() {
        return bidSize.getValue();
    }

    /**
     * WARNING: intended for JavaScript access ONLY. Java consumers should use {@link #getBidSize()}
     * @return a read-only bid size property
     */
    @JsMethod
    public BouleDoubleReadOnlyProperty bidSizeProperty() {
        return bidSize.getReadOnlyProperty();
    }

    /**
     * @param bidSize
     *                   the size of our bid
     */
    void setBidSize(double bidSize) {
    	this.bidSize.setValue(bidSize);
    }

    /**
     * @return the price this row represents
     */
    @JsProperty
    public double getPrice() {
        return price.getValue();
    }

    /**
     * WARNING: intended for JavaScript access ONLY. Java consumers should use {@link #getPrice()}
     * @return the price property
     */
    @JsMethod
    public BouleDoubleReadOnlyProperty priceProperty() {
    	// Returns the property itself, not getReadOnlyProperty() as the bid, ask and volume
    	// accessors do.
    	return price;
    }

    /**
     * @param price
     *              price at which this row represents
     */
    void setPrice(double price) {
        this.price.setValue(price);
    }

    /**
     * @return
     *         size of our ask
     */
    public double getAskSize() {
        return askSize.getValue();
    }

    /**
     * WARNING: intended for JavaScript access ONLY. Java consumers should use {@link #getAskSize()}
     * @return read-only ask size property
     */
    @JsMethod
    public BouleDoubleReadOnlyProperty askSizeProperty() {
        return askSize.getReadOnlyProperty();
    }

    /**
     * @param askSize
     *              size of our ask
     */
    void setAskSize(double askSize) {
        this.askSize.setValue(askSize);
    }

    /**
     * @return the volume of this row. Unsubscribed rows read it from their {@link DomOrder}
     */
    public long getVolume() {
        // While unsubscribed, the volume property is not kept in step with the DomOrder, so the
        // value is read straight from it.
        if (!isSubscribed) {
            return domOrder.getVolume();
        } else {
            return volume.getValue();
        }
    }

    /**
     * @return
     *         read-only volume property
     */
    @JsMethod
    public BouleLongReadonlyProperty volumeProperty() {
    	return volume.getReadOnlyProperty();
    }

    /**
     * @param volume
     *               volume of this row
     */
    public void setVolume(long volume) {
        this.volume.setValue(volume);
    }

    public Security getSecurity() {
        return activeTraderManager.getSecurity();
    }

    // MARK: - Bidders and Askers

    /**
     * @return {@link OrderStatus Orders} to buy at this price
     */
    @JsProperty
    public BouleArray<OrderStatus> getBuyOrders() {
        return buyOrders;
    }

    /**
     * @return {@link OrderStatus Orders} to sell at this price
     */
    @JsProperty
    public BouleArray<OrderStatus> getSellOrders() {
        return sellOrders;
    }

    // MARK: - Events
    // MARK: - Events - DomOrder Events

    private void askSizeObserver(ChangeEvent e) {
    	// Assumes the event carries a boxed Double. A differently typed value would fail this
    	// cast.
    	setAskSize((double)e.getNewValue());
    }

    private void bidSizeObserver(ChangeEvent e) {
    	setBidSize((double)e.getNewValue());
    }

    /**
     * Volume events must carry a boxed Long to pass this cast.
     */
    private void volumeObserver(ChangeEvent e) {
    	setVolume((long)e.getNewValue());
    }
    // MARK: - Streaming Subscription
    
    @JsMethod
    /**
     * Starts mirroring the {@link DomOrder}'s sizes and volume and registers this row as subscribed
     */
    public void subscribe() {
        // Guard against a second subscription, which would attach duplicate observers and add this
        // row to the subscribed set twice.
        if (isSubscribed) { return; }

        domOrder.getAskSizeProperty().addObserver(askSizeChange);
        domOrder.getBidSizeProperty().addObserver(bidSizeChange);

        domOrder.volumeProperty().addObserver(volumeChange);

        // Do manual updates in case they changed before listening to this.domOrder
        setAskSize(domOrder.getAskSize());
        setBidSize(domOrder.getBidSize());
        setVolume(domOrder.getVolume());

        // Registers this row in the indicator state's shared collection of subscribed rows.
        activeTraderIndicatorState.getAllSubscribedRows().add(this);

        // Set last, so getVolume() switches to the mirrored property only after the initial values
        // have been copied.
        isSubscribed = true;
    }

    @JsMethod
    /**
     * Stops observing the {@link DomOrder} and unregisters this row as subscribed
     */
    public void unsubscribe() {
        // Calling this on a row that is not subscribed does nothing.
        if (!isSubscribed) { return; }

        domOrder.getAskSizeProperty().removeObserver(askSizeChange);
        domOrder.getBidSizeProperty().removeObserver(bidSizeChange);

        domOrder.volumeProperty().removeObserver(volumeChange);

        // Keeps the indicator state's subscribed collection free of this row.
        activeTraderIndicatorState.getAllSubscribedRows().remove(this);

        // From here on, getVolume() falls back to reading the DomOrder directly.
        isSubscribed = false;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    // MARK: - Closest base rows

    /**
     * @return if this row is marked as closest
     */
    @JsProperty
    public boolean isClosest() {
        return isClosest;
    }

    public void setClosest(boolean isClosest) {
        this.isClosest = isClosest;
    }

    // MARK: - Comparison
    /**
     *
     * @param otherRow
     *                 another row
     * @return
     *         the result of comparing this row's price with the other row's price
     */
    @Override
    public int compareTo(ActiveTraderLadderRow otherRow) {
        // Natural order is ascending by price, and equal prices compare as 0. The lookups in
        // ActiveTraderUtils expect rows sorted by descending price.
        return Double.compare(this.getPrice(), otherRow.getPrice());
    }

    // MARK - Destructor

    @Override
    public void tearDown() {
        // The row tears down the DomOrder it was given, so that DomOrder must not be shared with
        // another row or reused afterwards.
        super.tearDown();

        domOrder.tearDown();

        // Unsubscribing also removes this row from the indicator state's subscribed collection.
        unsubscribe();
    }

	public DomOrder getDomOrder() {
		return domOrder;
	}
}
