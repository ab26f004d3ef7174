// Stand-in for the host platform: the test-runner console. It turns the ##teamcity[...] lines of the process's standard
// output into the test tree (suites nest in start order), keeps other output, and prints the tree through its filters.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.util.Key;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Reads the ##teamcity lines itself, as a process listener, and can print its tree as plain text
 * through render. In the platform, this class is a Swing view of the test results, and service
 * messages are parsed by the test framework's output converter before they reach it.
 */
public class SMTRunnerConsoleView implements ConsoleView, ProcessListener {
  private final SMTRunnerConsoleProperties myProperties;
  private final List<Filter> myFilters = new ArrayList<>();
  private final SMTestProxy myRoot = new SMTestProxy("[root]", true);
  private final Deque<SMTestProxy> mySuites = new ArrayDeque<>(List.of(myRoot));
  private final StringBuilder myPending = new StringBuilder();
  private final StringBuilder myErrors = new StringBuilder();
  private SMTestProxy myCurrentTest;
  private Integer myExitCode;

  public SMTRunnerConsoleView(SMTRunnerConsoleProperties properties) { myProperties = properties; }

  public SMTRunnerConsoleProperties getProperties() { return myProperties; }

  public SMTestProxy getRoot() { return myRoot; }

  public Integer getExitCode() { return myExitCode; }

  public String getErrorOutput() { return myErrors.toString(); }

  @Override
  public void addMessageFilter(Filter filter) { myFilters.add(filter); }

  @Override
  public synchronized void onTextAvailable(String text, Key<?> outputType) {
    if (outputType == ProcessOutputTypes.STDERR) {
      myErrors.append(text);
      return;
    }
    // A service message sent without its line end is complete when the next one starts.
    if (text.startsWith(ServiceMessage.PREFIX) && myPending.toString().startsWith(ServiceMessage.PREFIX) && myPending.toString().endsWith("]")) {
      processLine(myPending.toString());
      myPending.setLength(0);
    }
    myPending.append(text);
    int newline;
    while ((newline = myPending.indexOf("\n")) >= 0) {
      String line = myPending.substring(0, newline);
      myPending.delete(0, newline + 1);
      processLine(line);
    }
  }

  @Override
  public synchronized void processTerminated(int exitCode) {
    if (!myPending.isEmpty()) processLine(myPending.toString());
    myPending.setLength(0);
    myExitCode = exitCode;
  }

  private void processLine(String line) {
    ServiceMessage message;
    try {
      message = ServiceMessage.parse(line);
    }
    catch (ParseException e) {
      message = null;
    }
    if (message == null) {
      (myCurrentTest != null ? myCurrentTest : mySuites.peek()).addOutput(line + "\n");
      return;
    }
    Map<String, String> a = message.getAttributes();
    String name = a.get("name");
    switch (message.getMessageName()) {
      case "testSuiteStarted" -> {
        SMTestProxy suite = new SMTestProxy(name, true);
        mySuites.peek().addChild(suite);
        mySuites.push(suite);
      }
      case "testSuiteFinished" -> {
        if (mySuites.size() > 1) mySuites.pop().setState(SMTestProxy.State.PASSED);
      }
      case "testStarted" -> {
        myCurrentTest = new SMTestProxy(name, false);
        mySuites.peek().addChild(myCurrentTest);
      }
      case "testFailed" -> {
        SMTestProxy test = test(name);
        if (test != null) test.setFailed(a.get("message"), a.get("details"), a.get("expected"), a.get("actual"));
      }
      case "testIgnored" -> {
        SMTestProxy test = test(name);
        if (test != null) test.setIgnored(a.get("message"));
      }
      case "testStdOut", "testStdErr" -> {
        SMTestProxy test = test(name);
        if (test != null) test.addOutput(a.getOrDefault("out", ""));
      }
      case "testFinished" -> {
        SMTestProxy test = test(name);
        if (test != null) {
          if (test.getState() == SMTestProxy.State.RUNNING) test.setState(SMTestProxy.State.PASSED);
          String duration = a.get("duration");
          if (duration != null) test.setDuration(Math.round(Double.parseDouble(duration)));
        }
        myCurrentTest = null;
      }
      // Every other message name is dropped here, including testCount and testingStarted, which
      // the platform's test runner also handles.
      default -> { }
    }
  }

  private SMTestProxy test(String name) {
    if (myCurrentTest != null && (name == null || name.equals(myCurrentTest.getName()))) return myCurrentTest;
    return mySuites.peek().getChildren().stream().filter(t -> !t.isSuite() && t.getName().equals(name)).findFirst().orElse(null);
  }

  /** The tree as the console shows it, with the links its filters find in failure details and error output. */
  public synchronized String render() {
    StringBuilder out = new StringBuilder();
    List<SMTestProxy> tests = myRoot.getAllTests();
    long failed = tests.stream().filter(SMTestProxy::isDefect).count();
    long ignored = tests.stream().filter(t -> t.getState() == SMTestProxy.State.IGNORED).count();
    out.append("Tests: ").append(tests.size()).append(", failed: ").append(failed).append(", ignored: ").append(ignored).append('\n');
    for (SMTestProxy child : myRoot.getChildren()) render(child, "  ", out);
    if (!myRoot.getOutput().isEmpty()) out.append("  output: ").append(myRoot.getOutput().strip()).append('\n');
    if (!myErrors.isEmpty()) {
      out.append("  error output:\n");
      myErrors.toString().lines().forEach(line -> out.append("    ").append(filtered(line)).append('\n'));
    }
    out.append("Exit code: ").append(myExitCode);
    return out.toString();
  }

  private void render(SMTestProxy node, String indent, StringBuilder out) {
    out.append(indent).append(node.isSuite() ? "suite " : "").append(node.getName()).append(": ")
      .append(node.getState().name().toLowerCase());
    if (node.getDuration() != null) out.append(" (").append(node.getDuration()).append(" ms)");
    out.append('\n');
    if (node.getErrorMessage() != null) out.append(indent).append("  message: ").append(node.getErrorMessage()).append('\n');
    if (node.getExpected() != null) out.append(indent).append("  expected: ").append(node.getExpected()).append('\n');
    if (node.getActual() != null) out.append(indent).append("  actual: ").append(node.getActual()).append('\n');
    if (node.getStacktrace() != null) {
      node.getStacktrace().lines().forEach(line -> out.append(indent).append("  | ").append(filtered(line)).append('\n'));
    }
    if (!node.isSuite() && !node.getOutput().isEmpty()) out.append(indent).append("  output: ").append(node.getOutput().strip()).append('\n');
    for (SMTestProxy child : node.getChildren()) render(child, indent + "  ", out);
  }

  private String filtered(String line) {
    for (Filter filter : myFilters) {
      Filter.Result result = filter.applyFilter(line, line.length());
      if (result != null && result.getHyperlinkInfo() != null) {
        return line.substring(0, result.getHighlightStartOffset()) + "[" +
               line.substring(result.getHighlightStartOffset(), result.getHighlightEndOffset()) + " -> " + result.getHyperlinkInfo() + "]" +
               line.substring(result.getHighlightEndOffset());
      }
    }
    return line;
  }

  @Override
  public void dispose() { }
}
