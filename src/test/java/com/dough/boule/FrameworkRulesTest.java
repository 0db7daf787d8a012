/*
 * Pins down the framework behaviour the managers depend on: property writes and key observers, a
 * task scheduled once per pass, a debounce, and completion listeners on request states. Each test
 * fills the shared events list and compares it with the exact sequence it expects, and time moves
 * only when the test's own run loop is advanced.
 */
package com.dough.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.runloop.RunLoopUpdater;
import com.dough.util.ArrayProxy;
import com.dough.util.RequestState;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;

/**
 * The framework rules the managers rest on.
 */
class FrameworkRulesTest {
  private enum Property implements Key {
    size
  }

  private final RunLoop runLoop = new RunLoop();
  private final BouleObject owner = new BouleObject();
  private final BouleProperty<Integer> size = new BouleProperty<>(owner, Property.size, 0);
  private final List<Object> events = new ArrayList<>();

  @Test
  void propertySetFiresOnlyOnChangeAndListenersMayWriteBack() {
    size.addSimpleListener(value -> {
      if (value > 10) {
        size.set(10);
      }
    });
    owner.addObserver(Property.size, event -> events.add(event.getNewValue()));
    // 0 is already the property's value, so this write notifies nobody.
    size.set(0);
    size.set(15);
    // 10 is the value the listener left, so this write also stays silent.
    size.set(10);
    // The listener clamped 15 at once, so observers of the key only saw the value that stayed.
    assertEquals(10, size.get());
    assertEquals(List.of(10), events);
  }

  @Test
  void scheduleOnceRunsOncePerPass() {
    final BouleArray<String> array = new ArrayProxy<>();
    // The array and the size key both trigger the one task. Two adds and a size change before the
    // first pass give one run that records 2. The clear gives one run that records 0. The third
    // pass has nothing to run.
    RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> events.add(array.size()))).on(array).on(owner, Property.size);
    array.add("a");
    array.add("b");
    size.set(1);
    runLoop.runPending();
    array.clear();
    runLoop.runPending();
    runLoop.runPending();
    assertEquals(List.of(2, 0), events);
  }

  @Test
  void debounceRunsOnceAfterTheQuietTime() {
    final Debounce debounce = runLoop.debounce(200, () -> events.add("run"));
    debounce.schedule();
    runLoop.advance(150);
    // This second schedule at 150 ms moves the due time to 350 ms, so nothing has run at 300 ms.
    // The step to 350 runs it once, and 500 ms more adds no second run.
    debounce.schedule();
    runLoop.advance(150);
    assertTrue(events.isEmpty());
    runLoop.advance(50);
    runLoop.advance(500);
    assertEquals(List.of("run"), events);
  }

  @Test
  void completeListenerAddedAfterCompletionFires() {
    final WrappedRequestState<Integer> pending = new WrappedRequestState<>();
    runLoop.later(10, () -> pending.setLoaded(2));
    runLoop.advance(10);
    // Each late listener fires as it is attached, so the list holds true, 42 and the message in
    // the order they were attached.
    pending.addCompleteListener(state -> events.add(state.isLoaded()));
    pending.thenApply(value -> value * 21).thenAccept(events::add);
    RequestState.error("rejected").addCompleteListener(state -> events.add(state.getDetailedStatus()));
    assertEquals(List.of(true, 42, "rejected"), events);
  }
}
