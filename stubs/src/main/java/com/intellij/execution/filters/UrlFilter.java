// Stand-in for the host platform: finds the URLs in a console line (links that open in the browser).
package com.intellij.execution.filters;

import com.intellij.ide.browsers.OpenUrlHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFilter implements Filter {
  private static final Pattern URL = Pattern.compile("\\b(?:https?|file|ftp)://[^\\s'\"<>()\\[\\]]*[^\\s'\"<>()\\[\\].,;:]");

  public UrlFilter() {}

  public UrlFilter(Project project) {}

  @Override
  public Result applyFilter(String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = URL.matcher(line);
    int start = entireLength - line.length();
    while (matcher.find()) {
      items.add(new ResultItem(start + matcher.start(), start + matcher.end(), buildHyperlinkInfo(matcher.group())));
    }
    return items.isEmpty() ? null : new MultipleResult(items);
  }

  protected HyperlinkInfo buildHyperlinkInfo(String url) { return new OpenUrlHyperlinkInfo(url); }

  /** Gives the filters every console of the project gets (extension point consoleFilterProvider). */
  public abstract static class UrlFilterProvider {
    public abstract Filter[] getDefaultFilters(Project project, GlobalSearchScope scope);
  }
}
