package tasty.runloop;

/**
 * A run-loop task that can be asked to run and whose pending run can be dropped.
 */
public interface Schedulable {
  /** Asks for a run; the task decides when and how requests coalesce. */
  void schedule();

  /** Drops a pending run. */
  void cancel();
}
