package tasty.ui.boule;

import com.dough.boule.Key;

/**
 * A display field: the UI re-renders the cell with the formatter whenever the key fires.
 */
public interface UiBouleField<T> {
    Key getKey();

    UiFormatter<T> getFormatter();
}
