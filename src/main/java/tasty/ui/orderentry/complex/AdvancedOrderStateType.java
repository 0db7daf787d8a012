package tasty.ui.orderentry.complex;

/**
 * Which advanced ticket is active.
 */
public enum AdvancedOrderStateType {
  BRACKET,
  CONDITIONAL
}
