// Stand-in for the UI-test driver's model: a reference to an object of the driven process.
package com.intellij.driver.model.transport;

public record Ref(String id, String className, int identityHashCode, String asString) {
}
