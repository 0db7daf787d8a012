package com.dough.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reads JSON responses made of an array of flat objects. Field values are kept as text: strings
 * unquoted, numbers and literals as written, null as null.
 */
public class JsonResponseConverter {
  private String json;
  private int position;

  @Inject
  public JsonResponseConverter() {
  }

  /**
   * Parses a JSON array of flat objects; malformed text throws IllegalArgumentException.
   */
  public JsonArrayHelper parseArray(String json) {
    this.json = json;
    this.position = 0;
    List<JsonHelper> children = new ArrayList<>();
    expect('[');
    if (!skip(']')) {
      do {
        children.add(readObject());
      } while (skip(','));
      expect(']');
    }
    return new JsonArrayHelper(children);
  }

  private JsonHelper readObject() {
    Map<String, String> fields = new HashMap<>();
    expect('{');
    if (!skip('}')) {
      do {
        String name = readValue();
        expect(':');
        fields.put(name, readValue());
      } while (skip(','));
      expect('}');
    }
    return new JsonHelper(fields);
  }

  private String readValue() {
    if (!skip('"')) {
      int start = position;
      while (position < json.length() && ",:}] \t\r\n".indexOf(json.charAt(position)) < 0) {
        position++;
      }
      String literal = json.substring(start, position);
      if (literal.isEmpty()) {
        throw new IllegalArgumentException("Value expected at " + start);
      }
      return literal.equals("null") ? null : literal;
    }
    StringBuilder value = new StringBuilder();
    for (char c = next(); c != '"'; c = next()) {
      if (c == '\\') {
        c = next();
        int escape = "\"\\/bfnrt".indexOf(c);
        if (c == 'u') {
          c = (char) Integer.parseInt(json.substring(position, position += 4), 16);
        } else if (escape >= 0) {
          c = "\"\\/\b\f\n\r\t".charAt(escape);
        } else {
          throw new IllegalArgumentException("Bad escape at " + position);
        }
      }
      value.append(c);
    }
    return value.toString();
  }

  private char next() {
    if (position >= json.length()) {
      throw new IllegalArgumentException("Unexpected end of JSON");
    }
    return json.charAt(position++);
  }

  private boolean skip(char c) {
    while (position < json.length() && Character.isWhitespace(json.charAt(position))) {
      position++;
    }
    if (position < json.length() && json.charAt(position) == c) {
      position++;
      return true;
    }
    return false;
  }

  private void expect(char c) {
    if (!skip(c)) {
      throw new IllegalArgumentException("'" + c + "' expected at " + position);
    }
  }

  /**
   * One parsed object; get gives a field's text or null.
   */
  public static class JsonHelper {
    private final Map<String, String> fields;

    JsonHelper(Map<String, String> fields) {
      this.fields = fields;
    }

    public String get(String name) {
      return fields.get(name);
    }
  }

  /**
   * A parsed array of objects.
   */
  public static class JsonArrayHelper {
    private final List<JsonHelper> children;

    JsonArrayHelper(List<JsonHelper> children) {
      this.children = children;
    }

    public int length() {
      return children.size();
    }

    public JsonHelper getChild(int index) {
      return children.get(index);
    }
  }
}
