package tasty.ui.boule.table;

/**
 * Pixel snapping for table layout.
 */
public class BouleTableUtil {
  /**
   * The nearest whole pixel.
   */
  public static double snapPosition(double position) {
    return Math.round(position);
  }

  /**
   * The next whole pixel up, so content is never cut; rounding noise below 0.001 px is ignored.
   */
  public static double snapSize(double size) {
    return Math.ceil(Math.round(size * 1000) / 1000d);
  }
}
