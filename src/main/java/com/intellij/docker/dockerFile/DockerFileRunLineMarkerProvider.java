/*
 * Puts a run gutter marker on the FROM keyword of a Dockerfile's first FROM command and builds the
 * actions offered from it. getInfo narrows every element down to that one keyword, then hands
 * createInfo a lambda that maps the Dockerfile to the action list from computeActions. That list
 * holds actions for run configurations already bound to this file, followed by actions for Docker
 * servers that have none yet. The nested action classes either rerun a stored configuration as
 * build-only or fire a temporary configuration, and customizeFileBasedConfiguration fills in a
 * context folder detected from the Dockerfile.
 */
package com.intellij.docker.dockerFile;

import com.intellij.docker.ConfigureNewRunConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.DockerRunConfigurationCreator;
import com.intellij.docker.DockerRunLineMarkerProviderBase;
import com.intellij.docker.EditExistingRunConfig;
import com.intellij.docker.FireAsTemporaryRunConfigAction;
import com.intellij.docker.RunConfigActionBase;
import com.intellij.docker.RunExistingRunConfig;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.utils.DockerUtils;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerFileRunLineMarkerProvider extends DockerRunLineMarkerProviderBase implements DumbAware {

  /**
   * Returns null for every element except the FROM token of a Dockerfile's first FROM command, so
   * a multi-stage file gets a single marker. For example, with "FROM a AS b" followed by "FROM b",
   * only the first line is marked.
   */
  @Override
  public @Nullable RunLineMarkerContributor.Info getInfo(@NotNull PsiElement psi) {
    ASTNode node = psi.getNode();
    if (node == null) return null;
    if (node.getElementType() != DockerTokenTypes.FROM) return null;
    if (!(psi.getContainingFile() instanceof DockerPsiFile)) return null;
    // The FROM token is a leaf, so its enclosing command is what has the sibling commands to
    // compare against.
    DockerPsiCommand command = PsiTreeUtil.getParentOfType(psi, DockerPsiCommand.class);
    if (command == null) return null;
    if (findPreviousFromCommand(command) != null) return null;
    return createInfo(psi,
                      AllIcons.RunConfigurations.TestState.Run_run,
                      (event, action) -> getGenericTooltip(),
                      dockerFile -> computeActions(new DockerRunConfigurationCreator(psi.getProject()), dockerFile));
  }

  /**
   * Walks back only through the command's preceding siblings, not into their children, and returns
   * the nearest earlier FROM command, or null when this one comes first.
   */
  private static @Nullable DockerFileFromCommand findPreviousFromCommand(@NotNull DockerPsiCommand command) {
    for (PsiElement cur = command.getPrevSibling(); cur != null; cur = cur.getPrevSibling()) {
      if (cur instanceof DockerFileFromCommand) {
        return (DockerFileFromCommand)cur;
      }
    }
    return null;
  }

  /**
   * Actions for existing configurations come first, each as Run, Build and Edit followed by a
   * separator, and server actions come after. Those are merged by combineActions.
   */
  private static AnAction[] computeActions(@NotNull DockerRunConfigurationCreator helper, @NotNull VirtualFile sourceFile) {
    DockerFileDeploymentSourceType dockerType = DockerFileDeploymentSourceType.getInstance();
    List<DockerRunConfig.Wrapper> foundConfigs = DockerRunConfig.Wrapper.dockerConfigs(helper.getProject(), sourceFile, dockerType);

    final LinkedList<AnAction> knownsGroup = new LinkedList<>();
    for (DockerRunConfig.Wrapper nextFound : foundConfigs) {
      knownsGroup.add(new RunExistingRunConfig(helper, nextFound));
      knownsGroup.add(new BuildExistingRunConfig(helper, nextFound));
      knownsGroup.add(new EditExistingRunConfig(helper, nextFound));
      knownsGroup.add(new Separator());
    }

    List<RemoteServer<DockerCloudConfiguration>> allServers = listAllDockerAccounts(helper.getProject());
    final LinkedList<AnAction> unknownsGroup = new LinkedList<>();
    // With no Docker accounts at all, the only new action is one that configures a run
    // configuration with no server preselected.
    if (allServers.isEmpty()) {
      final ConfigureNewRunConfig theOnlyAction =
        new ConfigureNewRunConfig(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), null);
      theOnlyAction.getTemplatePresentation().setIcon(DockerIcons.Docker);
      unknownsGroup.add(theOnlyAction);
    }
    else {
      // All docker accounts where there is no configured run config
      List<RemoteServer<DockerCloudConfiguration>> remainingServers = DockerUtils.allServersExceptKnowns(foundConfigs, helper.getProject());
      // getOnlyItem yields the element only when the list has exactly one, and null otherwise.
      // With several remaining servers, the next branch groups them into popups instead.
      final RemoteServer<DockerCloudConfiguration> theOnlyServer = ContainerUtil.getOnlyItem(remainingServers);
      if (theOnlyServer != null) {
        unknownsGroup.add(new RunTemporaryRunConfigAction(helper, sourceFile, theOnlyServer));
        unknownsGroup.add(new BuildTemporaryRunConfigAction(helper, sourceFile, theOnlyServer));
      }
      else if (!remainingServers.isEmpty()) {
        // One Run popup and one Build popup, each with an entry per server that has no
        // configuration for this file yet.
        final DefaultActionGroup runGroup =
          DefaultActionGroup.createPopupGroup(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.action.group.run"));
        runGroup.getTemplatePresentation().setIcon(DockerIcons.Docker);
        final DefaultActionGroup buildGroup =
          DefaultActionGroup.createPopupGroup(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.action.group.build"));
        for (RemoteServer<DockerCloudConfiguration> nextDocker : remainingServers) {
          runGroup.add(new RunTemporaryRunConfigAction(helper, sourceFile, nextDocker));
          buildGroup.add(new BuildTemporaryRunConfigAction(helper, sourceFile, nextDocker));
        }
        unknownsGroup.add(runGroup);
        unknownsGroup.add(buildGroup);
      }

      //noinspection DataFlowIssue
      final RemoteServer<DockerCloudConfiguration> firstServer = (theOnlyServer != null) ? theOnlyServer
                                                                                         : remainingServers.isEmpty()
                                                                                           ? null
                                                                                           : remainingServers.get(0);
      if (firstServer != null) {
        unknownsGroup.add(new ConfigureNewRunConfig(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), firstServer));
      }
    }

    return combineActions(knownsGroup, unknownsGroup);
  }

  /**
   * Leaves the configuration unchanged when the file does not resolve to a parsed Dockerfile or no
   * context folder is detected.
   */
  private static void customizeFileBasedConfiguration(@NotNull Project project,
                                                      @NotNull VirtualFile dockerFile,
                                                      @NotNull DockerDeploymentConfiguration configuration) {
    PsiFile file = PsiManager.getInstance(project).findFile(dockerFile);

    if (file instanceof  DockerPsiFile) {
      final String autoDetectedContextPath = DockerFileContextFolderDetectorKt.detectContextFolderForDockerfile((DockerPsiFile)file);

      if (autoDetectedContextPath != null) {
        configuration.setContextFolderPath(autoDetectedContextPath);
      }
    }
  }

  /**
   * Runs an already stored configuration as a build-only pass, labelled with that configuration's
   * name.
   */
  private static final class BuildExistingRunConfig extends RunConfigActionBase {
    private @NotNull
    final DockerRunConfig.Wrapper myWrapper;

    BuildExistingRunConfig(@NotNull DockerRunConfigurationCreator helper, @NotNull DockerRunConfig.Wrapper wrapper) {
      super(helper);
      myWrapper = wrapper;
      getTemplatePresentation()
        .setText(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.BuildExistingRunConfig.text", myWrapper.getRunConfigName()));
    }

    @Override
    public void execute() {
      // Build-only is set on the stored configuration for this run only; its own flag is put back
      // afterwards, so later runs of it still start the container.
      final boolean[] wasBuildOnly = new boolean[1];
      // A one-element array lets the lambda hand the previous flag out, since a lambda cannot
      // assign a local variable.
      myWrapper.applyToConfig((@NotNull DockerDeploymentConfiguration deploymentConfig) -> {
        wasBuildOnly[0] = deploymentConfig.isBuildOnly();
        deploymentConfig.setBuildOnly(true);
      });
      try {
        getHelper().executeConfiguration(myWrapper.getSettings());
      }
      finally {
        // Running this in finally restores the flag even when executeConfiguration throws.
        myWrapper.applyToConfig((@NotNull DockerDeploymentConfiguration deploymentConfig) -> deploymentConfig.setBuildOnly(wasBuildOnly[0]));
      }
    }
  }

  /**
   * Fires a temporary configuration for one server and keeps the presentation text set by the
   * superclass.
   */
  private static class RunTemporaryRunConfigAction extends FireAsTemporaryRunConfigAction {
    RunTemporaryRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                @NotNull VirtualFile sourceFile,
                                @NotNull RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), docker);
    }

    @Override
    protected void customize(DockerRunConfig.Wrapper wrapper) {
      // The base customization is applied before the detected context folder, so the folder set
      // here is the one kept.
      super.customize(wrapper);
      // Customization is skipped entirely when no wrapper is supplied.
      if (wrapper != null) {
        wrapper.applyToConfig(e -> customizeFileBasedConfiguration(getProject(), getSourceFile(), e));
      }
    }
  }

  /**
   * Fires a temporary build-only configuration for one server, labelled with the server's name.
   */
  private static class BuildTemporaryRunConfigAction extends FireAsTemporaryRunConfigAction {
    BuildTemporaryRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                  @NotNull VirtualFile sourceFile,
                                  @NotNull RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), docker);
      getTemplatePresentation()
        .setText(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.BuildAsTemporaryRunConfig.text", docker.getName()));
    }

    @Override
    protected void customize(DockerRunConfig.Wrapper wrapper) {
      // Unlike the run variant, this does not call super.customize, and it applies only the
      // build-only flag and the detected context folder.
      if (wrapper != null) {
        wrapper.applyToConfig((@NotNull DockerDeploymentConfiguration deploymentConfig) -> {
          deploymentConfig.setBuildOnly(true);
          customizeFileBasedConfiguration(getProject(), getSourceFile(), deploymentConfig);
        });
      }
    }
  }
}
