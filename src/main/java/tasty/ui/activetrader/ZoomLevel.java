/*
 * Nine ordered zoom steps for the active trader ladder. Each step pairs a fixed price tick, which
 * ActiveTraderZoomState uses for stocks, with a multiplier that it applies to a futures contract's
 * price step. getNext and getPrevious walk this order and stop at either end instead of wrapping.
 */
package tasty.ui.activetrader;

public enum ZoomLevel {
    /**
     * For every level the multiplier is 100 times the priceTick. With a futures step of 0.25,
     * LEVEL_3 groups prices into bands of 0.25 × 5 = 1.25.
     */
    LEVEL_1(0.01, 1.0),
    LEVEL_2(0.02, 2.0),
    LEVEL_3(0.05, 5.0),
    LEVEL_4(0.25, 25.0),
    LEVEL_5(0.5, 50.0),
    LEVEL_6(1.0, 100.0),
    LEVEL_7(1.5, 150.0),
    LEVEL_8(2.0, 200.0),
    LEVEL_9(5.0, 500.0),
    ;

    private final double priceTick;
    private final double multiplier;

    ZoomLevel(double priceTick, double multiplier) {
        this.priceTick = priceTick;
        this.multiplier = multiplier;
    }

    public double getPriceTick() {
        return priceTick;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public ZoomLevel getNext() {
        switch (this) {
            case LEVEL_1:
                return LEVEL_2;
            case LEVEL_2:
                return LEVEL_3;
            case LEVEL_3:
                return LEVEL_4;
            case LEVEL_4:
                return LEVEL_5;
            case LEVEL_5:
                return LEVEL_6;
            case LEVEL_6:
                return LEVEL_7;
            case LEVEL_7:
                return LEVEL_8;
            case LEVEL_8:
                return LEVEL_9;
            case LEVEL_9:
                // The top level maps to itself, so stepping past LEVEL_9 leaves the zoom
                // unchanged.
                return LEVEL_9;
            default:
                throw new IllegalStateException("Unexpected value: " + this);
        }
    }

    public ZoomLevel getPrevious() {
        switch (this) {
            case LEVEL_1:
                // The bottom level maps to itself as well.
                return LEVEL_1;
            case LEVEL_2:
                return LEVEL_1;
            case LEVEL_3:
                return LEVEL_2;
            case LEVEL_4:
                return LEVEL_3;
            case LEVEL_5:
                return LEVEL_4;
            case LEVEL_6:
                return LEVEL_5;
            case LEVEL_7:
                return LEVEL_6;
            case LEVEL_8:
                return LEVEL_7;
            case LEVEL_9:
                return LEVEL_8;
            default:
                throw new IllegalStateException("Unexpected value: " + this);
        }
    }
}
