// Stands in for the broker backend's custom position groups: it holds each account's groups,
// hands them out, stores new ones under a new id and deletes them, answering on the run loop.
package com.dough.tw.service;

import com.dough.trade.model.Account;
import com.dough.trade.model.PositionEntryDelegated;
import com.dough.trade.model.PositionGroup;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import tasty.runloop.RunLoop;

/**
 * Backend boundary for the user's custom position groups.
 */
@Singleton
public class TwPositionGroupService {
  private final RunLoop runLoop;
  private final Map<Account, List<PositionGroup>> groups = new HashMap<>();
  private int lastId;

  @Inject
  public TwPositionGroupService(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * The groups the backend holds for the account; the caller loads existing groups here.
   */
  public List<PositionGroup> getGroups(Account account) {
    return groups.computeIfAbsent(account, key -> new ArrayList<>());
  }

  public WrappedRequestState<List<PositionGroup>> fetchForAccount(Account account) {
    WrappedRequestState<List<PositionGroup>> request = new WrappedRequestState<>();
    runLoop.later(0, () -> request.setLoaded(new ArrayList<>(getGroups(account))));
    return request;
  }

  /**
   * Stores a copy of the group under an id that no held group has and none created here had, its
   * entries pointing to the stored group.
   */
  public WrappedRequestState<PositionGroup> create(PositionGroup positionGroup) {
    WrappedRequestState<PositionGroup> request = new WrappedRequestState<>();
    runLoop.later(0, () -> {
      lastId = Math.max(lastId, groups.values().stream().flatMap(List::stream).map(PositionGroup::getId)
          .filter(id -> id.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0));
      PositionGroup created = new PositionGroup(String.valueOf(++lastId), positionGroup.getAccount(), positionGroup.getUnderlyingSecurity());
      created.setName(positionGroup.getName());
      for (PositionEntryDelegated entry : positionGroup.getEntries()) {
        PositionEntryDelegated stored = new PositionEntryDelegated(entry.getSource(), created);
        stored.setQuantity(entry.getQuantity());
        created.getEntries().add(stored);
      }
      getGroups(created.getAccount()).add(created);
      request.setLoaded(created);
    });
    return request;
  }

  public WrappedRequestState<PositionGroup> delete(PositionGroup positionGroup) {
    WrappedRequestState<PositionGroup> request = new WrappedRequestState<>();
    runLoop.later(0, () -> {
      if (getGroups(positionGroup.getAccount()).removeIf(stored -> stored.getId().equals(positionGroup.getId()))) {
        request.setLoaded(positionGroup);
      } else {
        request.setError("Position group not found");
      }
    });
    return request;
  }
}
