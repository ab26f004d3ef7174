// Stand-in for the host platform: a value computed when first asked for.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public final class NotNullLazyValue<T> {
  private final Supplier<T> mySupplier;
  private T myValue;

  private NotNullLazyValue(Supplier<T> supplier) { mySupplier = supplier; }

  public static <T> NotNullLazyValue<T> lazy(Supplier<T> supplier) { return new NotNullLazyValue<>(supplier); }

  public synchronized T getValue() {
    if (myValue == null) myValue = mySupplier.get();
    return myValue;
  }
}
