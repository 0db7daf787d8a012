package com.dough.json;

/**
 * Creates JSON builders on the platform's JSON support.
 */
public interface JsonBuilderFactory {
  JsonArrayBuilder createArray();

  JsonObjectBuilder createObject();
}
