// Stand-in for GitHub (a server that can't be had): a small local HTTP server (the JDK's) that answers the GitHub
// REST API calls of the parts from a folder: <folder>/<owner>/<repo>/<tag>/<files>. The subfolders of an owner are its
// repositories (GET /orgs/{owner}/repos), those of a repository its tags (GET /repos/{owner}/{repo}/tags), and
// GET /repos/{owner}/{repo}/contents/{path}?ref={tag} gives a file's raw bytes. What the folder lacks is a 404.
// Starting it points the default GitHub server (github.default.server.url) at it; it listens on 127.0.0.1 only.
package host

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.jetbrains.plugins.github.api.GithubServerPath
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executors
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

class GitHubServer private constructor(private val folder: Path) {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** The requests answered so far: method, path and status. */
  val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

  val url: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.executor = Executors.newCachedThreadPool { Thread(it, "github-server").apply { isDaemon = true } }
    server.createContext("/") { exchange -> exchange.use { answer(it) } }
    // The server's dispatcher thread takes the daemon state of the thread that starts it: a daemon, so runs can end.
    Thread { server.start() }.apply { isDaemon = true }.also { it.start() }.join()
  }

  private fun answer(exchange: HttpExchange) {
    val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) }
    val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
      .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    val (status, body) = when {
      path.size == 3 && path[0] == "orgs" && path[2] == "repos" -> list(inside(path[1]), query) { mapOf("name" to it) }
      path.size == 4 && path[0] == "repos" && path[3] == "tags" -> list(inside(path[1], path[2]), query) { mapOf("name" to it) }
      // Always raw bytes: GitHub sends JSON with base64 content unless the raw media type is asked
      // for, and without ref takes the default branch.
      path.size > 4 && path[0] == "repos" && path[3] == "contents" && query["ref"] != null ->
        inside(path[1], path[2], query.getValue("ref"), *path.drop(4).toTypedArray())?.takeIf { it.isRegularFile() }
          ?.let { 200 to Files.readAllBytes(it) } ?: notFound()
      else -> notFound()
    }
    requests += "${exchange.requestMethod} ${exchange.requestURI} -> $status"
    exchange.sendResponseHeaders(status, body.size.toLong())
    exchange.responseBody.write(body)
  }

  /** The file or folder under the served folder, null when it is missing or the names lead out of it. */
  private fun inside(vararg names: String): Path? {
    val root = folder.toAbsolutePath().normalize()
    val path = names.fold(root) { path, name -> path.resolve(name) }.normalize()
    return path.takeIf { it.startsWith(root) && it != root && Files.exists(it) }
  }

  /** One page of the folder's subfolders, by name, as a JSON list. */
  private fun list(folder: Path?, query: Map<String, String>, item: (String) -> Any): Pair<Int, ByteArray> {
    if (folder == null || !folder.isDirectory()) return notFound()
    val perPage = query["per_page"]?.toIntOrNull() ?: 30
    val page = query["page"]?.toIntOrNull() ?: 1
    val names = folder.listDirectoryEntries().filter { it.isDirectory() }.map { it.name }.sorted()
    // Items hold only a name; GitHub also sends Link headers and caps per_page at 100.
    return 200 to Gson().toJson(names.drop((page - 1) * perPage).take(perPage).map(item)).toByteArray()
  }

  private fun notFound() = 404 to """{"message":"Not Found"}""".toByteArray()

  fun stop() = server.stop(0)

  companion object {
    @Volatile
    var current: GitHubServer? = null
      private set

    /** Starts a server on the folder (stopping the one before) and points the default GitHub server at it. */
    fun start(folder: Path): GitHubServer {
      current?.stop()
      return GitHubServer(folder).also {
        current = it
        System.setProperty(GithubServerPath.DEFAULT_SERVER_URL_PROPERTY, it.url)
      }
    }
  }
}
