package tasty.icon;

/**
 * The app's icon set. Each constant names a glyph of the app's icon font, in its private use
 * area.
 */
public enum TastyworksIcon implements FontIcon {
  TRADING('\ue900'),
  ORDERING_TYPE_REPLACE('\ue901'),
  CLOSE('\ue902'),
  CHART('\ue903'),
  ACTIONS_WORKING('\ue904'),
  BRACKET_ORDER('\ue905'),
  ORDER_CHAINS('\ue906'),
  ACCOUNTS('\ue907'),
  LINKED('\ue908'),
  UNLINKED('\ue909'),
  DATA('\ue90a'),
  CURVES('\ue90b'),
  EDIT('\ue90c'),
  ADVANCED_ORDER('\ue90d'),
  CANCELLED('\ue90e'),
  ORDERING_TYPE_SIMILAR('\ue90f'),
  ORDERING_TYPE_OPPOSITE('\ue910'),
  INFO('\ue911');

  private final char glyph;

  TastyworksIcon(char glyph) {
    this.glyph = glyph;
  }

  @Override
  public String getGlyph() {
    return String.valueOf(glyph);
  }
}
