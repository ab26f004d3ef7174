// Stand-in for the host platform: a chainable sequence (kept as a list).
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Every step here runs at once on a list copied by from, unlike the host's JBIterable, which is
 * lazy.
 */
public class JBIterable<E> implements Iterable<E> {
  private final List<E> myItems;

  protected JBIterable(List<E> items) { myItems = items; }

  public static <E> JBIterable<E> from(Iterable<? extends E> items) {
    List<E> list = new ArrayList<>();
    items.forEach(list::add);
    return new JBIterable<>(list);
  }

  @Override
  public Iterator<E> iterator() { return myItems.iterator(); }

  public JBIterable<E> filter(Condition<? super E> condition) {
    return new JBIterable<>(myItems.stream().filter(condition::value).toList());
  }

  public <T> JBIterable<T> filter(Class<T> type) {
    return new JBIterable<>(myItems.stream().filter(type::isInstance).map(type::cast).toList());
  }

  public <T> JBIterable<T> map(Function<? super E, T> function) {
    return new JBIterable<>(myItems.stream().<T>map(function).toList());
  }

  public JBIterable<E> skip(int count) { return new JBIterable<>(myItems.subList(Math.min(count, myItems.size()), myItems.size())); }

  public JBIterable<E> takeWhile(Condition<? super E> condition) {
    return new JBIterable<>(myItems.stream().takeWhile(condition::value).toList());
  }
}
