// Stand-in for the market-data streamer's socket: it reports the connection state (OPEN or
// not) to its listeners; the caller changes the state the way the network would.
package com.dough.dx.net;

import com.dough.net.SocketStateSupport;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Market-data streamer connection: listeners hear every state change.
 */
@Singleton
public class DxFeedNativeStreamer {
  private final List<SocketStateSupport.StateListener> listeners = new ArrayList<>();
  private SocketStateSupport.State state = SocketStateSupport.State.OPEN;

  @Inject
  public DxFeedNativeStreamer() {
  }

  public void addConnectionStateListener(SocketStateSupport.StateListener stateListener) {
    listeners.add(stateListener);
  }

  public void removeConnectionStateListener(SocketStateSupport.StateListener stateListener) {
    listeners.remove(stateListener);
  }

  /**
   * The connection moved to the given state (dropped, reopened); listeners hear it when it changes.
   */
  public void setState(SocketStateSupport.State state) {
    if (this.state == state) {
      return;
    }
    this.state = state;
    new ArrayList<>(listeners).forEach(listener -> listener.onStateChange(state));
  }
}
