package com.dough.json;

/**
 * Builds a JSON array of objects.
 */
public interface JsonArrayBuilder {
  /**
   * Appends the object built so far.
   */
  JsonArrayBuilder add(JsonObjectBuilder jsonObjectBuilder);

  /**
   * The array as JSON text.
   */
  String toJson();
}
