package tasty.ui.boule;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;

/**
 * A text held for an owner under a key: setting a new text fires the key on the owner, and the
 * owner's UiBouleField shows the current text.
 *
 * @param <T> type the UI binds the field to; the owner must be a BouleObject
 */
public class SimpleUiTextProperty<T> {
    private final BouleReadOnlyWrapperProperty<String> text;
    private final UiBouleField<T> uiBouleField;

    public SimpleUiTextProperty(T owner, Key key) {
        this.text = new BouleReadOnlyWrapperProperty<>((BouleObject) owner, key, "");
        this.uiBouleField = new UiBouleField<T>() {
            @Override
            public Key getKey() {
                return key;
            }

            @Override
            public UiFormatter<T> getFormatter() {
                return target -> get();
            }
        };
    }

    public String get() {
        return text.get();
    }

    public void set(String text) {
        this.text.set(text);
    }

    public ReadOnlyProperty<String> getReadOnlyProperty() {
        return text.getReadOnlyProperty();
    }

    public UiBouleField<T> getUiBouleField() {
        return uiBouleField;
    }
}
