/*
 * Maps script command names, each starting with %, to factories that build the playback command
 * for one script line. It mixes client-specific commands with shared performance-plugin commands.
 * The map is exposed through the CommandProvider extension point, and ClientPlaybackRunner
 * collects its keys to decide which script lines run on the client instead of being forwarded to
 * the backend driver. A key is matched exactly against the text before the first space of a script
 * line.
 */
package com.intellij.cwm.guest.performanceTesting

import com.intellij.cwm.guest.performanceTesting.commands.AwaitSpeculativeRequestsCommand
import com.intellij.cwm.guest.performanceTesting.commands.CompletionOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.OpenFileOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.ShowAltEnterOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.ShowUsagesOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.StartProfileOnHostAndClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.StopProfileOnHostAndClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.TransportDelayCommand
import com.intellij.cwm.guest.performanceTesting.commands.WaitForFinishedCodeAnalysisOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.WaitForReOpenedFileOnClientCommand
import com.intellij.cwm.guest.performanceTesting.commands.WaitForVfsRefreshSelectedEditorOnClientCommand
import com.jetbrains.performancePlugin.CommandProvider
import com.jetbrains.performancePlugin.CreateCommand
import com.jetbrains.performancePlugin.commands.CleanCaches
import com.jetbrains.performancePlugin.commands.CloseAllTabsCommand
import com.jetbrains.performancePlugin.commands.CodeAnalysisCommand
import com.jetbrains.performancePlugin.commands.DelayTypeCommand
import com.jetbrains.performancePlugin.commands.DoLocalInspection
import com.jetbrains.performancePlugin.commands.ExecuteEditorActionCommand
import com.jetbrains.performancePlugin.commands.ExpandEditorMenuCommand
import com.jetbrains.performancePlugin.commands.ExpandMainMenuCommand
import com.jetbrains.performancePlugin.commands.ExpandProjectViewCommand
import com.jetbrains.performancePlugin.commands.FindInFilesCommand
import com.jetbrains.performancePlugin.commands.FindUsagesInToolWindowCommand
import com.jetbrains.performancePlugin.commands.GoToCommand
import com.jetbrains.performancePlugin.commands.IdeEditorKeyCommand
import com.jetbrains.performancePlugin.commands.OpenProjectViewCommand
import com.jetbrains.performancePlugin.commands.ReplaceTextCommand
import com.jetbrains.performancePlugin.commands.ScrollEditorCommand
import com.jetbrains.performancePlugin.commands.SearchEverywhereCommand
import com.jetbrains.performancePlugin.commands.SelectCommand
import com.jetbrains.performancePlugin.commands.TakeScreenshotCommand
import com.jetbrains.performancePlugin.commands.WaitForFinishedCodeAnalysis
import com.jetbrains.performancePlugin.commands.WaitForProjectViewCommand

/**
 * Because this provider is not a BaseCommandProvider, ClientPlaybackRunner counts every key here
 * as a client command. Adding a name therefore routes matching script lines to the local runner
 * instead of the backend.
 */
internal class ClientCommandProvider : CommandProvider {
  /**
   * Each value is a constructor reference used as a CreateCommand factory, taking the line's text
   * and line number as AwaitSpeculativeRequestsCommand shows. For a repeated key, mutableMapOf
   * keeps the last pair. %expandProjectView appears twice with the same class.
   * %waitForFinishedCodeAnalysis resolves to WaitForFinishedCodeAnalysisOnClientCommand, not the
   * plugin's WaitForFinishedCodeAnalysis.
   */
  override fun getCommands(): Map<String, CreateCommand> = mutableMapOf<String, CreateCommand>(
    "%awaitSpeculativeRequests" to ::AwaitSpeculativeRequestsCommand,
    "%closeAllTabs" to ::CloseAllTabsCommand,
    "%doComplete" to ::CompletionOnClientCommand,
    "%delayType" to ::DelayTypeCommand,
    "%findUsages" to ::ShowUsagesOnClientCommand,
    "%findUsagesInToolWindow" to ::FindUsagesInToolWindowCommand,
    "%goto" to ::GoToCommand,
    "%pressKey" to ::IdeEditorKeyCommand,
    "%openFile" to ::OpenFileOnClientCommand,
    "%searchEverywhere" to ::SearchEverywhereCommand,
    "%startProfile" to ::StartProfileOnHostAndClientCommand,
    "%stopProfile" to ::StopProfileOnHostAndClientCommand,
    "%takeScreenshot" to ::TakeScreenshotCommand,
    "%transportDelay" to ::TransportDelayCommand,
    "%codeAnalysis" to ::CodeAnalysisCommand,
    "%expandProjectView" to ::ExpandProjectViewCommand,
    "%waitForProjectView" to ::WaitForProjectViewCommand,
    "%openProjectView" to ::OpenProjectViewCommand,
    "%doLocalInspection" to ::DoLocalInspection,
    "%cleanCaches" to ::CleanCaches,
    "%scrollEditor" to ::ScrollEditorCommand,
    "%expandProjectView" to ::ExpandProjectViewCommand,
    "%expandEditorMenu" to ::ExpandEditorMenuCommand,
    "%expandMainMenu" to ::ExpandMainMenuCommand,
    "%selectText" to ::SelectCommand,
    "%waitForFinishedCodeAnalysis" to ::WaitForFinishedCodeAnalysis,
    "%executeEditorAction" to ::ExecuteEditorActionCommand,
    "%findInFiles" to ::FindInFilesCommand,
    "%waitForReOpenedFile" to ::WaitForReOpenedFileOnClientCommand,
    "%replaceText" to ::ReplaceTextCommand,
    "%altEnter" to ::ShowAltEnterOnClientCommand,
    "%waitForFinishedCodeAnalysis" to ::WaitForFinishedCodeAnalysisOnClientCommand,
    "%waitForVfsRefreshSelectedEditor" to ::WaitForVfsRefreshSelectedEditorOnClientCommand
  )
}
