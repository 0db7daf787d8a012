package tasty.runloop;

import java.util.PriorityQueue;

/**
 * Single-threaded run loop with timed tasks on its own clock. The platform's event loop drives it
 * in the app; here its caller does, through advance() and runPending().
 */
public class RunLoop {
  private final PriorityQueue<Task> tasks = new PriorityQueue<>();
  private long now;
  private long sequence;

  public Debounce debounce(long delayMs, Runnable callback) {
    return new Debounce(this, delayMs, callback);
  }

  public Throttle throttle(long delayMs, Runnable callback) {
    return new Throttle(this, delayMs, callback);
  }

  public ScheduleOnce scheduleOnce(Runnable callback) {
    return new ScheduleOnce(this, callback);
  }

  /** Runs the callback delayMs from now. */
  public void later(int delayMs, Runnable callback) {
    at(delayMs, callback);
  }

  public void later(Runnable callback, int delayMs) {
    at(delayMs, callback);
  }

  /** Runs the callback on the next pass. */
  public void next(Runnable callback) {
    at(0, callback);
  }

  /**
   * Moves the clock forward by millis, running every task that falls due on the way (in time
   * order, the clock set to each task's time), including tasks added meanwhile.
   */
  public void advance(long millis) {
    final long end = now + millis;
    Task task;
    while ((task = tasks.peek()) != null && task.time <= end) {
      tasks.poll();
      now = Math.max(now, task.time);
      task.run();
    }
    now = end;
  }

  /** Runs every task that is due now, including tasks added meanwhile with no delay. */
  public void runPending() {
    advance(0);
  }

  long now() {
    return now;
  }

  /** Queues the callback delayMs from now; the returned task can be cancelled. */
  Task at(long delayMs, Runnable callback) {
    final Task task = new Task(now + Math.max(0, delayMs), sequence++, callback);
    tasks.add(task);
    return task;
  }

  static final class Task implements Comparable<Task> {
    private final long time;
    private final long order;
    private final Runnable callback;
    private boolean cancelled;

    private Task(long time, long order, Runnable callback) {
      this.time = time;
      this.order = order;
      this.callback = callback;
    }

    void cancel() {
      cancelled = true;
    }

    private void run() {
      if (!cancelled) {
        cancelled = true;
        callback.run();
      }
    }

    @Override
    public int compareTo(Task other) {
      return time != other.time ? Long.compare(time, other.time) : Long.compare(order, other.order);
    }
  }
}
