package tasty.ui.portfolioanalysis;

/**
 * A group's (or the table's) cell of one price slice: the sum of its rows' cells.
 */
public class SummarySliceCell extends BasePriceCell {

  SummarySliceCell() {
  }
}
