package com.dough.json;

/**
 * Builds one flat JSON object; each add sets a field and returns this builder.
 */
public interface JsonObjectBuilder {
  JsonObjectBuilder add(String name, String value);

  JsonObjectBuilder add(String name, double value);
}
