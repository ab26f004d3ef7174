// Stand-in for the host platform: builds the text of a test-runner service message.
package com.intellij.execution.testframework.sm;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceMessageBuilder {
  private final String myName;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();

  public ServiceMessageBuilder(String name) { myName = name; }

  public static ServiceMessageBuilder testsStarted() { return new ServiceMessageBuilder("testingStarted"); }

  public static ServiceMessageBuilder testFailed(String name) { return new ServiceMessageBuilder("testFailed").addAttribute("name", name); }

  public ServiceMessageBuilder addAttribute(String name, String value) {
    myAttributes.put(name, value);
    return this;
  }

  @Override
  public String toString() { return new ServiceMessage(myName, null, myAttributes).toString(); }
}
