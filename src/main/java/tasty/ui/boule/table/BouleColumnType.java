package tasty.ui.boule.table;

/**
 * A table column type (implemented by enums); its name is what preferences store.
 */
public interface BouleColumnType {
  String name();
}
