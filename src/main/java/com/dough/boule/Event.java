package com.dough.boule;

/**
 * Something that happened to a source; the tag tells listeners what kind of change it was.
 */
public class Event {
  private final Object tag;

  public Event(Object source, Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return tag;
  }
}
