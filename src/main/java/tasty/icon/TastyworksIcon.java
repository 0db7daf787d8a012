package tasty.icon;

/**
 * The app's icon set. Each constant names a glyph of the app's icon font.
 */
public enum TastyworksIcon implements FontIcon {
  TRADING,
  ORDERING_TYPE_REPLACE,
  CLOSE,
  CHART,
  ACTIONS_WORKING,
  BRACKET_ORDER,
  ORDER_CHAINS,
  ACCOUNTS,
  LINKED,
  UNLINKED,
  DATA,
  CURVES,
  EDIT,
  ADVANCED_ORDER,
  CANCELLED,
  ORDERING_TYPE_SIMILAR,
  ORDERING_TYPE_OPPOSITE,
  INFO
}
