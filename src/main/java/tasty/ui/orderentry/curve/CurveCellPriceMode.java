package tasty.ui.orderentry.curve;

/**
 * Which prices the curve's strike cells show.
 */
public enum CurveCellPriceMode {
    BID_ASK
}
