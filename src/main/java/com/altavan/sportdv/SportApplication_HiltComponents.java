/*
 * Declares the Hilt dependency-injection component tree for SportApplication: one singleton root
 * and scoped subcomponents for services, retained activity state, view models, activities,
 * fragments and views. A component can inject an Android type by implementing that type's
 * _GeneratedInjector interface. It hands out builders for its child components through the Hilt
 * entry-point interfaces it implements. Control runs from SingletonC, which hands out ServiceC and
 * ActivityRetainedC builders, through ActivityRetainedC to ActivityC, then to FragmentC and ViewC,
 * and from FragmentC to ViewWithFragmentC. A child is built from its parent's instance so that it
 * can reach the parent's scoped objects.
 */
package com.altavan.sportdv;

import com.altavan.community.ui.coupon.CouponFragment_GeneratedInjector;
import com.altavan.community.ui.coupon.CouponHomeActivity_GeneratedInjector;
import com.altavan.community.ui.create.DynamicCreateActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.CommetDetailsActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.DynamicDetailsActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.DynamicPhotoDetailsAcivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.DynamicSchemesActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.DynamicVideoDetailsActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.SelectTalkListActivity_GeneratedInjector;
import com.altavan.community.ui.dynamics.TalkDynamicListActivity_GeneratedInjector;
import com.altavan.community.ui.findpage.DynamicListFragment_GeneratedInjector;
import com.altavan.community.ui.findpage.FindPageFragment_GeneratedInjector;
import com.altavan.community.ui.friend.ContactFragment_GeneratedInjector;
import com.altavan.community.ui.friend.FriendHomeActivity_GeneratedInjector;
import com.altavan.community.ui.grade.GradeActivity_GeneratedInjector;
import com.altavan.community.ui.notice.AuditNoticeListActivity_GeneratedInjector;
import com.altavan.community.ui.notice.DynamicNoticeFragment_GeneratedInjector;
import com.altavan.community.ui.notice.NoticeHomeActivity_GeneratedInjector;
import com.altavan.community.ui.notice.SystemNoticeFragment_GeneratedInjector;
import com.altavan.community.ui.personal.PersonalDynammicsActivity_GeneratedInjector;
import com.altavan.community.ui.personal.PersonalInfoActivity_GeneratedInjector;
import com.altavan.community.ui.personal.ReportActivity_GeneratedInjector;
import com.altavan.community.ui.personal.fans.FansOrFollowListActivity_GeneratedInjector;
import com.altavan.community.upload.UploadService_GeneratedInjector;
import com.altavan.mall.ui.AllRewardActivity_GeneratedInjector;
import com.altavan.mall.ui.CoinDetailedHomeActivity_GeneratedInjector;
import com.altavan.mall.ui.GoodsDetailActivity_GeneratedInjector;
import com.altavan.mall.ui.InputAddressActivity_GeneratedInjector;
import com.altavan.mall.ui.OrderDetailActivity_GeneratedInjector;
import com.altavan.mall.ui.OrderListActivity_GeneratedInjector;
import com.altavan.mall.ui.PaySuccessActivity_GeneratedInjector;
import com.altavan.mall.ui.PrePaymentDetailActivity_GeneratedInjector;
import com.altavan.mall.ui.RewardDetailActivity_GeneratedInjector;
import com.altavan.mall.ui.ScanGoodsListActivity_GeneratedInjector;
import com.altavan.mall.ui.SignInActivity_GeneratedInjector;
import com.altavan.mall.ui.dialogFragment.SurprisedTaskDialogFragment_GeneratedInjector;
import com.altavan.mall.ui.dialogFragment.VerifyEmailDialog_GeneratedInjector;
import com.altavan.mall.ui.dialogFragment.VerifySendEmailDialog_GeneratedInjector;
import com.altavan.mall.ui.fragment.AllRewardFragment_GeneratedInjector;
import com.altavan.mall.ui.fragment.CoinDetailListFragment_GeneratedInjector;
import com.altavan.mall.ui.fragment.CoinDetailTypeFragment_GeneratedInjector;
import com.altavan.mall.ui.fragment.SurprisedFragment_GeneratedInjector;
import com.altavan.sportdv.di.ApiServiceEntryPoint;
import com.altavan.sportdv.di.DataBaseModule;
import com.altavan.sportdv.ui.MainActivity_GeneratedInjector;
import com.altavan.sportdv.ui.devicetest.HytHaisiTestActivity_GeneratedInjector;
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity_GeneratedInjector;
import com.altavan.sportdv.ui.profile.BaseLocationActivity_GeneratedInjector;
import com.altavan.sportdv.ui.profile.DeleteAccountActivity_GeneratedInjector;
import com.altavan.sportdv.ui.profile.InviteActivity_GeneratedInjector;
import com.altavan.sportdv.ui.profile.NewMineFragment_GeneratedInjector;

import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * Acts only as a namespace with no fields or methods, so all behaviour lives in the nested types
 * below.
 */
public final class SportApplication_HiltComponents {
  /**
   * Empty module marked with DisableInstallInCheck so Dagger accepts it without an InstallIn
   * target. As written, it and the other builder modules below contribute no bindings.
   */
  @dagger.Module
  @DisableInstallInCheck
  public interface ServiceCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface ViewModelCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface ActivityRetainedCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface ViewWithFragmentCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface FragmentCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface ViewCBuilderModule {}

  @dagger.Module
  @DisableInstallInCheck
  public interface ActivityCBuilderModule {}

  /**
   * Root component whose Singleton bindings live exactly as long as this instance, which Hilt
   * keeps for the application's lifetime. Implementing SportApplication_GeneratedInjector lets it
   * inject the application itself. The ApiServiceEntryPoint interfaces let code that is not
   * injected pull bindings from it directly. The two builder entry points are how the service and
   * retained-activity managers obtain ServiceC and ActivityRetainedC builders.
   */
  @Component
  @Singleton
  public abstract static class SingletonC implements com.altavan.analytics.di.Module.ApiServiceEntryPoint,
      SportApplication_GeneratedInjector,
      ApiServiceEntryPoint,
      DataBaseModule.ApiServiceEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Built once per injected service, and UploadService is the only service listed. ServiceScoped
   * bindings are shared just within one service's component.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements UploadService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * ServiceComponentManager binds the Service instance through this builder and then calls
     * build(), so the service exists before its component does.
     */
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Survives configuration changes such as rotation, so ActivityRetainedScoped objects are kept
   * while ActivityC is rebuilt for each new activity instance. It supplies ActivityC builders and
   * exposes the retained-lifecycle entry point used to clear retained state when the activity
   * finishes for good.
   */
  @Subcomponent
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * Obtained from SingletonC through the retained-component builder entry point, with one
     * component built per retained activity host.
     */
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One instance per Hilt view model, so ViewModelScoped bindings are shared only inside a single
   * view model's graph. ViewModelFactoriesEntryPoint returns the provider map that
   * HiltViewModelFactory looks up by view-model class.
   */
  @Subcomponent
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * Hilt's view-model factory reaches this builder through ActivityC's creator entry point and
     * binds the SavedStateHandle before calling build().
     */
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Built once per activity instance, and every activity listed gets its inject method from this
   * class. An activity marked for injection but missing from this list cannot be injected. It also
   * supplies the default view-model factories and the view-model builder. It hands out the
   * FragmentC and ViewC builders, so fragments and views share this activity's ActivityScoped
   * objects.
   */
  @Subcomponent
  @ActivityScoped
  public abstract static class ActivityC implements CouponHomeActivity_GeneratedInjector,
      DynamicCreateActivity_GeneratedInjector,
      CommetDetailsActivity_GeneratedInjector,
      DynamicDetailsActivity_GeneratedInjector,
      DynamicPhotoDetailsAcivity_GeneratedInjector,
      DynamicSchemesActivity_GeneratedInjector,
      DynamicVideoDetailsActivity_GeneratedInjector,
      SelectTalkListActivity_GeneratedInjector,
      TalkDynamicListActivity_GeneratedInjector,
      FriendHomeActivity_GeneratedInjector,
      GradeActivity_GeneratedInjector,
      AuditNoticeListActivity_GeneratedInjector,
      NoticeHomeActivity_GeneratedInjector,
      PersonalDynammicsActivity_GeneratedInjector,
      PersonalInfoActivity_GeneratedInjector,
      ReportActivity_GeneratedInjector,
      FansOrFollowListActivity_GeneratedInjector,
      AllRewardActivity_GeneratedInjector,
      CoinDetailedHomeActivity_GeneratedInjector,
      GoodsDetailActivity_GeneratedInjector,
      InputAddressActivity_GeneratedInjector,
      OrderDetailActivity_GeneratedInjector,
      OrderListActivity_GeneratedInjector,
      PaySuccessActivity_GeneratedInjector,
      PrePaymentDetailActivity_GeneratedInjector,
      RewardDetailActivity_GeneratedInjector,
      ScanGoodsListActivity_GeneratedInjector,
      SignInActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      HytHaisiTestActivity_GeneratedInjector,
      UpdateFirmwareActivity_GeneratedInjector,
      BaseLocationActivity_GeneratedInjector,
      DeleteAccountActivity_GeneratedInjector,
      InviteActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityComponentManager binds the Activity here. Because the parent is ActivityRetainedC,
    // retained objects outlive each component built from this builder.
    @Subcomponent.Builder
    public interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Serves views attached directly to an activity, and ViewScoped bindings live as long as this
   * component. It declares no inject methods for any view type.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * ViewComponentManager binds the View before calling build().
     */
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Built once per fragment instance, including the dialog fragments listed, and FragmentScoped
   * bindings are shared within one fragment. Besides injection, it supplies fragment-level
   * view-model factories and the ViewWithFragmentC builder for views inside the fragment.
   */
  @Subcomponent
  @FragmentScoped
  public abstract static class FragmentC implements CouponFragment_GeneratedInjector,
      DynamicListFragment_GeneratedInjector,
      FindPageFragment_GeneratedInjector,
      ContactFragment_GeneratedInjector,
      DynamicNoticeFragment_GeneratedInjector,
      SystemNoticeFragment_GeneratedInjector,
      SurprisedTaskDialogFragment_GeneratedInjector,
      VerifyEmailDialog_GeneratedInjector,
      VerifySendEmailDialog_GeneratedInjector,
      AllRewardFragment_GeneratedInjector,
      CoinDetailListFragment_GeneratedInjector,
      CoinDetailTypeFragment_GeneratedInjector,
      SurprisedFragment_GeneratedInjector,
      NewMineFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * FragmentComponentManager binds the Fragment here, taking this builder from the host
     * activity's ActivityC.
     */
    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Uses the same ViewScoped annotation as ViewC but sits under FragmentC. Views inside a fragment
   * can therefore reach FragmentScoped objects that ViewC cannot see.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Built from FragmentC by ViewComponentManager with the View bound, and like ViewC it declares
     * no inject methods.
     */
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
