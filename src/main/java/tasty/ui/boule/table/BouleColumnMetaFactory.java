package tasty.ui.boule.table;

import javax.inject.Inject;

/**
 * Creates the column metas of a table.
 */
public class BouleColumnMetaFactory {
  @Inject
  public BouleColumnMetaFactory() {
  }

  public <R> BouleColumnMeta<R> createColumnMeta(BouleColumnType columnType) {
    return new BouleColumnMeta<>(columnType);
  }
}
