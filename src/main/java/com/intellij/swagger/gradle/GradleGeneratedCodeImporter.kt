/*
 * Lets generated sources be imported as a Gradle project: canImport accepts a root only if it
 * holds build.gradle or build.gradle.kts and the Gradle utility allows linking that path, and
 * importToProject then links and refreshes it.
 */
package com.intellij.swagger.gradle

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.codegen.autoImport.GeneratedCodeProcessor
import java.io.File
import org.jetbrains.plugins.gradle.service.project.open.GradleProjectImportUtil

class GradleGeneratedCodeImporter : GeneratedCodeProcessor {
    override val presentableName: String
        get() = "Gradle"

    override fun canImport(generatedSourcesRoot: VirtualFile, project: Project): Boolean =
        isGradleFilePresent(generatedSourcesRoot)
                && GradleProjectImportUtil.canLinkAndRefreshGradleProject(
            generatedSourcesRoot.path,
            project,
            false,
        )

    override fun importToProject(generatedSourcesRoot: VirtualFile, project: Project) {
        GradleProjectImportUtil.linkAndRefreshGradleProject(generatedSourcesRoot.path, project)
    }

    private fun isGradleFilePresent(generatedSourcesRoot: VirtualFile): Boolean {
        // Converts to java.io.File so the build files are looked up with plain disk checks.
        val ioFile = VfsUtilCore.virtualToIoFile(generatedSourcesRoot)
        // Only the root directory itself is searched, so a build file in a subfolder is not found.
        return File(ioFile, "build.gradle").exists() || File(ioFile, "build.gradle.kts").exists()
    }
}
