/*
 * Fills a FindPageFragment's two view model fields from their providers. injectMembers reads each
 * provider once per call, task view model first, then account view model, and hands each value to
 * a static setter. The setter writes straight into the fragment's field, so those fields must stay
 * visible within this package.
 */
package com.altavan.community.ui.findpage;

import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.mall.viewmodel.UserTaskViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class FindPageFragment_MembersInjector implements MembersInjector<FindPageFragment> {
  public Provider<UserTaskViewModel> taskViewModelProvider;

  public Provider<UserAccountViewModel> accountViewModelProvider;

  @Override
  public void injectMembers(FindPageFragment instance) {
    injectUserTaskViewModel(instance, taskViewModelProvider.get());
    injectUserAccountViewModel(instance, accountViewModelProvider.get());
  }

  public static void injectUserTaskViewModel(FindPageFragment instance,
      UserTaskViewModel taskViewModel) {
    instance.taskViewModel = taskViewModel;
  }

  public static void injectUserAccountViewModel(FindPageFragment instance,
      UserAccountViewModel userAccountViewModel) {
    instance.userAccountViewModel = userAccountViewModel;
  }
}
