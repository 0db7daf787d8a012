package tasty.icon;

/**
 * A glyph of an icon font, referenced by its code point. The font itself is loaded by the UI.
 */
public interface FontIcon {
  String getGlyph();
}
