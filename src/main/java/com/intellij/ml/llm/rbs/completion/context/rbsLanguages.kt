package com.intellij.ml.llm.rbs.completion.context

import com.intellij.lang.Language
import com.intellij.ruby.rbs.common.RbsLanguage

/** The languages whose files the RBS context collectors draw on. */
internal val rbsLanguages: Set<Language> = setOf(RbsLanguage.getInstance())
