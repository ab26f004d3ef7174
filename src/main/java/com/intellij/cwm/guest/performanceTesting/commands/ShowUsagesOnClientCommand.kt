package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for this file, named after ShowUsagesOnClientCommand.
 */
private val log = Logger.getInstance(ShowUsagesOnClientCommand::class.java)
