// Stand-in for the GitHub plug-in: the GitHub REST API requests the parts use (JSON answers read with gson).
package org.jetbrains.plugins.github.api;

import com.google.gson.Gson;
import org.jetbrains.plugins.github.api.data.GithubRepo;
import org.jetbrains.plugins.github.api.data.GithubTag;
import org.jetbrains.plugins.github.api.util.GithubApiPagesLoader;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class GithubApiRequests {
  private static final Gson ourGson = new Gson();
  private static final String JSON = "application/vnd.github+json";

  private static <T> List<T> readList(byte[] body, Class<T[]> type) {
    return Arrays.asList(ourGson.fromJson(new String(body, StandardCharsets.UTF_8), type));
  }

  private static String encode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }

  public static final class Repos {
    public static final class Tags {
      public static GithubApiPagesLoader.Request<GithubTag> pages(GithubServerPath server, String owner, String repo) {
        return page -> new GithubApiRequest<>(server, "/repos/" + owner + "/" + repo + "/tags?per_page=" + GithubApiPagesLoader.PAGE_SIZE +
                                                      "&page=" + page, JSON, body -> readList(body, GithubTag[].class));
      }
    }

    public static final class Content {
      /** The file at the path in the repository, at the ref, as its raw bytes. */
      public static GithubApiRequest<byte[]> raw(GithubServerPath server, String owner, String repo, String path, String ref) {
        return new GithubApiRequest<>(server, "/repos/" + owner + "/" + repo + "/contents/" + path + "?ref=" + encode(ref),
                                      "application/vnd.github.raw", body -> body);
      }
    }
  }

  public static final class Organisations {
    public static final class Repos {
      public static GithubApiPagesLoader.Request<GithubRepo> pages(GithubServerPath server, String organisation) {
        return page -> new GithubApiRequest<>(server, "/orgs/" + organisation + "/repos?per_page=" + GithubApiPagesLoader.PAGE_SIZE +
                                                      "&page=" + page, JSON, body -> readList(body, GithubRepo[].class));
      }
    }
  }
}
