package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileOption
import com.intellij.psi.util.PsiTreeUtil
import java.nio.file.Files
import java.nio.file.Path

/**
 * The build context folder of a Dockerfile: going up from the Dockerfile's folder to the project's, the first folder
 * in which every local source of the file's ADD and COPY instructions exists (sources with variables, wildcards or
 * quotes, URLs and copies from other stages are not checked). Null where no folder has them all.
 */
fun detectContextFolderForDockerfile(file: DockerPsiFile): String? {
  val dockerfile = file.virtualFile?.toNioPath() ?: return null
  val projectFolder = Path.of(file.project.basePath)
  // The last fileOrUrl of a command is its destination, so dropLast(1) keeps only the sources.
  // Commands with --from copy from another stage and are skipped.
  val sources = PsiTreeUtil.findChildrenOfType(file, DockerFileAddOrCopyCommand::class.java)
    .filter { command -> command.children.none { it is DockerFileOption && it.name == "--from" } }
    .flatMap { it.fileOrUrlList.dropLast(1) }
    .map { it.text }
    .filter { source -> "://" !in source && source.none { it in "$*?[\"'" } }
  // For /p/a/Dockerfile in project /p, this tries /p/a and then /p. With no sources to check, the
  // Dockerfile's own folder is returned.
  return generateSequence(dockerfile.parent) { it.parent }
    .takeWhile { it.startsWith(projectFolder) }
    .firstOrNull { folder -> sources.all { Files.exists(folder.resolve(it)) } }
    ?.toString()
}
