// Stand-in for the host platform: a handler the built-in web server asks first for a request of a project's file
// (registered as webServerFileHandler); true when it answers the request itself.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;

public abstract class WebServerFileHandler {
  public abstract boolean process(PathInfo pathInfo, CharSequence canonicalPath, Project project, FullHttpRequest request, Channel channel,
                                  String projectNameIfNotCustomHost, HttpHeaders extraHeaders);
}
