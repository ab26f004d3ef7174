// Stand-in for the GitHub plug-in: the signed-in GitHub accounts.
package org.jetbrains.plugins.github.authentication

import com.intellij.openapi.components.service
import org.jetbrains.plugins.github.authentication.accounts.GHAccountManager
import org.jetbrains.plugins.github.authentication.accounts.GithubAccount

object GHAccountsUtil {
  fun getAccounts(): Set<GithubAccount> = service<GHAccountManager>().accounts
}
