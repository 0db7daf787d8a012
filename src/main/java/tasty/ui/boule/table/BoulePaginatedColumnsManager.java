package tasty.ui.boule.table;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;
import com.dough.runloop.RunLoopUpdater;
import com.dough.util.ArrayProxy;

import java.util.Arrays;
import java.util.stream.Collectors;

import tasty.runloop.RunLoop;

/**
 * Base of a table whose columns are laid out across its width: the fixed columns, the columns
 * visible on the current column page, the page index and count. A width change schedules the
 * layout, a change of the fixed columns schedules the paging; both run once per run-loop pass.
 *
 * @param <R> the row type
 * @param <F> the fixed column types
 * @param <C> the optional column types
 */
public abstract class BoulePaginatedColumnsManager<R, F extends Enum<F> & BouleColumnType, C extends Enum<C> & BouleColumnType>
    extends BouleObject {
  public enum Property implements Key {
    width, columnPageIndex, columnPageCount
  }

  private final BouleColumnMetaFactory bouleColumnMetaFactory;
  private final BouleDoubleProperty width = new BouleDoubleProperty(this, Property.width, 0);
  private final BouleIntegerProperty columnPageIndex = new BouleIntegerProperty(this, Property.columnPageIndex, 0);
  private final BouleIntegerProperty columnPageCount = new BouleIntegerProperty(this, Property.columnPageCount, 0);
  private final BouleArray<BouleColumnMeta<R>> fixedColumnMetas = new ArrayProxy<>();
  private final BouleArray<BouleColumnMeta<R>> currentVisibleColumns = new ArrayProxy<>();
  protected RunLoopUpdater columnLayoutUpdater;
  protected RunLoopUpdater columnPagesUpdater;

  protected BoulePaginatedColumnsManager(RunLoop runLoop,
                                         BouleColumnMetaFactory bouleColumnMetaFactory,
                                         BouleColumnTextBundleFactory bouleColumnTextBundleFactory) {
    this.bouleColumnMetaFactory = bouleColumnMetaFactory;
    // Only scheduled here: the update methods are overridden and run once the subclass is built.
    columnLayoutUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> updateColumnLayout()))
        .on(width);
    columnPagesUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> updateColumnPages()))
        .on(fixedColumnMetas);
    registerForTearDown(columnPagesUpdater);
  }

  public BouleDoubleProperty widthProperty() {
    return width;
  }

  public double getWidth() {
    return width.getValue();
  }

  public BouleArray<BouleColumnMeta<R>> getFixedColumnMetas() {
    return fixedColumnMetas;
  }

  public BouleArray<BouleColumnMeta<R>> getCurrentVisibleColumns() {
    return currentVisibleColumns;
  }

  /**
   * Replaces the fixed columns with new metas of the given types, in that order.
   */
  @SafeVarargs
  public final void setFixedColumnTypes(F... types) {
    fixedColumnMetas.setAll(Arrays.stream(types)
        .map(type -> bouleColumnMetaFactory.<R>createColumnMeta(type))
        .collect(Collectors.toList()));
  }

  public void setColumnPageIndex(int pageIndex) {
    columnPageIndex.setValue(pageIndex);
  }

  public void setColumnPageCount(int pageCount) {
    columnPageCount.setValue(pageCount);
  }

  /**
   * Decides which columns the current page shows.
   */
  protected abstract void updateColumnPages();

  /**
   * Sets each visible column's width and x for the current width.
   */
  protected abstract void updateColumnLayout();

  /**
   * The user dragged a column to the given width.
   */
  public abstract void updateCustomColumnWidth(BouleColumnMeta<R> bouleColumnMeta, double width);

  /**
   * Drops the widths the user set.
   */
  public abstract void resetAllColumnWidths();

  @Override
  public void tearDown() {
    super.tearDown();
    columnLayoutUpdater.tearDown();
  }
}
