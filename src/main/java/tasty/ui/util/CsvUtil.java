package tasty.ui.util;

import com.dough.trade.model.Account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of CSV exports.
 */
public final class CsvUtil {

  /**
   * Names an export after the account, what it holds and its days, e.g.
   * "5WT00001_transactions_history_2024-03-01_2024-03-31.csv". A missing account is left out.
   */
  public static String createExportCsvFilename(final Account account, final String prefix, final Date startDate, final Date endDate) {
    final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    final String accountPart = null == account ? "" : account.getAccountId() + "_";
    return accountPart + prefix + "_" + dayFormat.format(startDate) + "_" + dayFormat.format(endDate) + ".csv";
  }
}
