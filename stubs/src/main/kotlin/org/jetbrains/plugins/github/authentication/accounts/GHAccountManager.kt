// Stand-in for the GitHub plug-in: the signed-in GitHub accounts and their tokens. Sign-in is not here: it holds the
// accounts it is given (none unless a caller adds one).
package org.jetbrains.plugins.github.authentication.accounts

import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.APP)
class GHAccountManager {
  private val tokens = ConcurrentHashMap<GithubAccount, String>()

  val accounts: Set<GithubAccount> get() = tokens.keys.toSet()

  fun updateAccount(account: GithubAccount, token: String) {
    tokens[account] = token
  }

  suspend fun findCredentials(account: GithubAccount): String? = tokens[account]
}
