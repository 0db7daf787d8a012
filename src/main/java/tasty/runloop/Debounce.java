package tasty.runloop;

/**
 * Runs the callback once, delayMs after the last schedule(): schedules in between restart the wait.
 */
public class Debounce extends PendingTask {
  private final long delayMs;

  public Debounce(RunLoop runLoop, long delayMs, Runnable callback) {
    super(runLoop, callback);
    this.delayMs = delayMs;
  }

  @Override
  public void schedule() {
    cancel();
    queue(delayMs);
  }
}
