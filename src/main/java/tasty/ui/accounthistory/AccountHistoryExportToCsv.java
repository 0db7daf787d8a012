/*
 * Writes the transactions that the TransactionManager holds as CSV through a CsvExportHelper. The
 * header row comes first, then one row per transaction with its id, execution time, type,
 * description, symbol and three signed amounts.
 */
package tasty.ui.accounthistory;

import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.Transaction;
import com.dough.util.CsvExportHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Exports the loaded account history as CSV: a header row, then one row per transaction.
 */
public final class AccountHistoryExportToCsv {
  /**
   * getTransactionsColumnCount reads this array's length, so the column count follows the header;
   * each data row must write its values in this same order.
   */
  private static final String[] HEADER = {"ID", "Date", "Type", "Description", "Symbol", "Value", "Fees", "Commission"};


  public static int getTransactionsColumnCount() {
    return HEADER.length;
  }


  /**
   * Amounts are signed numbers, debits negative, e.g. "-12.50".
   */
  public static void exportTransactions(final CsvExportHelper csvExportHelper, final TransactionManager transactionManager) {
    // Locale.US keeps the date digits and separators the same whatever the default locale is.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    csvExportHelper.writeRow(HEADER);
    for (final Transaction transaction : transactionManager.getTransactions()) {
      // A missing execution time or security leaves a null cell instead of failing; the cost
      // values must not be null, since format reads them without a check.
      csvExportHelper.writeRow(transaction.getId(),
                               null == transaction.getExecutedAt() ? null : dateFormat.format(transaction.getExecutedAt()),
                               transaction.getTransactionType(),
                               transaction.getDescription(),
                               null == transaction.getSecurity() ? null : transaction.getSecurity().getSymbol(),
                               format(transaction.getValueWithoutFees()),
                               format(transaction.getTransactionFees()),
                               format(transaction.getCommission()));
    }
  }


  private static String format(final Cost cost) {
    // A debit with value 3.456 becomes -3.456 and prints as "-3.46"; a credit keeps its sign.
    // Locale.US keeps the decimal separator a dot.
    final double value = CostEffect.DEBIT == cost.getEffect() ? -cost.getValue() : cost.getValue();
    return String.format(Locale.US, "%.2f", value);
  }
}
