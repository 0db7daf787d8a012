package tasty.ui.boule.table;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;

/**
 * Layout state of one table column: its type, minimum width, laid-out width and x, and whether
 * its width was set for it rather than left to the default share.
 *
 * @param <R> the row type of the table
 */
public class BouleColumnMeta<R> extends BouleObject {
  public enum Property implements Key {
    minWidth, viewWidth, viewLayoutX, customWidth
  }

  private final BouleColumnType columnType;
  private final BouleDoubleProperty minWidth = new BouleDoubleProperty(this, Property.minWidth, 0);
  private final BouleDoubleProperty viewWidth = new BouleDoubleProperty(this, Property.viewWidth, 0);
  private final BouleDoubleProperty viewLayoutX = new BouleDoubleProperty(this, Property.viewLayoutX, 0);
  private final BouleBooleanProperty customWidth = new BouleBooleanProperty(this, Property.customWidth, false);

  BouleColumnMeta(BouleColumnType columnType) {
    this.columnType = columnType;
  }

  public BouleColumnType getColumnType() {
    return columnType;
  }

  public double getMinWidth() {
    return minWidth.getValue();
  }

  public void setMinWidth(double width) {
    minWidth.setValue(width);
  }

  public double getViewWidth() {
    return viewWidth.getValue();
  }

  public void setViewWidth(double width) {
    viewWidth.setValue(width);
  }

  public double getViewLayoutX() {
    return viewLayoutX.getValue();
  }

  public void setViewLayoutX(double layoutX) {
    viewLayoutX.setValue(layoutX);
  }

  public boolean isCustomWidth() {
    return customWidth.getValue();
  }

  public void setCustomWidth(boolean customWidth) {
    this.customWidth.setValue(customWidth);
  }
}
