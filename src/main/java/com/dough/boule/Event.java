package com.dough.boule;

/**
 * Something that happened to a source; the tag tells listeners what kind of change it was.
 */
public class Event {
  private final Object source;
  private final Object tag;

  public Event(Object source, Object tag) {
    this.source = source;
    this.tag = tag;
  }

  public Object getSource() {
    return source;
  }

  public Object getTag() {
    return tag;
  }
}
