package tasty.ui.boule;

import com.dough.boule.Key;

/**
 * A display field that re-renders when any of several keys fires.
 */
public interface UiBouleMultiField<T> {
    Key[] getKeys();

    UiFormatter<T> getFormatter();
}
