/*
 * Lays out the fixed ladder columns of the active trader table by weight, where each weight is a
 * column's share of the table width. A debounced updater reruns the layout whenever the width, the
 * column list or the selected security changes. updateColumnLayout then turns the weights into
 * positions and widths through distributeWidthByWeights. Dragging a column edge moves width
 * between that column and its right neighbour; all weights are then recomputed from the current
 * widths and saved as JSON in the session's active trader preferences. Saved weights are read back
 * once those preferences exist, and bad data falls back to equal weights.
 */
package tasty.ui.activetrader;

import com.dough.json.JsonArrayBuilder;
import com.dough.json.JsonBuilderFactory;
import com.dough.json.JsonObjectBuilder;
import com.dough.net.AppSession;
import com.dough.net.JsonResponseConverter;
import com.dough.runloop.RunLoopUpdater;
import com.dough.ui.manager.SelectedSecurityManager;

import dagger.Reusable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import jsinterop.annotations.JsMethod;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;
import tasty.ui.boule.table.ActiveTraderLadderColumnType;
import tasty.ui.boule.table.BouleColumnMeta;
import tasty.ui.boule.table.BouleColumnMetaFactory;
import tasty.ui.boule.table.BouleColumnTextBundleFactory;
import tasty.ui.boule.table.BoulePaginatedColumnsManager;
import tasty.ui.boule.table.BouleTableUtil;
import tasty.ui.boule.table.FixedActiveTraderLadderColumnType;

@Reusable
public class ActiveTraderColumnsManager extends BoulePaginatedColumnsManager<ActiveTraderLadderRow, FixedActiveTraderLadderColumnType, ActiveTraderLadderColumnType> {
  /**
   * Width floor given to every fixed column whenever the column list changes; both drag resizing
   * and weight layout respect it.
   */
  private final int minWidth = 65;
  /**
   * Share of the table width per column. Weights built by recalculateWeights add up to 1, and
   * equal weights are 1/n each.
   */
  private final Map<BouleColumnMeta<ActiveTraderLadderRow>, Double> weights = new HashMap<>();
  private final AppSession appSession;
  /**
   * Zero means the equal share has not been computed yet.
   */
  private double defaultWeight = 0;
  private final JsonBuilderFactory jsonBuilderFactory;
  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;
  /**
   * Tolerance for the restore check, so weights summing to 0.99995 still count as covering the
   * whole width.
   */
  private final double roundingError = 0.0001;

  @Inject
  public ActiveTraderColumnsManager(
      RunLoop runLoop,
      BouleColumnMetaFactory bouleColumnMetaFactory,
      BouleColumnTextBundleFactory bouleColumnTextBundleFactory,
      AppSession appSession,
      JsonBuilderFactory jsonBuilderFactory,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      SelectedSecurityManager selectedSecurityManager) {
    super(runLoop, bouleColumnMetaFactory, bouleColumnTextBundleFactory);
    this.appSession = appSession;
    this.jsonBuilderFactory = jsonBuilderFactory;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
    // The inherited updater is torn down before it is replaced, so only the debounced one
    // (interval 33) reacts to width, column and security changes.
    columnLayoutUpdater.tearDown();
    columnLayoutUpdater = RunLoopUpdater.wrap(new Debounce(runLoop, 33, this::updateColumnLayout)).on(widthProperty())
        .on(getFixedColumnMetas()).on(selectedSecurityManager.selectedSecurityProperty());

    // This runs again on every list change, so columns added later also get the floor.
    getFixedColumnMetas().addSimpleArrayListener(arr -> {
      getFixedColumnMetas()
          .forEach(c -> c.setMinWidth(minWidth));
    });

    setFixedColumnTypes(
        FixedActiveTraderLadderColumnType.VOLUME,
        FixedActiveTraderLadderColumnType.BUY_ORDERS,
        FixedActiveTraderLadderColumnType.BID_SIZE,
        FixedActiveTraderLadderColumnType.PRICE,
        FixedActiveTraderLadderColumnType.ASK_SIZE,
        FixedActiveTraderLadderColumnType.SELL_ORDERS);

    // Weights can only be restored once the preferences object exists, so while it is missing the
    // restore waits for its first change.
    if(appSession.getActiveTraderPreferences() == null){
      appSession.addObserverOnce(AppSession.Property.activeTraderPreferences, event -> {
          restoreWeights();
      });
    }else{
      restoreWeights();
    }
  }

  @Override
  protected void updateColumnPages() {
    // There is no paging: every fixed column stays visible, and the page index and count are both
    // zero.
    getCurrentVisibleColumns().setAll(getFixedColumnMetas());
    setColumnPageIndex(0);
    setColumnPageCount(0);
  }

  @Override
  public void updateCustomColumnWidth(BouleColumnMeta<ActiveTraderLadderRow> columnMeta, double customColumnWidth) {
    if (columnMeta == null) {
      return;
    }

    // The last column has no right neighbour, so it cannot be resized.
    var adjacentColMeta = getRightColumnMeta(columnMeta);
    if (adjacentColMeta == null) {
      return;
    }
    double lastWidth = getColumnWidth(columnMeta);
    columnMeta.setViewWidth(customColumnWidth);
    // Width moves between the two columns, so their sum stays the same. For example, widening a
    // column from 100 to 120 gives dx 20 and shrinks a 150-wide neighbour to 130.
    double dx = customColumnWidth - lastWidth;
    double newWidth = adjacentColMeta.getViewWidth() - dx;
    // If either column would fall below its minimum, the drag is undone and nothing is saved.
    if (newWidth < adjacentColMeta.getMinWidth() || customColumnWidth < columnMeta.getMinWidth()) {
      columnMeta.setViewWidth(lastWidth);
      return;
    }
    adjacentColMeta.setViewWidth(newWidth);
    adjacentColMeta.setViewLayoutX(columnMeta.getViewLayoutX() + columnMeta.getViewWidth());
    columnMeta.setCustomWidth(true);
    adjacentColMeta.setCustomWidth(true);
    // Weights are derived from the new widths before saving, so later layouts keep the same
    // proportions at any table width.
    recalculateWeights();
    saveWeights();
    columnLayoutUpdater.schedule();
  }

  @Override
  protected void updateColumnLayout() {
    if (getWidth() == 0) {
      return;
    }
    var columnMetas = getFixedColumnMetas();
    distributeWidthByWeights(columnMetas, getWidth());
    columnPagesUpdater.schedule();
  }

  @Override
  public void resetAllColumnWidths() {
    getFixedColumnMetas().forEach(columnMeta -> weights.put(columnMeta, getDefaultWidthOrCalculate()));
    saveWeights();
    columnLayoutUpdater.schedule();
  }

  void distributeWidthByWeights(List<BouleColumnMeta<ActiveTraderLadderRow>> columns, double totalWidth) {
    if (totalWidth < 1) {
      return;
    }
    // x adds up the unsnapped widths, so snapping does not carry rounding from one column to the
    // next.
    double x = 0;
    for (BouleColumnMeta<ActiveTraderLadderRow> column : columns) {
      // A column with no stored weight gets the equal share. The minimum wins when the share is
      // smaller: weight 0.1 × 500 = 50 becomes 65, so the columns can then run past totalWidth.
      double colWidth = Math.max(weights.getOrDefault(column, getDefaultWidthOrCalculate()) * totalWidth, column.getMinWidth());
      column.setViewLayoutX(BouleTableUtil.snapPosition(x));
      column.setCustomWidth(true);
      x += colWidth;
      column.setViewWidth(BouleTableUtil.snapSize(colWidth));
    }
  }

  void recalculateWeights() {
    getFixedColumnMetas().forEach(columnMeta -> weights.put(columnMeta, calculateWeight(columnMeta)));
  }

  /**
   * A weight is the column's width over the sum of all column widths, so the weights from one pass
   * add up to 1.
   */
  double calculateWeight(BouleColumnMeta<ActiveTraderLadderRow> columnMeta) {
    double colWidth = getColumnWidth(columnMeta);
    return colWidth / getWidthAcc();
  }

  BouleColumnMeta<ActiveTraderLadderRow> getRightColumnMeta(BouleColumnMeta<ActiveTraderLadderRow> columnMeta) {
    int indexOfReference = getFixedColumnMetas().indexOf(columnMeta);
    if (indexOfReference + 1 >= getFixedColumnMetas().size()) {
      return null;
    }
    return getFixedColumnMetas().get(indexOfReference + 1);
  }

  double getDefaultWidthOrCalculate() {
    // This is computed at the first call from the column count at that time and then cached; six
    // columns give 1/6 ≈ 0.1667.
    if (defaultWeight == 0) {
      defaultWeight = 1 / (1d * getFixedColumnMetas().size());
    }
    return defaultWeight;
  }

  double getColumnWidth(BouleColumnMeta<ActiveTraderLadderRow> columnMeta) {
    // A column that was never resized uses its equal share of the current table width.
    return columnMeta.isCustomWidth() ? columnMeta.getViewWidth() : getDefaultWidthOrCalculate() * getWidth();
  }

  double getWidthAcc() {
    return getFixedColumnMetas().stream().map(this::getColumnWidth).reduce(Double::sum).orElse(0d);
  }

  void restoreWeights() {
    var json = appSession.getActiveTraderPreferences().getSavedWeightsJson();
    if (json == null) {
      return;
    }
    var jsonResponseConverter = jsonResponseConverterProvider.get();
    var sourceArrayHelper = jsonResponseConverter.parseArray(json);
    // verify validity of json before applying
    if(sourceArrayHelper.length() != 0 && sourceArrayHelper.length() != getFixedColumnMetas().size()){
      resetAllColumnWidths();
      return;
    }
    for (int i = 0; i < sourceArrayHelper.length(); i++) {
      var sourceHelper = sourceArrayHelper.getChild(i);
      String key = sourceHelper.get("columnName");
      String weight = sourceHelper.get("weight");

      // Entries are matched by the column type's name, and an entry that matches no fixed column
      // is skipped.
      BouleColumnMeta<ActiveTraderLadderRow> meta = getFixedColumnMetas().stream()
          .filter(m -> m.getColumnType().name().equals(key))
          .findFirst().orElse(null);
      if(meta != null){
        meta.setCustomWidth(true);
        weights.put(meta, Double.parseDouble(weight));
      }
    }

    // sanity check for invalid stored widths
    double sumOfWeights = weights.values().stream().reduce(Double::sum).orElse(1d);
    // Weights covering less than the whole width, for example summing to 0.8, are replaced by
    // equal weights.
    if (sumOfWeights <= 1 - roundingError) {
      resetAllColumnWidths();
      return;
    }
    columnLayoutUpdater.schedule();
  }

  void saveWeights() {
    if (appSession.getActiveTraderPreferences() == null) {
      return;
    }
    JsonArrayBuilder jsonArrayBuilder = jsonBuilderFactory.createArray();
    for (BouleColumnMeta<ActiveTraderLadderRow> meta : getFixedColumnMetas()) {
      JsonObjectBuilder jsonObject = jsonBuilderFactory.createObject();
      // Each entry stores the column type's name and its weight, the format that restoreWeights
      // reads back.
      jsonObject.add("columnName", meta.getColumnType().name());
      jsonObject.add("weight", weights.get(meta).doubleValue());
      jsonArrayBuilder.add(jsonObject);
    }
    appSession.getActiveTraderPreferences().setSavedWeightsJson(jsonArrayBuilder.toJson());
  }

  @JsMethod
  public void scheduleLayoutUpdate() {
    columnLayoutUpdater.schedule();
  }

}
