/*
 * An in-memory file system under its own protocol that finds files only among the VmScriptFile
 * instances registered in createdVmFiles. getVmFile looks for a file first in the script's user
 * data, then by path from the script URL, where it rebinds the file to the new script. Only when
 * both lookups fail does it create and register a new file.
 */
@file:JvmName("VmScriptFileSystemKt")

package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.ex.dummy.DummyFileSystem
import com.intellij.util.Url
import com.intellij.util.containers.CollectionFactory
import org.jetbrains.debugger.Script

class VmScriptFileSystem : DummyFileSystem() {
  override fun getProtocol(): String = PROTOCOL

  override fun findFileByPath(path: String): VirtualFile? = createdVmFiles[path]

  companion object {
    val instance: VmScriptFileSystem
      get() = VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as VmScriptFileSystem

    private const val PROTOCOL = "vmscript"
  }
}

val VM_SCRIPT_FILE_KEY = Key.create<VmScriptFile>("js.debugger.vm.script.file")

/**
 * Values are held weakly, so a path stops resolving once no one else keeps its file.
 */
internal val createdVmFiles = CollectionFactory.createConcurrentWeakValueMap<String, VmScriptFile>()

/**
 * Parameters are trimmed, so two URLs differing only in their parameters map to one path and share
 * one file.
 */
fun toVirtualFilePath(url: Url): String = url.trimParameters().toDecodedForm()

fun getVmFile(script: Script): VmScriptFile {
  script.getUserData(VM_SCRIPT_FILE_KEY)?.let {
    return it
  }

  val filePath = toVirtualFilePath(script.url)
  var vmScriptFile = createdVmFiles[filePath]
  if (vmScriptFile != null) {
    // If the script differs, the setter clears the text and downloads the new source.
    vmScriptFile.script = script
    return vmScriptFile
  }

  vmScriptFile = VmScriptFile(script)
  script.putUserDataIfAbsent(VM_SCRIPT_FILE_KEY, vmScriptFile)

  createdVmFiles.put(filePath, vmScriptFile)
  return vmScriptFile
}
