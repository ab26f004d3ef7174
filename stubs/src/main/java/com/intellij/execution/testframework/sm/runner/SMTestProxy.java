// Stand-in for the host platform: a node of the test tree (a suite or a test) with its outcome.
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy {
  public enum State { RUNNING, PASSED, FAILED, IGNORED }

  private final String myName;
  private final boolean mySuite;
  private final List<SMTestProxy> myChildren = new ArrayList<>();
  private State myState = State.RUNNING;
  private String myMessage;
  private String myStacktrace;
  private String myExpected;
  private String myActual;
  private Long myDuration;
  private final StringBuilder myOutput = new StringBuilder();

  public SMTestProxy(String name, boolean suite) {
    myName = name;
    mySuite = suite;
  }

  public String getName() { return myName; }

  public boolean isSuite() { return mySuite; }

  public List<SMTestProxy> getChildren() { return myChildren; }

  public void addChild(SMTestProxy child) { myChildren.add(child); }

  /** The tests under this node (the node itself when it is a test). */
  public List<SMTestProxy> getAllTests() {
    List<SMTestProxy> tests = new ArrayList<>();
    if (!mySuite) tests.add(this);
    for (SMTestProxy child : myChildren) tests.addAll(child.getAllTests());
    return tests;
  }

  /** A suite's state follows its children: failed when one failed. */
  public State getState() {
    if (!mySuite || myState == State.FAILED) return myState;
    boolean anyFailed = myChildren.stream().anyMatch(c -> c.getState() == State.FAILED);
    return anyFailed ? State.FAILED : myState;
  }

  public boolean isDefect() { return getState() == State.FAILED; }

  public void setState(State state) { myState = state; }

  public void setFailed(String message, String stacktrace, String expected, String actual) {
    myState = State.FAILED;
    myMessage = message;
    myStacktrace = stacktrace;
    myExpected = expected;
    myActual = actual;
  }

  public void setIgnored(String message) {
    myState = State.IGNORED;
    myMessage = message;
  }

  public String getErrorMessage() { return myMessage; }

  public String getStacktrace() { return myStacktrace; }

  public String getExpected() { return myExpected; }

  public String getActual() { return myActual; }

  /**
   * A suite gets only what setDuration gave it in this stub; the platform's proxy works out a
   * suite's duration from its children.
   */
  public Long getDuration() { return myDuration; }

  public void setDuration(Long duration) { myDuration = duration; }

  public void addOutput(String text) { myOutput.append(text); }

  public String getOutput() { return myOutput.toString(); }
}
