package tasty.runloop;

/**
 * Base of the run-loop tasks: holds the callback and its one pending run on the loop.
 */
abstract class PendingTask implements Schedulable {
  final RunLoop runLoop;
  private final Runnable callback;
  private RunLoop.Task pending;

  PendingTask(RunLoop runLoop, Runnable callback) {
    this.runLoop = runLoop;
    this.callback = callback;
  }

  boolean isPending() {
    return pending != null;
  }

  /** Queues the one run of the callback delayMs from now. */
  void queue(long delayMs) {
    pending = runLoop.at(delayMs, () -> {
      pending = null;
      ran();
      callback.run();
    });
  }

  /** Called just before the callback runs. */
  void ran() {
  }

  @Override
  public void cancel() {
    if (pending != null) {
      pending.cancel();
      pending = null;
    }
  }
}
