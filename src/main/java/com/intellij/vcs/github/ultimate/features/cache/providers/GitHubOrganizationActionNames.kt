/*
 * The flow is cold: the repository listing is requested each time it is collected, with a request
 * executor built from the provider's auth token for the server. All pages of the organization's
 * repositories are loaded before any name is emitted. An IOException is logged at debug level and
 * yields an empty flow.
 */
package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.jetbrains.plugins.github.api.GithubApiRequests
import org.jetbrains.plugins.github.api.GithubServerPath
import org.jetbrains.plugins.github.api.util.GithubApiPagesLoader
import java.io.IOException

/**
 * The actions an organization publishes on the server: one `organization/repository` name for each of its
 * repositories. A server that cannot list them gives no names.
 */
internal class GitHubOrganizationActionNames(
  private val provider: GitHubRemoteFilesProviderImpl,
  private val server: GithubServerPath,
) : suspend (String) -> Flow<GitHubActionName> {
  override suspend fun invoke(organization: String): Flow<GitHubActionName> = flow {
    val repositories = try {
      val requestExecutor = provider.createGithubApiRequestExecutor(server, provider.obtainAuthToken(server))
      GithubApiPagesLoader.loadAll(requestExecutor, GithubApiRequests.Organisations.Repos.pages(server, organization))
    }
    catch (e: IOException) {
      Logger.getInstance(GitHubRemoteFilesProviderImpl::class.java).debug("Cannot list actions of '$organization' on ${server.toUrl()}", e)
      // Only IOException is caught here; other exceptions reach the collector.
      emptyList()
    }
    // For example, organization "acme" with repository "setup-tool" gives "acme/setup-tool".
    repositories.forEach { emit(GitHubActionName("$organization/${it.name}")) }
  }
}
