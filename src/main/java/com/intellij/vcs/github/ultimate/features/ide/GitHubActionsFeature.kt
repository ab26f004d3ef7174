package com.intellij.vcs.github.ultimate.features.ide

import com.intellij.openapi.util.registry.Registry

/**
 * Whether GitHub Actions support (the actions catalog and its cache) is on: the registry key
 * `github.actions.support.enabled`, on by default.
 */
fun githubActionsSupportEnabled(): Boolean = Registry.`is`("github.actions.support.enabled", true)
