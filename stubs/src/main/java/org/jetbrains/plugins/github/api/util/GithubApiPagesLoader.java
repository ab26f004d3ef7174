// Stand-in for the GitHub plug-in: loads every page of a paged GitHub API list (a page shorter than the page size is
// the last one).
package org.jetbrains.plugins.github.api.util;

import org.jetbrains.plugins.github.api.GithubApiRequest;
import org.jetbrains.plugins.github.api.GithubApiRequestExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GithubApiPagesLoader {
  public static final int PAGE_SIZE = 100;

  /** The request for one page (counted from 1). */
  public interface Request<T> {
    GithubApiRequest<List<T>> page(int page);
  }

  public static <T> List<T> loadAll(GithubApiRequestExecutor executor, Request<T> request) throws IOException {
    List<T> all = new ArrayList<>();
    for (int page = 1; ; page++) {
      List<T> items = executor.execute(request.page(page));
      all.addAll(items);
      if (items.size() < PAGE_SIZE) return all;
    }
  }
}
