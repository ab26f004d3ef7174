package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion
import com.intellij.vcs.github.ultimate.features.cache.GitHubRetriableInternalException
import com.intellij.vcs.github.ultimate.features.cache.isFileReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapMerge
import org.jetbrains.plugins.github.api.GithubApiRequestExecutor
import org.jetbrains.plugins.github.api.GithubApiRequests
import org.jetbrains.plugins.github.api.GithubServerPath
import org.jetbrains.plugins.github.api.util.GithubApiPagesLoader
import org.jetbrains.plugins.github.authentication.GHAccountsUtil
import org.jetbrains.plugins.github.authentication.accounts.GHAccountManager
import java.io.IOException
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.PathUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import org.apache.http.HttpStatus
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException
import java.util.concurrent.CancellationException

/**
 * Implementation of the [RemoteFilesProvider] interface that provides methods for fetching information about GitHub actions
 *
 * This implementation retrieves actions and workflows using GitHub API with appropriate authentication.
 * It supports multiple GitHub servers and organizations for fetching actions, starting with the default
 * GitHub server and the official 'actions' organization.
 *
 * The class uses Kotlin Coroutines and Flow to handle asynchronous data retrieval and
 * transformation.
 *
 * @property project Current project instance.
 * @property coroutineScope Scope for managing coroutines lifecycle.
 */
class GitHubRemoteFilesProviderImpl(
  val project: Project,
  private val coroutineScope: CoroutineScope,
) : RemoteFilesProvider {

  private val actionsServerList: Set<GithubServerPath> =
    setOf(GithubServerPath.DEFAULT_SERVER,)

  private fun getServersList(): Set<GithubServerPath> {
    // Each server appears once: the default server first, then each configured account's server,
    // so the public actions are found whatever accounts are configured.
    val servers = actionsServerList.toMutableSet()
    servers.addAll(GHAccountsUtil.getAccounts().map { it.server })
    return servers
  }


  private val actionsOrganizations = setOf(
    "actions",
  )

  @OptIn(ExperimentalCoroutinesApi::class)
  override fun fetchFileNames(): Flow<GitHubActionName> {
    // Every server and organization pair is fetched concurrently, so names from different sources
    // may arrive interleaved.
    return getServersList()
      .asFlow()
      .flatMapMerge { serverUrl ->
        actionsOrganizations
          .asFlow()
          .flatMapMerge(transform = GitHubOrganizationActionNames(this@GitHubRemoteFilesProviderImpl, serverUrl))
      }
  }

  @ExperimentalCoroutinesApi
  override fun fetchFileVersions(actionFullName: GitHubActionName): Flow<GitHubActionVersion> {
    val parts = actionFullName.value.split("/")
    return callbackFlow {
      getServersList().forEach { server ->
        try {
          val token = obtainAuthToken(server)
          val requestExecutor = createGithubApiRequestExecutor(server, token)
          // The first two segments are owner and repo, also for deeper paths such as
          // "owner/repo/sub"; a name with no slash uses the same value for both.
          val pagesRequest = GithubApiRequests.Repos.Tags.pages(server, parts.first(), parts.getOrElse(1) { parts.first() })
          val tags = GithubApiPagesLoader.loadAll(requestExecutor, pagesRequest)
          tags.forEach { tag ->
            send(GitHubActionVersion(tag.name))
          }
        }
        catch (e: IOException) {
          Logger.getInstance(GitHubRemoteFilesProviderImpl::class.java).debug(
            "Error processing versions for action: ${actionFullName.value}",
            e,
          )
        }
      }
      // The flow ends once every server's tags are sent.
      close()
      awaitClose {  }
    }
  }

  override suspend fun resolveActionFile(actionName: GitHubActionName, actionVersion: String, timeout: Long): VirtualFile? {
    val actionNameParts = actionName.value.split("/")
    if (actionNameParts.size < 2) {
      throw GitHubActionFileNotFoundException("Invalid action path: $actionNameParts", null)
    }

    val owner = actionNameParts[0]
    val repo = actionNameParts[1]
    // For "owner/repo/a/b" the path is "a/b". With only two parts it is empty.
    val path = if (actionNameParts.size > 2) actionNameParts.subList(2, actionNameParts.size).joinToString("/") else ""

    val exceptions = mutableMapOf<String, Exception>()
    // attempt to fetch the gh action from the list of supported servers
    getServersList().forEach { server ->
      try {
        val token = obtainAuthToken(server)
        val requestExecutor = createGithubApiRequestExecutor(server, token)
        // The first server that fetches without throwing ends the loop. A null result from that
        // server is returned as is, and the remaining servers are not tried.
        return if (isFileReference(actionName.value)) {
          fetchRemoteWorkflowFile(server, owner, repo, path, actionName, actionVersion, timeout, requestExecutor)
        }
        else {
          fetchRemoteActionFile(server, owner, repo, path, actionName, actionVersion, timeout, requestExecutor)
        }
      }
      catch (e: TimeoutCancellationException) {
        throw GitHubRetriableInternalException(
          "Timeout while fetching file for '${actionName.value}@$actionVersion' using URL: ${server.toUrl()}",
          e,
        )
      }
      catch (e: CancellationException) {
        // let the coroutine handle cancellation
        throw e
      }
      catch (e: Exception) {
        Logger.getInstance(GitHubRemoteFilesProviderImpl::class.java).debug(
          "Cannot fetch file for '${actionName.value}@$actionVersion' using URL: ${server.toUrl()}.",
          e,
        )
        // The key pairs server URL with action and version, so each failing server keeps its own
        // entry and a repeated key only overwrites the same server's error.
        exceptions["${server.toUrl()}/${actionName.value}@$actionVersion"] = e
      }
    }

    // An empty map means the server list was empty. Every loop pass either returns or records an
    // exception, and getServersList always holds the default server, so this should not be
    // reached.
    if (exceptions.isEmpty()) {
      throw IllegalStateException("Cannot fetch file for '${actionName.value}@$actionVersion' from all GitHub URLs. No exceptions were recorded.")
    }
    throw GitHubActionFileNotFoundException(
      exceptions.entries.joinToString("\n") {
        "${it.key}: ${it.value.message}"
      },
      exceptions.values.firstOrNull(),
    )
  }

  private suspend fun fetchRemoteActionFile(
    server: GithubServerPath,
    owner: String,
    repo: String,
    path: String,
    actionName: GitHubActionName,
    actionVersion: String,
    timeout: Long,
    requestExecutor: GithubApiRequestExecutor,
  ): VirtualFile? {
    // An action's metadata file is action.yml, or action.yaml in some repositories
    val folder = if (path.isEmpty()) "" else "$path/"
    var notFound: GithubStatusCodeException? = null
    for (fileName in listOf("action.yml", "action.yaml")) {
      try {
        return fetchRemoteFile(server, owner, repo, folder + fileName, actionVersion, timeout, requestExecutor)
      }
      catch (e: GithubStatusCodeException) {
        if (e.statusCode != HttpStatus.SC_NOT_FOUND) throw e
        notFound = e
      }
    }
    throw GitHubActionFileNotFoundException("No action.yml or action.yaml in '${actionName.value}@$actionVersion'", notFound)
  }

  private suspend fun fetchRemoteWorkflowFile(
    server: GithubServerPath,
    owner: String,
    repo: String,
    path: String,
    actionName: GitHubActionName,
    actionVersion: String,
    timeout: Long,
    requestExecutor: GithubApiRequestExecutor,
  ): VirtualFile? {
    Logger.getInstance(GitHubRemoteFilesProviderImpl::class.java).debug("Fetching workflow file ${actionName.value}@$actionVersion")
    return fetchRemoteFile(server, owner, repo, path, actionVersion, timeout, requestExecutor)
  }

  private suspend fun fetchRemoteFile(
    server: GithubServerPath,
    owner: String,
    repo: String,
    path: String,
    ref: String,
    timeout: Long,
    requestExecutor: GithubApiRequestExecutor,
  ): VirtualFile = withTimeout(timeout) {
    runInterruptible(Dispatchers.IO) {
      val content = requestExecutor.execute(GithubApiRequests.Repos.Content.raw(server, owner, repo, path, ref))
      LightVirtualFile(PathUtil.getFileName(path), String(content, Charsets.UTF_8))
    }
  }

  internal fun createGithubApiRequestExecutor(
    server: GithubServerPath,
    token: String?,
  ): GithubApiRequestExecutor {
    val requestExecutorFactory = GithubApiRequestExecutor.Factory.getInstance()
    return when (token) {
      null -> requestExecutorFactory.create()
      else -> requestExecutorFactory.create(server, token)
    }
  }

  internal suspend fun obtainAuthToken(server: GithubServerPath): String? {
    val application = ApplicationManager.getApplication()
    val accountManager = application.getService(GHAccountManager::class.java)
      ?: throw RuntimeException(
        "Cannot find service ${GHAccountManager::class.java.name} " +
          "(classloader=${GHAccountManager::class.java.classLoader}, client=${ClientId.currentOrNull})"
      )

    Logger.getInstance(GitHubRemoteFilesProviderImpl::class.java).debug("Fetching token for server: $server")
    // The first account registered for this server supplies the token. With no such account the
    // result is null, and createGithubApiRequestExecutor then builds an executor without server
    // and token.
    return GHAccountsUtil.getAccounts()
      .firstOrNull {
        it.server == server
      }
      ?.let {
        accountManager.findCredentials(it)
      }
  }
}
