package tasty.runloop;

/**
 * Runs the callback at most once per delayMs: a schedule runs on the next pass when the last run
 * is long enough ago, else at the end of the window; schedules meanwhile join that run.
 */
public class Throttle extends PendingTask {
  private final long delayMs;
  private long lastRun = Long.MIN_VALUE;

  public Throttle(RunLoop runLoop, long delayMs, Runnable callback) {
    super(runLoop, callback);
    this.delayMs = delayMs;
  }

  @Override
  public void schedule() {
    if (!isPending()) {
      queue(lastRun == Long.MIN_VALUE ? 0 : lastRun + delayMs - runLoop.now());
    }
  }

  @Override
  void ran() {
    lastRun = runLoop.now();
  }
}
