/*
 * Project-level persisted cache that maps GitHub action names to their known versions. It also
 * maps action references either to a resolved file URL or to a recorded lookup failure. When
 * support is enabled and the project has a .github directory, startup launches collectors that
 * fill in versions from the local and remote providers. One read-write lock guards both maps, and
 * readers return copies.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.vcs.github.ultimate.features.cache.DEFAULT_ACTION_VERSION
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionReference
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion
import com.intellij.vcs.github.ultimate.features.cache.providers.FilesProvider
import com.intellij.vcs.github.ultimate.features.cache.providers.LocalFilesProvider
import com.intellij.vcs.github.ultimate.features.cache.providers.RemoteFilesProvider
import com.intellij.vcs.github.ultimate.features.ide.githubActionsSupportEnabled
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.locks.ReentrantReadWriteLock
import com.intellij.openapi.diagnostic.Logger

/**
 * Shared with ProviderVersionsCollector in this package.
 */
internal val LOG: Logger = logger<GitHubActionsCache>()

@Service(Service.Level.PROJECT)
@State(
  name = "GitHubActionsCache",
  storages = [Storage(value = StoragePathMacros.CACHE_FILE, roamingType = RoamingType.DEFAULT, exportable = true)]
)
internal class GitHubActionsCache(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
) : PersistentStateComponent<InternalCacheState> {

  // Guards both maps below; every method that touches the maps takes it for reading or for
  // writing.
  private val lock = ReentrantReadWriteLock()
  // Keeps versions per action in insertion order; deleteEntry removes an action key once its
  // version set is empty.
  private val actionsAndVersions: MutableMap<GitHubActionName, MutableSet<GitHubActionVersion>> = mutableMapOf()
  private val referencesAndFiles: MutableMap<GitHubActionReference, FileUrlOrExceptionMessage> = mutableMapOf()

  override fun initializeComponent() {
    if (!githubActionsSupportEnabled()) {
      return
    }

    logger<GitHubActionsCache>().debug("GitHub Actions cache is enabled, need to initialize catalog")
    // Runs off the calling thread; smartReadAction waits until indexing finishes, because
    // FilenameIndex needs current indexes.
    coroutineScope.launch {
      val processor = FirstDirectoryFinder()
      smartReadAction(project) {
        // Does a case-sensitive search of the project scope for entries named .github; the
        // processor stops at the first directory.
        FilenameIndex.processFilesByName(".github", true, GlobalSearchScope.projectScope(project), processor)
      }

      if (processor.isFound()) {
        logger<GitHubActionsCache>().debug("Found .github folder. Initializing GitHub Actions catalog")
        refreshCache()
      }
    }
  }

  override fun getState(): InternalCacheState = lock.read {
    // Copies the value sets and turns reference keys into their string value, so the persisted
    // snapshot is detached from the live maps.
    return InternalCacheState(actionsAndVersions.mapValues { it.value.toSet() }, referencesAndFiles.mapKeys { it.key.value }.toMap())
  }

  override fun loadState(state: InternalCacheState) {
    // A failure is logged rather than thrown, so bad stored state does not break component
    // loading.
    try {
      lock.write {
        actionsAndVersions.clear()
        actionsAndVersions.putAll(state.actionsAndVersions.mapValues { it.value.toMutableSet() }.toMutableMap())

        referencesAndFiles.clear()
        referencesAndFiles.putAll(state.referenceAndResult.mapKeys { GitHubActionReference(it.key) }.toMutableMap())
      }
    }
    catch (e: Exception) {
      LOG.warnWithDebug("Cannot load state", e)
    }
  }

  fun getAllActions(): Sequence<GitHubActionName> = lock.read {
    // Copies the keys under the lock so the lazy sequence is not backed by a map that other
    // threads may change.
    return actionsAndVersions.keys.toList().asSequence()
  }

  fun getVersions(actionName: GitHubActionName): Sequence<GitHubActionVersion> = lock.read {
    // An unknown action yields an empty sequence; the default version placeholder is never
    // returned.
    val validVersions = actionsAndVersions[actionName]?.filter { it.value != DEFAULT_ACTION_VERSION }?.toSet() ?: emptySet()
    return validVersions.asSequence()
  }

  fun addVersion(actionName: GitHubActionName, version: GitHubActionVersion): GitHubActionVersion = lock.write {
    // On first use, NewVersionSet creates an insertion-ordered set; adding the same version twice
    // leaves it in the set once.
    actionsAndVersions.computeIfAbsent(actionName, NewVersionSet).add(version)
    return version
  }

  fun deleteEntry(actionReference: GitHubActionReference?) {
    if (actionReference == null) return

    val (refName, version) = actionReference.split()

    lock.write {
      referencesAndFiles.remove(actionReference)
      actionsAndVersions[refName]?.remove(version)
      // Dropping an emptied set keeps getAllActions from listing actions that have no versions
      // left.
      if (actionsAndVersions[refName]?.isEmpty() == true) {
        actionsAndVersions.remove(refName)
      }
    }
  }

  internal fun reset() {
    lock.write {
      actionsAndVersions.clear()
      referencesAndFiles.clear()
    }
  }

  @Throws(GitHubActionFileNotFoundException::class)
  fun getActionFileUrl(actionReference: GitHubActionReference): String? {
    return lock.read {
      // Null means nothing is recorded for this reference; a recorded failure is rethrown as a new
      // exception carrying the stored message.
      when (val entry = referencesAndFiles[actionReference]) {
        null -> null
        else -> when (entry.type) {
          Type.FILE -> entry.fileUrl!!
          Type.EXCEPTION -> throw GitHubActionFileNotFoundException(entry.exception!!)
        }
      }
    }
  }

  fun registerActionFile(actionReference: GitHubActionReference, fileUrl: String): String = lock.write {
    // putIfAbsent keeps any earlier entry: if a failure was recorded first, getActionFileUrl still
    // throws after this call. The passed URL is returned either way.
    referencesAndFiles.putIfAbsent(actionReference, FileUrlOrExceptionMessage(Type.FILE, fileUrl))
    return fileUrl
  }

  fun registerActionFailureToFind(actionReference: GitHubActionReference, exception: GitHubActionFileNotFoundException): Unit = lock.write {
    // Unlike registerActionFile, this overwrites, so a failure replaces a previously stored URL.
    referencesAndFiles[actionReference] =
      FileUrlOrExceptionMessage(Type.EXCEPTION, exception = exception.localizedMessage ?: "Unknown error while trying to find action")
  }

  fun refreshCache() {
    // Each provider is collected in its own IO coroutine, and the providers run concurrently. This
    // method returns without waiting; results arrive through addVersion.
    val providers: List<FilesProvider> = listOf(project.service<LocalFilesProvider>(), project.service<RemoteFilesProvider>())

    LOG.debug("Refreshing catalog")
    providers.forEach { provider ->
      coroutineScope.launch(Dispatchers.IO, block = ProviderVersionsCollector(provider, this))
    }
  }
}
