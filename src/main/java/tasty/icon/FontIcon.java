package tasty.icon;

/**
 * A glyph of an icon font. The font and its code points are the UI's.
 */
public interface FontIcon {
}
