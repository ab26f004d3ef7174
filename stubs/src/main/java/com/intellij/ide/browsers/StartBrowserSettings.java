// Stand-in for the host platform: whether a run configuration starts a browser, which one, on what URL, and whether it
// debugs the page.
package com.intellij.ide.browsers;

public final class StartBrowserSettings {
  private boolean mySelected;
  private String myBrowserReference;
  private String myUrl;
  private boolean myStartJavaScriptDebugger;

  public boolean isSelected() { return mySelected; }

  public void setSelected(boolean selected) { mySelected = selected; }

  public String getBrowserReference() { return myBrowserReference; }

  public void setBrowserReference(String browserReference) { myBrowserReference = browserReference; }

  public String getUrl() { return myUrl; }

  public void setUrl(String url) { myUrl = url; }

  public boolean isStartJavaScriptDebugger() { return myStartJavaScriptDebugger; }

  public void setStartJavaScriptDebugger(boolean startJavaScriptDebugger) { myStartJavaScriptDebugger = startJavaScriptDebugger; }
}
