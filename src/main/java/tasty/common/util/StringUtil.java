package tasty.common.util;

/**
 * Null-safe and blank-aware string checks, and plural wording.
 */
public final class StringUtil {
  /** True when the text has a character other than white space. */
  public static boolean isPresent(String text) {
    return text != null && !text.trim().isEmpty();
  }

  /** True for null, empty and blank text. */
  public static boolean isEmpty(String text) {
    return !isPresent(text);
  }

  /** The singular for a count of one, else the plural. */
  public static String pluralize(int count, String singular, String plural) {
    return count == 1 ? singular : plural;
  }
}
