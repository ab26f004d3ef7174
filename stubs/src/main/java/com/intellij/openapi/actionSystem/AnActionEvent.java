// Stand-in for the host platform: one invocation of an action, with its data context and presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

/**
 * Holds data context, presentation and place; createFromAnAction drops the input event, which the
 * platform keeps.
 */
public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private final String myPlace;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
  }

  public static AnActionEvent createFromAnAction(AnAction action, java.awt.event.InputEvent event, String place, DataContext dataContext) {
    return new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place);
  }

  public Project getProject() { return getData(CommonDataKeys.PROJECT); }

  public <T> T getData(DataKey<T> key) { return myDataContext.getData(key); }

  public DataContext getDataContext() { return myDataContext; }

  public Presentation getPresentation() { return myPresentation; }

  public String getPlace() { return myPlace; }
}
