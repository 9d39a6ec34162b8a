package com.zalnevik.ecpatches.runtime;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** Re-sorts a list with its comparator when that comparator is marked as {@link Ordered}. */
public final class CookingSortRefresh {

  /** Marks comparators whose order is restored by {@link #restoreOrder}. */
  public interface Ordered {}

  private CookingSortRefresh() {}

  /**
   * Nulls are removed before sorting so the comparator never sees them; unmarked comparators leave
   * the list untouched.
   */
  public static <T> void restoreOrder(List<T> items, Comparator<T> comparator) {
    if (comparator instanceof Ordered) {
      items.removeIf(Objects::isNull);
      items.sort(comparator);
    }
  }
}
