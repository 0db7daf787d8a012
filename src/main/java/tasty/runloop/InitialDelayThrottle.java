package tasty.runloop;

/**
 * The first schedule starts a delayMs wait; schedules during the wait join it, and the callback
 * runs once at its end.
 */
public class InitialDelayThrottle extends PendingTask {
  private final long delayMs;

  public InitialDelayThrottle(RunLoop runLoop, long delayMs, Runnable callback) {
    super(runLoop, callback);
    this.delayMs = delayMs;
  }

  @Override
  public void schedule() {
    if (!isPending()) {
      queue(delayMs);
    }
  }
}
