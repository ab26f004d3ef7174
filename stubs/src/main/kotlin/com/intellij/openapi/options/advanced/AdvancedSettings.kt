// Stand-in for the host platform: the advanced settings, with their defaults, typed.
package com.intellij.openapi.options.advanced

import com.intellij.openapi.components.Service

enum class AdvancedSettingType { Int, Bool }

@Service
class AdvancedSettings {
  /**
   * Only this one setting has a default; any other exists only once set.
   */
  private val values = HashMap<String, Any>(mapOf("ide.usages.page.size" to 100))

  @Synchronized
  fun setSetting(id: String, value: Any, expectType: AdvancedSettingType) {
    check(expectType == AdvancedSettingType.Int && value is Int || expectType == AdvancedSettingType.Bool && value is Boolean) { "$value is no $expectType" }
    values[id] = value
  }

  @Synchronized
  fun getInt(id: String): Int = values[id] as? Int ?: error("No integer setting $id")
}
