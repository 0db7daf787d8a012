package com.dough.net;

/**
 * Connection-state vocabulary shared by the streaming sockets.
 */
public interface SocketStateSupport {
  /**
   * State of a streaming connection; only OPEN carries data.
   */
  enum State {
    OPEN, CLOSED
  }

  /**
   * Told about every change of a connection's state.
   */
  interface StateListener {
    void onStateChange(State state);
  }
}
