package tasty.runloop;

/**
 * Runs the callback once on the next pass of the loop, however often it was scheduled before.
 */
public class ScheduleOnce extends PendingTask {
  public ScheduleOnce(RunLoop runLoop, Runnable callback) {
    super(runLoop, callback);
  }

  @Override
  public void schedule() {
    if (!isPending()) {
      queue(0);
    }
  }
}
