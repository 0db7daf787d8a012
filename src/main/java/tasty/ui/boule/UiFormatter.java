package tasty.ui.boule;

/**
 * Renders an object as display text (null where a cell shows nothing).
 */
@FunctionalInterface
public interface UiFormatter<T> {
    String format(T target);
}
