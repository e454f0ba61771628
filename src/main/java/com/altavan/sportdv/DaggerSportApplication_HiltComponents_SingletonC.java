/*
 * Builds and wires the object graph for SportApplication: a singleton component plus nested
 * service, activity-retained, view-model, activity, fragment, view and view-with-fragment
 * components, each made by its own builder that carries references to its parent components.
 * Singleton bindings sit in SingletonCImpl as memoizing providers whose creation goes through a
 * SwitchingProvider id, so each HTTP client, Retrofit instance, API interface and database is
 * built on first request and then reused. Child components reach those cached providers through
 * their singletonCImpl field and build short-lived objects such as RemoteDataSource and
 * repositories fresh on every call. Activities, fragments, the upload service and the application
 * get their members through the inject methods, while view models are found by class-name key in
 * two maps: one of enabled flags, exposed by the activity component, and one of providers, exposed
 * by ViewModelCImpl.
 */
package com.altavan.sportdv;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkerParameters;

import com.altavan.analytics.api.AnalyticsAPI;
import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.db.LoginEventDAO;
import com.altavan.analytics.db.PageEventDAO;
import com.altavan.analytics.db.WorkTimeDAO;
import com.altavan.analytics.di.Module_ProvideAnalyticsDataBaseFactory;
import com.altavan.analytics.di.Module_ProvideLoginEventDAOFactory;
import com.altavan.analytics.di.Module_ProvidePageEventDAOFactory;
import com.altavan.analytics.di.Module_ProvideServerApiFactory;
import com.altavan.analytics.di.Module_ProvideWorkTimeDAOFactory;
import com.altavan.analytics.worker.UploadAnalyticsEventWorker;
import com.altavan.analytics.worker.UploadAnalyticsEventWorker_AssistedFactory;
import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.commlib.RewardTipDialogManager;
import com.altavan.community.base.CommunityBaseActivity_MembersInjector;
import com.altavan.community.base.CommunityBaseFragment_MembersInjector;
import com.altavan.community.datasource.CommunityApi;
import com.altavan.community.datasource.RemoteDataSource;
import com.altavan.community.datasource.SurprisedApi;
import com.altavan.community.di.AppModule_ProvideSurprisedApiFactory;
import com.altavan.community.ui.coupon.CouponFragment;
import com.altavan.community.ui.coupon.CouponHomeActivity;
import com.altavan.community.ui.coupon.CouponViewModel;
import com.altavan.community.ui.coupon.CouponViewModel_HiltModules;
import com.altavan.community.ui.coupon.CouponViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.coupon.CouponViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.create.DynamicCreateActivity;
import com.altavan.community.ui.create.DynamicCreateActivity_MembersInjector;
import com.altavan.community.ui.dynamics.CommetDetailsActivity;
import com.altavan.community.ui.dynamics.DynamicDetailsActivity;
import com.altavan.community.ui.dynamics.DynamicPhotoDetailsAcivity;
import com.altavan.community.ui.dynamics.DynamicSchemesActivity;
import com.altavan.community.ui.dynamics.DynamicSchemesActivity_MembersInjector;
import com.altavan.community.ui.dynamics.DynamicVideoDetailsActivity;
import com.altavan.community.ui.dynamics.SelectTalkListActivity;
import com.altavan.community.ui.dynamics.TalkDynamicListActivity;
import com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel;
import com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel_HiltModules;
import com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel;
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel_HiltModules;
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel;
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel_HiltModules;
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel;
import com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel_HiltModules;
import com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel;
import com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel_HiltModules;
import com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.findpage.DynamicListFragment;
import com.altavan.community.ui.findpage.FindPageFragment;
import com.altavan.community.ui.findpage.FindPageFragment_MembersInjector;
import com.altavan.community.ui.findpage.RecommendViewModel;
import com.altavan.community.ui.findpage.RecommendViewModel_HiltModules;
import com.altavan.community.ui.findpage.RecommendViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.findpage.RecommendViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.friend.ContactFragment;
import com.altavan.community.ui.friend.ContactViewModel;
import com.altavan.community.ui.friend.ContactViewModel_HiltModules;
import com.altavan.community.ui.friend.ContactViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.friend.ContactViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.friend.FriendHomeActivity;
import com.altavan.community.ui.grade.GradeActivity;
import com.altavan.community.ui.grade.GradeActivity_MembersInjector;
import com.altavan.community.ui.grade.GradeViewModel;
import com.altavan.community.ui.grade.GradeViewModel_HiltModules;
import com.altavan.community.ui.grade.GradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.grade.GradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.notice.AuditNoticeListActivity;
import com.altavan.community.ui.notice.DynamicNoticeFragment;
import com.altavan.community.ui.notice.NoticeHomeActivity;
import com.altavan.community.ui.notice.NoticeViewModel;
import com.altavan.community.ui.notice.NoticeViewModel_HiltModules;
import com.altavan.community.ui.notice.NoticeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.notice.NoticeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.notice.SystemNoticeFragment;
import com.altavan.community.ui.notice.SystemNoticeFragment_MembersInjector;
import com.altavan.community.ui.personal.PersonalDynammicsActivity;
import com.altavan.community.ui.personal.PersonalInfoActivity;
import com.altavan.community.ui.personal.PersonalInfoActivity_MembersInjector;
import com.altavan.community.ui.personal.PersonalInfoViewModel;
import com.altavan.community.ui.personal.PersonalInfoViewModel_HiltModules;
import com.altavan.community.ui.personal.PersonalInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.personal.PersonalInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.ui.personal.ReportActivity;
import com.altavan.community.ui.personal.ReportActivity_MembersInjector;
import com.altavan.community.ui.personal.fans.FansOrFollowListActivity;
import com.altavan.community.ui.personal.fans.FansOrFollowListViewModel;
import com.altavan.community.ui.personal.fans.FansOrFollowListViewModel_HiltModules;
import com.altavan.community.ui.personal.fans.FansOrFollowListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.community.ui.personal.fans.FansOrFollowListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.community.upload.UploadService;
import com.altavan.community.upload.UploadService_MembersInjector;
import com.altavan.mall.api.MallApi;
import com.altavan.mall.di.AppModule_ProvideAccountViewModelFactory;
import com.altavan.mall.di.AppModule_ProvideAppEventViewModelFactory;
import com.altavan.mall.di.AppModule_ProvideServerApiFactory;
import com.altavan.mall.di.AppModule_ProvideUserTaskViewModelFactory;
import com.altavan.mall.repository.CoinDetailRepository;
import com.altavan.mall.repository.GoodsDetailRepository;
import com.altavan.mall.repository.GoodsRepository;
import com.altavan.mall.repository.InputAddressRepository;
import com.altavan.mall.repository.OrderRepository;
import com.altavan.mall.repository.RepPaymentRepository;
import com.altavan.mall.repository.RepSuccessRepository;
import com.altavan.mall.repository.RewardRepository;
import com.altavan.mall.repository.SendEmailRepository;
import com.altavan.mall.repository.SurpriseRepository;
import com.altavan.mall.repository.SurprisedTaskRepository;
import com.altavan.mall.ui.AllRewardActivity;
import com.altavan.mall.ui.CoinDetailedHomeActivity;
import com.altavan.mall.ui.GoodsDetailActivity;
import com.altavan.mall.ui.GoodsDetailActivity_MembersInjector;
import com.altavan.mall.ui.InputAddressActivity;
import com.altavan.mall.ui.InputAddressActivity_MembersInjector;
import com.altavan.mall.ui.OrderDetailActivity;
import com.altavan.mall.ui.OrderDetailActivity_MembersInjector;
import com.altavan.mall.ui.OrderListActivity;
import com.altavan.mall.ui.OrderListActivity_MembersInjector;
import com.altavan.mall.ui.PaySuccessActivity;
import com.altavan.mall.ui.PaySuccessActivity_MembersInjector;
import com.altavan.mall.ui.PrePaymentDetailActivity;
import com.altavan.mall.ui.RewardDetailActivity;
import com.altavan.mall.ui.ScanGoodsListActivity;
import com.altavan.mall.ui.SignInActivity;
import com.altavan.mall.ui.SignInActivity_MembersInjector;
import com.altavan.mall.ui.dialogFragment.SurprisedTaskDialogFragment;
import com.altavan.mall.ui.dialogFragment.SurprisedTaskDialogFragment_MembersInjector;
import com.altavan.mall.ui.dialogFragment.VerifyEmailDialog;
import com.altavan.mall.ui.dialogFragment.VerifySendEmailDialog;
import com.altavan.mall.ui.dialogFragment.VerifySendEmailDialog_MembersInjector;
import com.altavan.mall.ui.fragment.AllRewardFragment;
import com.altavan.mall.ui.fragment.CoinDetailListFragment;
import com.altavan.mall.ui.fragment.CoinDetailTypeFragment;
import com.altavan.mall.ui.fragment.SurprisedFragment;
import com.altavan.mall.ui.fragment.SurprisedFragment_MembersInjector;
import com.altavan.mall.viewmodel.AppEventViewModel;
import com.altavan.mall.viewmodel.CoinDetailViewModel;
import com.altavan.mall.viewmodel.CoinDetailViewModel_HiltModules;
import com.altavan.mall.viewmodel.CoinDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.CoinDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.GoodsDetailViewModel;
import com.altavan.mall.viewmodel.GoodsDetailViewModel_HiltModules;
import com.altavan.mall.viewmodel.GoodsDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.GoodsDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.GoodsViewModel;
import com.altavan.mall.viewmodel.GoodsViewModel_HiltModules;
import com.altavan.mall.viewmodel.GoodsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.GoodsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.InputAddressViewModel;
import com.altavan.mall.viewmodel.InputAddressViewModel_HiltModules;
import com.altavan.mall.viewmodel.InputAddressViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.InputAddressViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.OrderViewModel;
import com.altavan.mall.viewmodel.OrderViewModel_HiltModules;
import com.altavan.mall.viewmodel.OrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.OrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.PaySuccessViewModel;
import com.altavan.mall.viewmodel.PaySuccessViewModel_HiltModules;
import com.altavan.mall.viewmodel.PaySuccessViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.PaySuccessViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.PrePaymentViewModel;
import com.altavan.mall.viewmodel.PrePaymentViewModel_HiltModules;
import com.altavan.mall.viewmodel.PrePaymentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.PrePaymentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.RewardViewModel;
import com.altavan.mall.viewmodel.RewardViewModel_HiltModules;
import com.altavan.mall.viewmodel.RewardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.RewardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.SendEmailViewModel;
import com.altavan.mall.viewmodel.SendEmailViewModel_HiltModules;
import com.altavan.mall.viewmodel.SendEmailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.SendEmailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.SurprisedTaskViewModel;
import com.altavan.mall.viewmodel.SurprisedTaskViewModel_HiltModules;
import com.altavan.mall.viewmodel.SurprisedTaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.SurprisedTaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.SurprisedViewModel;
import com.altavan.mall.viewmodel.SurprisedViewModel_HiltModules;
import com.altavan.mall.viewmodel.SurprisedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.altavan.mall.viewmodel.SurprisedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.mall.viewmodel.UserTaskViewModel;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.di.ApiServiceModule_ProvideCnestApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideDownloadApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideEk7000ProMstartApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideGO9MstartApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideGkuvisionDVApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideHisiDV2ApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideHisiDVApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideIcatchV77ApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideMstartApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideNewMstartApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideNovatekApiFactory;
import com.altavan.sportdv.di.ApiServiceModule_ProvideXdvApiFactory;
import com.altavan.sportdv.di.AppModule_ProvideRewardTipDialogManagerFactory;
import com.altavan.sportdv.di.AppModule_ProvideStartActivityManagerFactory;
import com.altavan.sportdv.di.DataBaseModule_ProvideDataBaseFactory;
import com.altavan.sportdv.di.DataBaseModule_ProvideUserInfoDAOFactory;
import com.altavan.sportdv.di.HttpModule_ProvideAuthInterceptorFactory;
import com.altavan.sportdv.di.HttpModule_ProvideCnestRetrofitFactory;
import com.altavan.sportdv.di.HttpModule_ProvideDeviceIPInterceptorOkHttpClientFactory;
import com.altavan.sportdv.di.HttpModule_ProvideDeviceIPInterceptorRetrofitFactory;
import com.altavan.sportdv.di.HttpModule_ProvideDeviceOkHttpClientFactory;
import com.altavan.sportdv.di.HttpModule_ProvideDeviceRetrofitFactory;
import com.altavan.sportdv.di.HttpModule_ProvideDownloadRetrofitFactory;
import com.altavan.sportdv.di.HttpModule_ProvideMallOkHttpClientFactory;
import com.altavan.sportdv.di.HttpModule_ProvideMallRetrofitFactory;
import com.altavan.sportdv.di.HttpModule_ProvideOkHttpClientFactory;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.net.api.DownloadAPI;
import com.altavan.sportdv.net.api.GkuvisionDVApi;
import com.altavan.sportdv.net.api.HisiDV2Api;
import com.altavan.sportdv.net.api.HisiDVApi;
import com.altavan.sportdv.net.api.IcatchV77Api;
import com.altavan.sportdv.net.api.NovatekApi;
import com.altavan.sportdv.net.api.XdvApi;
import com.altavan.sportdv.net.interceptor.AuthInterceptor;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartApi;
import com.altavan.sportdv.net.protocol.mstart.GO9MstartApi;
import com.altavan.sportdv.net.protocol.mstart.MstartApi;
import com.altavan.sportdv.net.protocol.mstart.NewMstartApi;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.MainActivity_MembersInjector;
import com.altavan.sportdv.ui.devicetest.HytHaisiTestActivity;
import com.altavan.sportdv.ui.devicetest.HytHaisiTestActivity_MembersInjector;
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity;
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity_MembersInjector;
import com.altavan.sportdv.ui.profile.BaseLocationActivity;
import com.altavan.sportdv.ui.profile.BaseLocationActivity_MembersInjector;
import com.altavan.sportdv.ui.profile.DeleteAccountActivity;
import com.altavan.sportdv.ui.profile.DeleteAccountActivity_MembersInjector;
import com.altavan.sportdv.ui.profile.InviteActivity;
import com.altavan.sportdv.ui.profile.InviteActivity_MembersInjector;
import com.altavan.sportdv.ui.profile.NewMineFragment;
import com.altavan.sportdv.ui.profile.NewMineFragment_MembersInjector;
import com.altavan.user.db.UserInfoDAO;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The outer class holds no state. Every nested type is static and links to its parents through
 * explicit constructor fields rather than an enclosing instance, so a child component can only
 * reach the ancestors it was handed.
 */
@DaggerGenerated
public final class DaggerSportApplication_HiltComponents_SingletonC {

    /**
     * Each call returns a new, empty Builder. applicationContextModule must be set on it before
     * build, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the single required input for the singleton graph and turns it into a
     * SingletonCImpl.
     */
    public static final class Builder {
        /**
         * Stays null until applicationContextModule(...) is called. build checks it rather than
         * the setter, so a builder may be created first and filled later.
         */
        public ApplicationContextModule applicationContextModule;

        public Builder() {
        }

        /**
         * checkNotNull rejects a null module right here with a NullPointerException, so the later
         * requirement check in build only has to catch the case where the setter was never called.
         */
        public Builder applicationContextModule(ApplicationContextModule module) {
            applicationContextModule = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * checkBuilderRequirement throws IllegalStateException when the module was never supplied.
         * Each call constructs a new SingletonCImpl, so building twice gives two independent
         * graphs, each with its own cached databases, clients and APIs.
         */
        public SportApplication_HiltComponents.SingletonC build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new SingletonCImpl(applicationContextModule);
        }
    }

    /**
     * Application-wide graph. Every field holding a shared object is a Provider wrapped in
     * DoubleCheck (SingleCheck for the worker factory), so the object is created on the first get
     * and the same instance is returned after that. Child components never build these objects
     * themselves; they read the providers through their singletonCImpl reference.
     */
    public static final class SingletonCImpl extends SportApplication_HiltComponents.SingletonC {

        /**
         * This and the other Provider fields stay null until initialize or initialize2 assigns
         * them in the constructor. A SwitchingProvider case that reads a still-null field would
         * fail with a NullPointerException, so no get may run before construction finishes.
         */
        public Provider<AnalyticsDatabase> analyticsDatabaseProvider;

        /**
         * Backs getLocalDataBase and, through DataBaseModule, every UserInfoDAO handed out by this
         * graph, so all those DAOs come from one database instance.
         */
        public Provider<LocalDataBase> localDataBaseProvider;

        /**
         * A single interceptor instance is shared by two clients: cases 5 and 25 both read this
         * provider, so the main client and the mall client hold the same AuthInterceptor.
         */
        public Provider<AuthInterceptor> authInterceptorProvider;

        /**
         * Main HTTP client (id 5), built from the application Context and the shared interceptor.
         * It is the only client behind cnestRetrofitProvider.
         */
        public Provider<OkHttpClient> okHttpClientProvider;

        /**
         * Retrofit over the main client (id 4). CnestApi (7), AnalyticsAPI (3), CommunityApi (27)
         * and SurprisedApi (29) are all created from this one instance.
         */
        public Provider<Retrofit> cnestRetrofitProvider;

        /**
         * Cached analytics service interface (id 3). Each worker created by the assisted factory
         * receives this same instance.
         */
        public Provider<AnalyticsAPI> analyticsApiProvider;

        /**
         * Wrapped in SingleCheck, not DoubleCheck. SingleCheck memoizes without locking, so two
         * threads racing on the first get may each build a factory. The map from
         * createWorkerFactoryMap hands out this provider.
         */
        public Provider<UploadAnalyticsEventWorker_AssistedFactory> uploadWorkerFactoryProvider;

        /**
         * Cached CnestApi (id 7). Injected into BaseLocationActivity, DeleteAccountActivity,
         * InviteActivity, MainActivity, UpdateFirmwareActivity and NewMineFragment, which
         * therefore all share one instance.
         */
        public Provider<CnestApi> cnestApiProvider;

        /**
         * Client for device traffic (id 10), built with no arguments, so it does not carry the
         * AuthInterceptor that the main and mall clients use.
         */
        public Provider<OkHttpClient> deviceOkHttpClientProvider;

        /**
         * Retrofit over the device client (id 9). The GkuvisionDV, HisiDV, HisiDV2, Novatek,
         * IcatchV77, Xdv, Mstart, GO9Mstart and Ek7000ProMstart interfaces are all created from
         * it.
         */
        public Provider<Retrofit> deviceRetrofitProvider;

        public Provider<GkuvisionDVApi> gkuvisionDVApiProvider;

        public Provider<HisiDVApi> hisiDVApiProvider;

        public Provider<HisiDV2Api> hisiDV2ApiProvider;

        public Provider<NovatekApi> novatekApiProvider;

        public Provider<IcatchV77Api> icatchV77ApiProvider;

        public Provider<XdvApi> xdvApiProvider;

        /**
         * MstartApi (id 16) sits on the device Retrofit, unlike NewMstartApi, which has its own
         * client and Retrofit pair.
         */
        public Provider<MstartApi> mstartApiProvider;

        /**
         * Second device-side client (id 19), also built with no arguments. Only
         * deviceIPInterceptorRetrofitProvider uses it.
         */
        public Provider<OkHttpClient> deviceIPInterceptorOkHttpClientProvider;

        /**
         * Retrofit over the second device client (id 18). NewMstartApi (id 17) is its only
         * consumer in this graph.
         */
        public Provider<Retrofit> deviceIPInterceptorRetrofitProvider;

        public Provider<NewMstartApi> newMstartApiProvider;

        public Provider<GO9MstartApi> go9MstartApiProvider;

        /**
         * Retrofit for downloads (id 22). It is built with no client argument and only DownloadAPI
         * (id 21) is created from it.
         */
        public Provider<Retrofit> downloadRetrofitProvider;

        public Provider<DownloadAPI> downloadApiProvider;

        public Provider<Ek7000ProMstartApi> ek7000ProMstartApiProvider;

        /**
         * Mall client (id 25). Like the main client it is built from the Context plus the shared
         * AuthInterceptor, but it is a separate OkHttpClient instance.
         */
        public Provider<OkHttpClient> mallOkHttpClientProvider;

        /**
         * Mall Retrofit (id 24). It is not exposed by a getter; getMallApi wraps it into a MallApi
         * on every call.
         */
        public Provider<Retrofit> mallRetrofitProvider;

        /**
         * One cached start-activity manager (id 26), injected into most community screens and
         * several mall screens and fragments, so they all share it.
         */
        public Provider<IStartModuleActivityManager> startActivityManagerProvider;

        /**
         * Cached CommunityApi (id 27). Every RemoteDataSource built in any component receives this
         * instance.
         */
        public Provider<CommunityApi> communityApiProvider;

        public Provider<RewardTipDialogManager> rewardTipDialogManagerProvider;

        /**
         * Cached SurprisedApi (id 29). CouponViewModel and GradeViewModel both take this same
         * instance.
         */
        public Provider<SurprisedApi> surprisedApiProvider;

        /**
         * Unlike the view models in ViewModelCImpl, this one is held in singleton scope, so it
         * lives as long as the graph and is the instance that both OrderListActivity and
         * OrderDetailActivity receive.
         */
        public Provider<AppEventViewModel> appEventViewModelProvider;

        /**
         * Self reference handed to each SwitchingProvider so its cases can reach sibling provider
         * fields and the context module.
         */
        public final SingletonCImpl singletonComponent = this;

        /**
         * Read by cases 0, 1, 5, 25 and 30 and by createUserAccountViewModel and
         * createUserTaskViewModel, for the application Context or Application.
         */
        public final ApplicationContextModule applicationContextModule;

        /**
         * The module is assigned before the initialize calls, and both calls must finish before
         * any provider is used. Neither call invokes get, so constructing the component creates no
         * database, client or API; everything is built lazily on first request.
         */
        public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
            this.applicationContextModule = applicationContextModuleParam;
            initialize(applicationContextModuleParam);
            initialize2(applicationContextModuleParam);
        }

        /**
         * Returns the one cached AppEventViewModel, so OrderListActivity and OrderDetailActivity
         * share it.
         */
        public final AppEventViewModel createAppEventViewModel() {
            return appEventViewModelProvider.get();
        }

        /**
         * Builds a new HiltWorkerFactory on every call from the single-entry worker map. Its only
         * caller here is injectSportApplication2, so in practice the application holds one.
         */
        public final HiltWorkerFactory createHiltWorkerFactory() {
            return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(createWorkerFactoryMap());
        }

        /**
         * Only wraps SwitchingProviders with their ids; no binding is created here. Because each
         * case reads its dependency fields when get runs, not when the provider is created, the
         * order of these assignments is free as long as every field is set before the first get.
         */
        public final void initialize(final ApplicationContextModule applicationContextModuleParam) {
            // The DoubleCheck wrapper caches id 0's result, so getAnalyticsDatabase and the three
            // analytics DAO getters all work on one database.
            this.analyticsDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsDatabase>(singletonComponent, 0));
            this.localDataBaseProvider = DoubleCheck.provider(new SwitchingProvider<LocalDataBase>(singletonComponent, 1));
            // Assigned before the client that depends on it, though, as noted, only the field
            // being set by first use matters.
            this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonComponent, 6));
            this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponent, 5));
            // Retrofit id 4 reads okHttpClientProvider, id 5, which reads authInterceptorProvider,
            // id 6. The first get walks that chain once and each DoubleCheck keeps its result.
            this.cnestRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponent, 4));
            this.analyticsApiProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsAPI>(singletonComponent, 3));
            // Uses SingleCheck, so the anonymous factory from case 2 is memoized without locking.
            this.uploadWorkerFactoryProvider = SingleCheck.provider(new SwitchingProvider<UploadAnalyticsEventWorker_AssistedFactory>(singletonComponent, 2));
            this.cnestApiProvider = DoubleCheck.provider(new SwitchingProvider<CnestApi>(singletonComponent, 7));
            this.deviceOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponent, 10));
            // The device Retrofit, id 9, reads deviceOkHttpClientProvider, id 10, set on the line
            // above.
            this.deviceRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponent, 9));
            this.gkuvisionDVApiProvider = DoubleCheck.provider(new SwitchingProvider<GkuvisionDVApi>(singletonComponent, 8));
            this.hisiDVApiProvider = DoubleCheck.provider(new SwitchingProvider<HisiDVApi>(singletonComponent, 11));
            this.hisiDV2ApiProvider = DoubleCheck.provider(new SwitchingProvider<HisiDV2Api>(singletonComponent, 12));
            this.novatekApiProvider = DoubleCheck.provider(new SwitchingProvider<NovatekApi>(singletonComponent, 13));
            this.icatchV77ApiProvider = DoubleCheck.provider(new SwitchingProvider<IcatchV77Api>(singletonComponent, 14));
            this.xdvApiProvider = DoubleCheck.provider(new SwitchingProvider<XdvApi>(singletonComponent, 15));
            this.mstartApiProvider = DoubleCheck.provider(new SwitchingProvider<MstartApi>(singletonComponent, 16));
            // Ids 19, 18 and 17 form the client, Retrofit and NewMstartApi chain, assigned here in
            // dependency order.
            this.deviceIPInterceptorOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponent, 19));
            this.deviceIPInterceptorRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponent, 18));
            this.newMstartApiProvider = DoubleCheck.provider(new SwitchingProvider<NewMstartApi>(singletonComponent, 17));
            this.go9MstartApiProvider = DoubleCheck.provider(new SwitchingProvider<GO9MstartApi>(singletonComponent, 20));
            // Download Retrofit (id 22) is assigned before DownloadAPI (id 21), which reads it.
            this.downloadRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponent, 22));
            this.downloadApiProvider = DoubleCheck.provider(new SwitchingProvider<DownloadAPI>(singletonComponent, 21));
            this.ek7000ProMstartApiProvider = DoubleCheck.provider(new SwitchingProvider<Ek7000ProMstartApi>(singletonComponent, 23));
            // The last assignment in initialize. Its Retrofit partner, id 24, is assigned first in
            // initialize2, so that pair spans both methods and both must run.
            this.mallOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponent, 25));
        }

        /**
         * Completes the provider fields left by initialize: mall Retrofit, start-activity manager,
         * CommunityApi, reward tip dialog manager, SurprisedApi and AppEventViewModel.
         */
        public final void initialize2(final ApplicationContextModule applicationContextModuleParam) {
            this.mallRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponent, 24));
            this.startActivityManagerProvider = DoubleCheck.provider(new SwitchingProvider<IStartModuleActivityManager>(singletonComponent, 26));
            this.communityApiProvider = DoubleCheck.provider(new SwitchingProvider<CommunityApi>(singletonComponent, 27));
            this.rewardTipDialogManagerProvider = DoubleCheck.provider(new SwitchingProvider<RewardTipDialogManager>(singletonComponent, 28));
            this.surprisedApiProvider = DoubleCheck.provider(new SwitchingProvider<SurprisedApi>(singletonComponent, 29));
            // Case 30 builds the view model from the Application, and the DoubleCheck keeps that
            // one instance for the graph's lifetime.
            this.appEventViewModelProvider = DoubleCheck.provider(new SwitchingProvider<AppEventViewModel>(singletonComponent, 30));
        }

        /**
         * Sets the application's worker factory field to a newly built HiltWorkerFactory and
         * returns the same instance so the call can be chained.
         */
        public final SportApplication injectSportApplication2(SportApplication instance) {
            SportApplication_MembersInjector.injectWorkerFactory(instance, createHiltWorkerFactory());
            return instance;
        }

        /**
         * Not cached: each call asks the module for a DAO built from the cached AnalyticsDatabase.
         * Case 2 calls it once per worker created.
         */
        public final LoginEventDAO getLoginEventDAO() {
            return Module_ProvideLoginEventDAOFactory.provideLoginEventDAO(analyticsDatabaseProvider.get());
        }

        /**
         * Not cached: each call wraps the cached mall Retrofit through the mall module's
         * provideServerApi. Every mall repository and the two account and task view model
         * factories go through here.
         */
        public final MallApi getMallApi() {
            return AppModule_ProvideServerApiFactory.provideServerApi(mallRetrofitProvider.get());
        }

        // Worker class name to its assisted factory, as looked up by the HiltWorkerFactory.
        public final Map createWorkerFactoryMap() {
            return Collections.singletonMap("com.altavan.analytics.worker.UploadAnalyticsEventWorker", uploadWorkerFactoryProvider);
        }

        /**
         * Entry point named by the component interface; it delegates to injectSportApplication2
         * and ignores the returned instance.
         */
        @Override
        public void injectSportApplication(SportApplication sportApplication) {
            injectSportApplication2(sportApplication);
        }

        /**
         * Same pattern as getLoginEventDAO: a new DAO request against the one cached
         * AnalyticsDatabase on each call.
         */
        public final PageEventDAO getPageEventDAO() {
            return Module_ProvidePageEventDAOFactory.providePageEventDAO(analyticsDatabaseProvider.get());
        }

        /**
         * Returns a new ServiceCBuilder per call, bound to this singleton graph. Each service
         * built from it therefore shares these cached providers.
         */
        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceCBuilder(singletonComponent);
        }

        /**
         * No provider caches this value: every call goes back through the factory method with a
         * fresh MallApi and the Application. It is called from the MainActivity,
         * PaySuccessActivity and SignInActivity injections and from the FindPageFragment,
         * NewMineFragment and SurprisedFragment injections.
         */
        public final UserAccountViewModel createUserAccountViewModel() {
            return AppModule_ProvideAccountViewModelFactory.provideAccountViewModel(getMallApi(),
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule));
        }

        /**
         * Like the other API getters here, this returns the memoized instance, so repeated calls
         * within one graph yield the same object.
         */
        @Override
        public GO9MstartApi getGo9MstartApi() {
            return go9MstartApiProvider.get();
        }

        /**
         * Like createUserAccountViewModel, uncached. It is used by the UploadService,
         * DynamicCreateActivity, MainActivity, FindPageFragment and VerifySendEmailDialog
         * injections.
         */
        public final UserTaskViewModel createUserTaskViewModel() {
            return AppModule_ProvideUserTaskViewModelFactory.provideUserTaskViewModel(getMallApi(),
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule));
        }

        @Override
        public HisiDVApi getHisiDvApi() {
            return hisiDVApiProvider.get();
        }

        /**
         * The third analytics DAO, built per call from the cached AnalyticsDatabase.
         */
        public final WorkTimeDAO getWorkTimeDAO() {
            return Module_ProvideWorkTimeDAOFactory.provideWorkTimeDAO(analyticsDatabaseProvider.get());
        }

        /**
         * The first call builds the download Retrofit (22) and then the DownloadAPI (21).
         */
        @Override
        public DownloadAPI getDownloadApi() {
            return downloadApiProvider.get();
        }

        @Override
        public MstartApi getMstartApi() {
            return mstartApiProvider.get();
        }

        /**
         * HisiDV2Api and HisiDVApi are separate cached bindings, but both are made from the same
         * device Retrofit instance.
         */
        @Override
        public HisiDV2Api getHisiDv2Api() {
            return hisiDV2ApiProvider.get();
        }

        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return Collections.<Boolean>emptySet();
        }

        /**
         * Returns the DoubleCheck-cached database from case 1, built from the application Context.
         */
        @Override
        public LocalDataBase getLocalDataBase() {
            return localDataBaseProvider.get();
        }

        /**
         * Returns the same interceptor instance the main and mall clients were built with, once
         * either exists or once this getter runs first.
         */
        @Override
        public AuthInterceptor getAuthInterceptor() {
            return authInterceptorProvider.get();
        }

        /**
         * First-call trace: cnestApiProvider (7) asks cnestRetrofitProvider (4), which asks
         * okHttpClientProvider (5), which asks the Context and authInterceptorProvider (6). All
         * four results are kept, so a later getAuthInterceptor returns the interceptor already
         * inside the client.
         */
        @Override
        public CnestApi getCnestApi() {
            return cnestApiProvider.get();
        }

        /**
         * The first call may build the device client (10) and Retrofit (9) if no other device API
         * has done so yet.
         */
        @Override
        public GkuvisionDVApi getGkuvisionDvApi() {
            return gkuvisionDVApiProvider.get();
        }

        /**
         * Same instance the three DAO getters and the worker factory derive their DAOs from.
         */
        @Override
        public AnalyticsDatabase getAnalyticsDatabase() {
            return analyticsDatabaseProvider.get();
        }

        @Override
        public XdvApi getXdvApi() {
            return xdvApiProvider.get();
        }

        /**
         * Its chain differs from the other Mstart variants: 17 reads Retrofit 18, which reads
         * client 19, not the device pair 9 and 10.
         */
        @Override
        public NewMstartApi getNewMstartApi() {
            return newMstartApiProvider.get();
        }

        @Override
        public Ek7000ProMstartApi getEk7000ProMstartApi() {
            return ek7000ProMstartApiProvider.get();
        }

        /**
         * Not cached: each call derives a DAO from the cached LocalDataBase. Every
         * RemoteDataSource, three repositories and several activities and dialogs use it.
         */
        @Override
        public UserInfoDAO getUserInfoDAO() {
            return DataBaseModule_ProvideUserInfoDAOFactory.provideUserInfoDAO(localDataBaseProvider.get());
        }

        @Override
        public NovatekApi getNovatekApi() {
            return novatekApiProvider.get();
        }

        @Override
        public IcatchV77Api getIcatchV77Api() {
            return icatchV77ApiProvider.get();
        }

        /**
         * Returns a new builder per call, each bound to this singleton graph. It still needs a
         * SavedStateHandleHolder before build.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedCBuilder(singletonComponent);
        }

        // Creates the singleton binding selected by id.
        public static final class SwitchingProvider<T> implements Provider<T> {

            /**
             * Gives each case access to the context module and the other provider fields of its
             * component.
             */
            public final SingletonCImpl singletonComponent;

            /**
             * Chooses the case in get. It is fixed at construction in initialize or initialize2.
             */
            public final int id;

            /**
             * Construction stores the values only; nothing is built until get is called, usually
             * through the DoubleCheck or SingleCheck wrapper.
             */
            public SwitchingProvider(SingletonCImpl singletonComponent, int id) {
                this.singletonComponent = singletonComponent;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // The id picks the binding, and the unchecked cast trusts it to match T. An id
                // paired with the wrong type argument in initialize does not fail here; it fails
                // at the caller as a ClassCastException. Ids 0 to 30 are all in use.
                switch (id) {
                    // The database is built from the application Context, so the cached instance
                    // is not tied to any Activity.
                    case 0:
                    // com.altavan.analytics.db.AnalyticsDatabase
                    return (T) Module_ProvideAnalyticsDataBaseFactory.provideAnalyticsDataBase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // Same Context source as case 0, but through DataBaseModule, giving the app's
                    // own local database.
                    case 1:
                    // com.altavan.sportdv.db.LocalDataBase
                    return (T) DataBaseModule_ProvideDataBaseFactory.provideDataBase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // The factory object itself holds no dependencies; it reaches into
                    // singletonComponent each time create runs.
                    case 2:
                    // com.altavan.analytics.worker.UploadAnalyticsEventWorker_AssistedFactory
                    return (T) new UploadAnalyticsEventWorker_AssistedFactory() {
                        @Override
                        public UploadAnalyticsEventWorker create(Context appContext, WorkerParameters params) {
                            // Each worker receives the one cached AnalyticsAPI, while the three
                            // DAOs are requested anew from the cached AnalyticsDatabase for every
                            // worker.
                            return new UploadAnalyticsEventWorker(appContext, params, singletonComponent.analyticsApiProvider.get(), singletonComponent.getPageEventDAO(), singletonComponent.getLoginEventDAO(), singletonComponent.getWorkTimeDAO());
                        }
                    };

                    // Uses the same Retrofit as CnestApi, so analytics calls go through the main
                    // client and its interceptor.
                    case 3:
                    // com.altavan.analytics.api.AnalyticsAPI
                    return (T) Module_ProvideServerApiFactory.provideServerApi(singletonComponent.cnestRetrofitProvider.get());

                    // Reading okHttpClientProvider here is what triggers client id 5 on first use.
                    case 4:
                    // retrofit2.Retrofit
                    return (T) HttpModule_ProvideCnestRetrofitFactory.provideCnestRetrofit(singletonComponent.okHttpClientProvider.get());

                    // Takes the application Context and the cached interceptor, so building this
                    // client may first build the interceptor, id 6.
                    case 5:
                    // okhttp3.OkHttpClient
                    return (T) HttpModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule), singletonComponent.authInterceptorProvider.get());

                    // Needs no inputs, making it the end of the main-client dependency chain.
                    case 6:
                    // com.altavan.sportdv.net.interceptor.AuthInterceptor
                    return (T) HttpModule_ProvideAuthInterceptorFactory.provideAuthInterceptor();

                    // Reads the same cached Retrofit as cases 3, 27 and 29.
                    case 7:
                    // com.altavan.sportdv.net.api.CnestApi
                    return (T) ApiServiceModule_ProvideCnestApiFactory.provideCnestApi(singletonComponent.cnestRetrofitProvider.get());

                    // The first device API requested builds the device client and Retrofit; later
                    // device APIs reuse them.
                    case 8:
                    // com.altavan.sportdv.net.api.GkuvisionDVApi
                    return (T) ApiServiceModule_ProvideGkuvisionDVApiFactory.provideGkuvisionDVApi(singletonComponent.deviceRetrofitProvider.get());

                    // Device Retrofit over client id 10, distinct from the main Retrofit (id 4).
                    case 9:
                    // retrofit2.Retrofit
                    return (T) HttpModule_ProvideDeviceRetrofitFactory.provideDeviceRetrofit(singletonComponent.deviceOkHttpClientProvider.get());

                    // No Context and no interceptor are passed, so requests through this client
                    // bypass the AuthInterceptor.
                    case 10:
                    // okhttp3.OkHttpClient
                    return (T) HttpModule_ProvideDeviceOkHttpClientFactory.provideDeviceOkHttpClient();

                    // Created from device Retrofit id 9.
                    case 11:
                    // com.altavan.sportdv.net.api.HisiDVApi
                    return (T) ApiServiceModule_ProvideHisiDVApiFactory.provideHisiDVApi(singletonComponent.deviceRetrofitProvider.get());

                    // Also created from device Retrofit id 9, as a separate cached interface.
                    case 12:
                    // com.altavan.sportdv.net.api.HisiDV2Api
                    return (T) ApiServiceModule_ProvideHisiDV2ApiFactory.provideHisiDV2Api(singletonComponent.deviceRetrofitProvider.get());

                    // Created from device Retrofit id 9.
                    case 13:
                    // com.altavan.sportdv.net.api.NovatekApi
                    return (T) ApiServiceModule_ProvideNovatekApiFactory.provideNovatekApi(singletonComponent.deviceRetrofitProvider.get());

                    // Created from device Retrofit id 9.
                    case 14:
                    // com.altavan.sportdv.net.api.IcatchV77Api
                    return (T) ApiServiceModule_ProvideIcatchV77ApiFactory.provideIcatchV77Api(singletonComponent.deviceRetrofitProvider.get());

                    // Created from device Retrofit id 9.
                    case 15:
                    // com.altavan.sportdv.net.api.XdvApi
                    return (T) ApiServiceModule_ProvideXdvApiFactory.provideXdvApi(singletonComponent.deviceRetrofitProvider.get());

                    // Created from device Retrofit id 9, unlike NewMstartApi in case 17.
                    case 16:
                    // com.altavan.sportdv.net.protocol.mstart.MstartApi
                    return (T) ApiServiceModule_ProvideMstartApiFactory.provideMstartApi(singletonComponent.deviceRetrofitProvider.get());

                    // Reads Retrofit id 18, not the device Retrofit, so it runs over client id 19.
                    case 17:
                    // com.altavan.sportdv.net.protocol.mstart.NewMstartApi
                    return (T) ApiServiceModule_ProvideNewMstartApiFactory.provideNewMstartApi(singletonComponent.deviceIPInterceptorRetrofitProvider.get());

                    // Built over client id 19. Only case 17 asks for this Retrofit.
                    case 18:
                    // retrofit2.Retrofit
                    return (T) HttpModule_ProvideDeviceIPInterceptorRetrofitFactory.provideDeviceIPInterceptorRetrofit(singletonComponent.deviceIPInterceptorOkHttpClientProvider.get());

                    // Argument-free like client id 10, but a separate instance with its own
                    // configuration from HttpModule.
                    case 19:
                    // okhttp3.OkHttpClient
                    return (T) HttpModule_ProvideDeviceIPInterceptorOkHttpClientFactory.provideDeviceIPInterceptorOkHttpClient();

                    // Created from device Retrofit id 9.
                    case 20:
                    // com.altavan.sportdv.net.protocol.mstart.GO9MstartApi
                    return (T) ApiServiceModule_ProvideGO9MstartApiFactory.provideGO9MstartApi(singletonComponent.deviceRetrofitProvider.get());

                    // Reads download Retrofit id 22.
                    case 21:
                    // com.altavan.sportdv.net.api.DownloadAPI
                    return (T) ApiServiceModule_ProvideDownloadApiFactory.provideDownloadApi(singletonComponent.downloadRetrofitProvider.get());

                    // Built with no client from this graph, so it shares neither the main nor the
                    // device client.
                    case 22:
                    // retrofit2.Retrofit
                    return (T) HttpModule_ProvideDownloadRetrofitFactory.provideDownloadRetrofit();

                    // Created from device Retrofit id 9.
                    case 23:
                    // com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartApi
                    return (T) ApiServiceModule_ProvideEk7000ProMstartApiFactory.provideEk7000ProMstartApi(singletonComponent.deviceRetrofitProvider.get());

                    // Reads mall client id 25. getMallApi wraps the result into a MallApi on each
                    // call.
                    case 24:
                    // retrofit2.Retrofit
                    return (T) HttpModule_ProvideMallRetrofitFactory.provideMallRetrofit(singletonComponent.mallOkHttpClientProvider.get());

                    // Same inputs as case 5, the application Context and the shared interceptor,
                    // but produced by a different HttpModule method and cached separately.
                    case 25:
                    // okhttp3.OkHttpClient
                    return (T) HttpModule_ProvideMallOkHttpClientFactory.provideMallOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule), singletonComponent.authInterceptorProvider.get());

                    // Needs no inputs. The single cached manager is shared by every screen that
                    // injects it.
                    case 26:
                    // com.altavan.commlib.IStartModuleActivityManager
                    return (T) AppModule_ProvideStartActivityManagerFactory.provideStartActivityManager();

                    // Written with the full package name because the simple name
                    // AppModule_ProvideServerApiFactory is already imported for the mall module.
                    // The import would otherwise select the mall class, which builds a MallApi.
                    case 27:
                    // com.altavan.community.datasource.CommunityApi
                    return (T) com.altavan.community.di.AppModule_ProvideServerApiFactory.provideServerApi(singletonComponent.cnestRetrofitProvider.get());

                    // No inputs. SignInActivity is the only receiver in this graph.
                    case 28:
                    // com.altavan.commlib.RewardTipDialogManager
                    return (T) AppModule_ProvideRewardTipDialogManagerFactory.provideRewardTipDialogManager();

                    // Built on the main Retrofit (id 4), like the CommunityApi.
                    case 29:
                    // com.altavan.community.datasource.SurprisedApi
                    return (T) AppModule_ProvideSurprisedApiFactory.provideSurprisedApi(singletonComponent.cnestRetrofitProvider.get());

                    // Receives the Application, not a plain Context, from the same module.
                    case 30:
                    // com.altavan.mall.viewmodel.AppEventViewModel
                    return (T) AppModule_ProvideAppEventViewModelFactory.provideAppEventViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.applicationContextModule));

                    // Reached only for an id outside 0 to 30; the id becomes the AssertionError
                    // message.
                    default:
                    throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Per-service child component. It caches nothing itself, and its only bindings come from the
     * singleton graph or are built per injection.
     */
    public static final class ServiceCImpl extends SportApplication_HiltComponents.ServiceC {

        /**
         * Self reference matching the pattern of the other components.
         */
        public final ServiceCImpl serviceCImpl = this;

        /**
         * The parent graph from which cached providers and DAOs are read.
         */
        public final SingletonCImpl singletonCImpl;

        /**
         * Only the parent is stored. The service argument is required non-null by ServiceCBuilder
         * before this runs.
         */
        public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
            this.singletonCImpl = singletonCImpl;
        }

        /**
         * Builds a new RemoteDataSource on each call from the application Context, the cached
         * CommunityApi and a newly derived UserInfoDAO.
         */
        private RemoteDataSource createRemoteDataSource() {
            return new RemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                    singletonCImpl.communityApiProvider.get(), singletonCImpl.getUserInfoDAO());
        }

        /**
         * Interface entry point; it delegates and drops the returned instance.
         */
        @Override
        public void injectUploadService(UploadService uploadService) {
            injectUploadService2(uploadService);
        }

        /**
         * Injects a fresh RemoteDataSource and a fresh UserTaskViewModel. Nothing here is shared
         * with the activities' data sources.
         */
        public final UploadService injectUploadService2(UploadService instance) {
            UploadService_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            UploadService_MembersInjector.injectUserTaskViewModel(instance, singletonCImpl.createUserTaskViewModel());
            return instance;
        }
    }

    /**
     * Child component that survives configuration changes of its activities. Its only own binding
     * is the retained lifecycle, cached once per instance.
     */
    public static final class ActivityRetainedCImpl extends SportApplication_HiltComponents.ActivityRetainedC {

        /**
         * DoubleCheck-wrapped, so every request within one retained component returns the same
         * lifecycle object.
         */
        public Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

        public final ActivityRetainedCImpl activityRetainedCImpl = this;

        public final SingletonCImpl singletonCImpl;

        /**
         * The holder is passed to initialize, which does not read it; only the lifecycle provider
         * is created.
         */
        public ActivityRetainedCImpl(SingletonCImpl singletonCImpl, SavedStateHandleHolder savedStateHandleHolderParam) {
            this.singletonCImpl = singletonCImpl;
            initialize(savedStateHandleHolderParam);
        }

        /**
         * Each activity component built here shares this retained component, and so its retained
         * lifecycle.
         */
        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        /**
         * The first call creates the lifecycle, and later calls return the same object.
         */
        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return provideActivityRetainedLifecycleProvider.get();
        }

        /**
         * Creates the provider only; the lifecycle is built on first get.
         */
        public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
            this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
        }

        /**
         * Provider for this component's bindings, chosen by id. Only id 0 exists.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {

            public final SingletonCImpl singletonComponent;

            public final ActivityRetainedCImpl activityRetainedCImpl;

            public final int id;

            public SwitchingProvider(SingletonCImpl singletonComponent,
                    ActivityRetainedCImpl activityRetainedCImpl, int id) {
                this.singletonComponent = singletonComponent;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Any id other than 0 ends in the AssertionError below.
                switch (id) {
                    case 0:
                    // dagger.hilt.android.ActivityRetainedLifecycle
                    return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

                    // The AssertionError carries the unknown id as its message.
                    default:
                    throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Component created for each view model request. Its providers are not memoized, so each get
     * constructs a new view model with newly built repositories or data sources.
     */
    public static final class ViewModelCImpl extends SportApplication_HiltComponents.ViewModelC {

        /**
         * This and the other view model provider fields are plain SwitchingProviders, not
         * DoubleCheck, so two gets on one field give two different objects.
         */
        public Provider<CoinDetailViewModel> coinDetailViewModelProvider;

        public Provider<CommentDetailsViewModel> commentDetailsViewModelProvider;

        public Provider<ContactViewModel> contactViewModelProvider;

        public Provider<CouponViewModel> couponViewModelProvider;

        public Provider<DynamicLabelViewModel> dynamicLabelViewModelProvider;

        public Provider<DynamicsViewModel> dynamicsViewModelProvider;

        public Provider<FansOrFollowListViewModel> fansOrFollowListViewModelProvider;

        public Provider<GoodsDetailViewModel> goodsDetailViewModelProvider;

        public Provider<GoodsViewModel> goodsViewModelProvider;

        public Provider<GradeViewModel> gradeViewModelProvider;

        public Provider<InputAddressViewModel> inputAddressViewModelProvider;

        public Provider<NoticeViewModel> noticeViewModelProvider;

        public Provider<OrderViewModel> orderViewModelProvider;

        public Provider<PaySuccessViewModel> paySuccessViewModelProvider;

        public Provider<PersonalInfoViewModel> personalInfoViewModelProvider;

        public Provider<PrePaymentViewModel> prePaymentViewModelProvider;

        public Provider<RecommendViewModel> recommendViewModelProvider;

        public Provider<RewardViewModel> rewardViewModelProvider;

        public Provider<SendEmailViewModel> sendEmailViewModelProvider;

        public Provider<SurprisedTaskViewModel> surprisedTaskViewModelProvider;

        public Provider<SurprisedViewModel> surprisedViewModelProvider;

        public Provider<TalkDynamicListViewModel> talkDynamicListViewModelProvider;

        public Provider<TalkLabelViewModel> talkLabelViewModelProvider;

        /**
         * Passed to each SwitchingProvider so cases can call this component's create methods.
         */
        public final ViewModelCImpl viewModelCImpl = this;

        public final SingletonCImpl singletonCImpl;

        /**
         * Kept so that the view models' providers can carry it, though no case here reads it.
         */
        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * The handle and lifecycle are required non-null by ViewModelCBuilder. Here they only pass
         * into initialize, which creates the 23 providers.
         */
        public ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            initialize(savedStateHandleParam, viewModelLifecycleParam);
        }

        /**
         * A new RemoteDataSource per call. Cases 1, 5, 6, 11, 14, 16 and 21 each call it, so no
         * two view models share a data source.
         */
        private RemoteDataSource createRemoteDataSource() {
            return new RemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                    singletonCImpl.communityApiProvider.get(), singletonCImpl.getUserInfoDAO());
        }

        /**
         * Pairs a newly wrapped MallApi with a newly derived UserInfoDAO.
         */
        public final SurprisedTaskRepository createSurprisedTaskRepository() {
            return new SurprisedTaskRepository(singletonCImpl.getMallApi(), singletonCImpl.getUserInfoDAO());
        }

        /**
         * Maps 23 class-name keys to their providers. LazyClassKeyMap lets callers look up by
         * Class while the keys stay strings. The key set must match getViewModelKeys in
         * ActivityCImpl: an entry here without an enabled key there, or the reverse, leaves that
         * view model unreachable.
         */
        @Override
        public Map getHiltViewModelMap() {
            return LazyClassKeyMap.of(MapBuilder.<String, Provider>newMapBuilder(23)
                    .put(CoinDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, coinDetailViewModelProvider)
                    .put(CommentDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, commentDetailsViewModelProvider)
                    .put(ContactViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, contactViewModelProvider)
                    .put(CouponViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelClassName, couponViewModelProvider)
                    .put(DynamicLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, dynamicLabelViewModelProvider)
                    .put(DynamicsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, dynamicsViewModelProvider)
                    .put(FansOrFollowListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelClassName, fansOrFollowListViewModelProvider)
                    .put(GoodsDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, goodsDetailViewModelProvider)
                    .put(GoodsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, goodsViewModelProvider)
                    .put(GradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelClassName, gradeViewModelProvider)
                    .put(InputAddressViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, inputAddressViewModelProvider)
                    .put(NoticeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelClassName, noticeViewModelProvider)
                    .put(OrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, orderViewModelProvider)
                    .put(PaySuccessViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, paySuccessViewModelProvider)
                    .put(PersonalInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelName, personalInfoViewModelProvider)
                    .put(PrePaymentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, prePaymentViewModelProvider)
                    .put(RecommendViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, recommendViewModelProvider)
                    .put(RewardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelKey, rewardViewModelProvider)
                    .put(SendEmailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelKey, sendEmailViewModelProvider)
                    .put(SurprisedTaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelKey, surprisedTaskViewModelProvider)
                    .put(SurprisedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelKey, surprisedViewModelProvider)
                    .put(TalkDynamicListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, talkDynamicListViewModelProvider)
                    .put(TalkLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey.className, talkLabelViewModelProvider).build());
        }

        /**
         * Empty: no view model here is created with assisted arguments.
         */
        @Override
        public Map getHiltViewModelAssistedMap() {
            return Collections.emptyMap();
        }

        /**
         * New per call; all three single-argument mall repositories below follow this pattern over
         * getMallApi.
         */
        public final CoinDetailRepository createCoinDetailRepository() {
            return new CoinDetailRepository(singletonCImpl.getMallApi());
        }

        public final GoodsDetailRepository createGoodsDetailRepository() {
            return new GoodsDetailRepository(singletonCImpl.getMallApi());
        }

        public final GoodsRepository createGoodsRepository() {
            return new GoodsRepository(singletonCImpl.getMallApi());
        }

        /**
         * Ids run 0 to 22, each used once and matched to the case of the same number in
         * SwitchingProvider.get. Neither parameter is read.
         */
        public final void initialize(final SavedStateHandle savedStateHandleParam,
                final ViewModelLifecycle viewModelLifecycleParam) {
            this.coinDetailViewModelProvider = new SwitchingProvider<CoinDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
            this.commentDetailsViewModelProvider = new SwitchingProvider<CommentDetailsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
            this.contactViewModelProvider = new SwitchingProvider<ContactViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
            this.couponViewModelProvider = new SwitchingProvider<CouponViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
            this.dynamicLabelViewModelProvider = new SwitchingProvider<DynamicLabelViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
            this.dynamicsViewModelProvider = new SwitchingProvider<DynamicsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
            this.fansOrFollowListViewModelProvider = new SwitchingProvider<FansOrFollowListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
            this.goodsDetailViewModelProvider = new SwitchingProvider<GoodsDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
            this.goodsViewModelProvider = new SwitchingProvider<GoodsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
            this.gradeViewModelProvider = new SwitchingProvider<GradeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
            this.inputAddressViewModelProvider = new SwitchingProvider<InputAddressViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
            this.noticeViewModelProvider = new SwitchingProvider<NoticeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
            this.orderViewModelProvider = new SwitchingProvider<OrderViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
            this.paySuccessViewModelProvider = new SwitchingProvider<PaySuccessViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
            this.personalInfoViewModelProvider = new SwitchingProvider<PersonalInfoViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
            this.prePaymentViewModelProvider = new SwitchingProvider<PrePaymentViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
            this.recommendViewModelProvider = new SwitchingProvider<RecommendViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
            this.rewardViewModelProvider = new SwitchingProvider<RewardViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
            this.sendEmailViewModelProvider = new SwitchingProvider<SendEmailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
            this.surprisedTaskViewModelProvider = new SwitchingProvider<SurprisedTaskViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
            this.surprisedViewModelProvider = new SwitchingProvider<SurprisedViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
            this.talkDynamicListViewModelProvider = new SwitchingProvider<TalkDynamicListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
            this.talkLabelViewModelProvider = new SwitchingProvider<TalkLabelViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
        }

        /**
         * New repository per call, taking a newly wrapped MallApi.
         */
        public final InputAddressRepository createInputAddressRepository() {
            return new InputAddressRepository(singletonCImpl.getMallApi());
        }

        /**
         * New repository per call, taking a newly wrapped MallApi.
         */
        public final OrderRepository createOrderRepository() {
            return new OrderRepository(singletonCImpl.getMallApi());
        }

        /**
         * Also receives a UserInfoDAO, like the SurprisedTask and Reward repositories.
         */
        public final RepPaymentRepository createRepPaymentRepository() {
            return new RepPaymentRepository(singletonCImpl.getMallApi(), singletonCImpl.getUserInfoDAO());
        }

        /**
         * Called by both case 13 and case 20, each call giving a separate repository.
         */
        public final RepSuccessRepository createRepSuccessRepository() {
            return new RepSuccessRepository(singletonCImpl.getMallApi());
        }

        /**
         * Takes MallApi and UserInfoDAO, both freshly derived.
         */
        public final RewardRepository createRewardRepository() {
            return new RewardRepository(singletonCImpl.getMallApi(), singletonCImpl.getUserInfoDAO());
        }

        public final SendEmailRepository createSendEmailRepository() {
            return new SendEmailRepository(singletonCImpl.getMallApi());
        }

        /**
         * New per call. Only case 20 uses it.
         */
        public final SurpriseRepository createSurpriseRepository() {
            return new SurpriseRepository(singletonCImpl.getMallApi());
        }

        // Creates the view model selected by id.
        public static final class SwitchingProvider<T> implements Provider<T> {

            /**
             * Used by cases that need the application Context, Application or a cached API.
             */
            public final SingletonCImpl singletonComponent;

            public final ActivityRetainedCImpl activityRetainedCImpl;

            /**
             * Used by cases that need a repository or a RemoteDataSource from this component.
             */
            public final ViewModelCImpl viewModelCImpl;

            /**
             * Selects the case in get and stays fixed for the provider's lifetime.
             */
            public final int id;

            public SwitchingProvider(SingletonCImpl singletonComponent,
                    ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl,
                    int id) {
                this.singletonComponent = singletonComponent;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // No result is cached here, so every get runs its case again.
                switch (id) {
                    // One repository built over a fresh MallApi.
                    case 0:
                    // com.altavan.mall.viewmodel.CoinDetailViewModel
                    return (T) new CoinDetailViewModel(viewModelCImpl.createCoinDetailRepository());

                    // Takes the application Context and a new RemoteDataSource.
                    case 1:
                    // com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel
                    return (T) new CommentDetailsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule),
                            viewModelCImpl.createRemoteDataSource());

                    // Only the application Context is injected.
                    case 2:
                    // com.altavan.community.ui.friend.ContactViewModel
                    return (T) new ContactViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // Shares the singleton SurprisedApi with GradeViewModel.
                    case 3:
                    // com.altavan.community.ui.coupon.CouponViewModel
                    return (T) new CouponViewModel(singletonComponent.surprisedApiProvider.get());

                    // Uses the cached CommunityApi directly, not a RemoteDataSource.
                    case 4:
                    // com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel
                    return (T) new DynamicLabelViewModel(singletonComponent.communityApiProvider.get());

                    // Argument order is the data source first, then the Context. It is the reverse
                    // of case 1.
                    case 5:
                    // com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel
                    return (T) new DynamicsViewModel(viewModelCImpl.createRemoteDataSource(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // A new RemoteDataSource only.
                    case 6:
                    // com.altavan.community.ui.personal.fans.FansOrFollowListViewModel
                    return (T) new FansOrFollowListViewModel(viewModelCImpl.createRemoteDataSource());

                    // A new GoodsDetailRepository.
                    case 7:
                    // com.altavan.mall.viewmodel.GoodsDetailViewModel
                    return (T) new GoodsDetailViewModel(viewModelCImpl.createGoodsDetailRepository());

                    // A new GoodsRepository.
                    case 8:
                    // com.altavan.mall.viewmodel.GoodsViewModel
                    return (T) new GoodsViewModel(viewModelCImpl.createGoodsRepository());

                    // Same SurprisedApi instance as case 3.
                    case 9:
                    // com.altavan.community.ui.grade.GradeViewModel
                    return (T) new GradeViewModel(singletonComponent.surprisedApiProvider.get());

                    // The second argument is the Application, not a plain Context.
                    case 10:
                    // com.altavan.mall.viewmodel.InputAddressViewModel
                    return (T) new InputAddressViewModel(viewModelCImpl.createInputAddressRepository(),
                            ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.applicationContextModule));

                    // A new RemoteDataSource only.
                    case 11:
                    // com.altavan.community.ui.notice.NoticeViewModel
                    return (T) new NoticeViewModel(viewModelCImpl.createRemoteDataSource());

                    // A new OrderRepository.
                    case 12:
                    // com.altavan.mall.viewmodel.OrderViewModel
                    return (T) new OrderViewModel(viewModelCImpl.createOrderRepository());

                    // A new RepSuccessRepository.
                    case 13:
                    // com.altavan.mall.viewmodel.PaySuccessViewModel
                    return (T) new PaySuccessViewModel(viewModelCImpl.createRepSuccessRepository());

                    // Data source first, then the Context.
                    case 14:
                    // com.altavan.community.ui.personal.PersonalInfoViewModel
                    return (T) new PersonalInfoViewModel(viewModelCImpl.createRemoteDataSource(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // A new RepPaymentRepository, which also carries a UserInfoDAO.
                    case 15:
                    // com.altavan.mall.viewmodel.PrePaymentViewModel
                    return (T) new PrePaymentViewModel(viewModelCImpl.createRepPaymentRepository());

                    // Data source first, then the Context.
                    case 16:
                    // com.altavan.community.ui.findpage.RecommendViewModel
                    return (T) new RecommendViewModel(viewModelCImpl.createRemoteDataSource(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // A new RewardRepository with MallApi and UserInfoDAO.
                    case 17:
                    // com.altavan.mall.viewmodel.RewardViewModel
                    return (T) new RewardViewModel(viewModelCImpl.createRewardRepository());

                    // A new SendEmailRepository.
                    case 18:
                    // com.altavan.mall.viewmodel.SendEmailViewModel
                    return (T) new SendEmailViewModel(viewModelCImpl.createSendEmailRepository());

                    // A new SurprisedTaskRepository with MallApi and UserInfoDAO.
                    case 19:
                    // com.altavan.mall.viewmodel.SurprisedTaskViewModel
                    return (T) new SurprisedTaskViewModel(viewModelCImpl.createSurprisedTaskRepository());

                    // The only case taking two repositories. Each comes from its own create call,
                    // so the RepSuccessRepository here is not the one given to
                    // PaySuccessViewModel.
                    case 20:
                    // com.altavan.mall.viewmodel.SurprisedViewModel
                    return (T) new SurprisedViewModel(viewModelCImpl.createSurpriseRepository(), viewModelCImpl.createRepSuccessRepository());

                    // Data source first, then the Context.
                    case 21:
                    // com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel
                    return (T) new TalkDynamicListViewModel(viewModelCImpl.createRemoteDataSource(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

                    // Uses the cached CommunityApi, like case 4.
                    case 22:
                    // com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel
                    return (T) new TalkLabelViewModel(singletonComponent.communityApiProvider.get());

                    // Only ids outside 0 to 22 reach here; the id becomes the AssertionError
                    // message.
                    default:
                    throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Per-activity component. It injects activity members and supplies the view model factory
     * inputs. Each injection draws cached objects from the singleton graph and builds data sources
     * and view models on the spot.
     */
    public static final class ActivityCImpl extends SportApplication_HiltComponents.ActivityC {

        /**
         * Passed to fragment and view builders so their components can reach this activity
         * component.
         */
        public final ActivityCImpl activityCImpl = this;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Stores only the two parents; the activity argument is checked non-null by
         * ActivityCBuilder.
         */
        public ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        /**
         * Delegates to the method that sets the community base-activity members.
         */
        @Override
        public void injectTalkDynamicListActivity(
                TalkDynamicListActivity talkDynamicListActivity) {
            injectTalkDynamicListActivity2(talkDynamicListActivity);
        }

        @Override
        public void injectGoodsDetailActivity(GoodsDetailActivity goodsDetailActivity) {
            injectGoodsDetailActivity2(goodsDetailActivity);
        }

        /**
         * Empty body: this activity receives no members from this component.
         */
        @Override
        public void injectCoinDetailedHomeActivity(CoinDetailedHomeActivity coinDetailedHomeActivity) {
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectCouponHomeActivity(CouponHomeActivity couponHomeActivity) {
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
            injectMainActivity2(mainActivity);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectRewardDetailActivity(RewardDetailActivity rewardDetailActivity) {
        }

        @Override
        public void injectOrderListActivity(OrderListActivity orderListActivity) {
            injectOrderListActivity2(orderListActivity);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectSelectTalkListActivity(SelectTalkListActivity selectTalkListActivity) {
        }

        @Override
        public void injectDynamicSchemesActivity(
                DynamicSchemesActivity dynamicSchemesActivity) {
            injectDynamicSchemesActivity2(dynamicSchemesActivity);
        }

        @Override
        public void injectDeleteAccountActivity(
                DeleteAccountActivity deleteAccountActivity) {
            injectDeleteAccountActivity2(deleteAccountActivity);
        }

        /**
         * Each fragment component built from here keeps this activity component as its parent and
         * reuses its RemoteDataSource creation.
         */
        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        /**
         * A new builder per call. It shares the retained component but not this activity
         * component.
         */
        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        /**
         * Holds a Boolean per view model class name, taken from each KeyModule method, 23 entries
         * in all. It is paired with ViewModelCImpl.getHiltViewModelMap, whose keys must be the
         * same set.
         */
        public Map getViewModelKeys() {
            return LazyClassKeyMap.of(MapBuilder.<String, Boolean>newMapBuilder(23)
                    .put(CoinDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, CoinDetailViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(CommentDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, CommentDetailsViewModel_HiltModules.KeyModule.isEnabled())
                    .put(ContactViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, ContactViewModel_HiltModules.KeyModule.provideKey())
                    .put(CouponViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelClassName, CouponViewModel_HiltModules.KeyModule.isEnabled())
                    .put(DynamicLabelViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, DynamicLabelViewModel_HiltModules.KeyModule.isEnabled())
                    .put(DynamicsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, DynamicsViewModel_HiltModules.KeyModule.isEnabled())
                    .put(FansOrFollowListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelClassName, FansOrFollowListViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(GoodsDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, GoodsDetailViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(GoodsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, GoodsViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(GradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelClassName, GradeViewModel_HiltModules.KeyModule.isEnabled())
                    .put(InputAddressViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, InputAddressViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(NoticeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelClassName, NoticeViewModel_HiltModules.KeyModule.isEnabled())
                    .put(OrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, OrderViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(PaySuccessViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, PaySuccessViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(PersonalInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelName, PersonalInfoViewModel_HiltModules.KeyModule.isEnabled())
                    .put(PrePaymentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, PrePaymentViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(RecommendViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, RecommendViewModel_HiltModules.KeyModule.provideKey())
                    .put(RewardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelKey, RewardViewModel_HiltModules.KeyModule.provideEnabled())
                    .put(SendEmailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelKey, SendEmailViewModel_HiltModules.KeyModule.isEnabled())
                    .put(SurprisedTaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelKey, SurprisedTaskViewModel_HiltModules.KeyModule.isEnabled())
                    .put(SurprisedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelKey, SurprisedViewModel_HiltModules.KeyModule.isEnabled())
                    .put(TalkDynamicListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, TalkDynamicListViewModel_HiltModules.KeyModule.isEnabled())
                    .put(TalkLabelViewModel_HiltModules_KeyModule_Provide_LazyMapKey.className, TalkLabelViewModel_HiltModules.KeyModule.isEnabled()).build());
        }

        /**
         * Injects the newly derived UserInfoDAO and the cached CnestApi.
         */
        public final BaseLocationActivity injectBaseLocationActivity2(
                BaseLocationActivity instance) {
            BaseLocationActivity_MembersInjector.injectUserInfoDAO(instance, singletonCImpl.getUserInfoDAO());
            BaseLocationActivity_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            return instance;
        }

        /**
         * Sets the two community base-activity members: the shared start-activity manager and a
         * new RemoteDataSource from this component.
         */
        public final CommetDetailsActivity injectCommetDetailsActivity2(
                CommetDetailsActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        /**
         * Only the cached CnestApi is injected.
         */
        public final DeleteAccountActivity injectDeleteAccountActivity2(
                DeleteAccountActivity instance) {
            DeleteAccountActivity_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            return instance;
        }

        /**
         * Gets a new UserTaskViewModel, not a shared one.
         */
        public final DynamicCreateActivity injectDynamicCreateActivity2(
                DynamicCreateActivity instance) {
            DynamicCreateActivity_MembersInjector.injectUserTaskViewModel(instance, singletonCImpl.createUserTaskViewModel());
            return instance;
        }

        /**
         * Same two base members as the other community detail screens.
         */
        public final DynamicDetailsActivity injectDynamicDetailsActivity2(
                DynamicDetailsActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        /**
         * Same two base members: shared manager, new data source.
         */
        public final DynamicPhotoDetailsAcivity injectDynamicPhotoDetailsAcivity2(
                DynamicPhotoDetailsAcivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        /**
         * Injects only the manager, through its own injector rather than the community base one,
         * so it gets no RemoteDataSource.
         */
        public final DynamicSchemesActivity injectDynamicSchemesActivity2(
                DynamicSchemesActivity instance) {
            DynamicSchemesActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * Same two base members: shared manager, new data source.
         */
        public final DynamicVideoDetailsActivity injectDynamicVideoDetailsActivity2(
                DynamicVideoDetailsActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        /**
         * Same two base members: shared manager, new data source.
         */
        public final FansOrFollowListActivity injectFansOrFollowListActivity2(
                FansOrFollowListActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        /**
         * Only the shared start-activity manager.
         */
        public final GoodsDetailActivity injectGoodsDetailActivity2(GoodsDetailActivity instance) {
            GoodsDetailActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * Only a newly derived UserInfoDAO.
         */
        public final GradeActivity injectGradeActivity2(GradeActivity instance) {
            GradeActivity_MembersInjector.injectUserInfoDAO(instance, singletonCImpl.getUserInfoDAO());
            return instance;
        }

        /**
         * Receives the cached HisiDVApi, the same instance getHisiDvApi returns.
         */
        public final HytHaisiTestActivity injectHytHaisiTestActivity2(
                HytHaisiTestActivity instance) {
            HytHaisiTestActivity_MembersInjector.injectHisiDVApi(instance, singletonCImpl.hisiDVApiProvider.get());
            return instance;
        }

        /**
         * Only the shared start-activity manager.
         */
        public final InputAddressActivity injectInputAddressActivity2(
                InputAddressActivity instance) {
            InputAddressActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * Combines the enabled-key map with a new ViewModelCBuilder. Fragments delegate here, so a
         * fragment and its activity resolve view models from the same key set.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
        }

        /**
         * Only the cached CnestApi.
         */
        public final InviteActivity injectInviteActivity2(InviteActivity instance) {
            InviteActivity_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            return instance;
        }

        @Override
        public void injectUpdateFirmwareActivity(
                UpdateFirmwareActivity updateFirmwareActivity) {
            injectUpdateFirmwareActivity2(updateFirmwareActivity);
        }

        /**
         * Four members, in order: a new UserTaskViewModel, the cached CnestApi, a new UserInfoDAO
         * and a new UserAccountViewModel.
         */
        public final MainActivity injectMainActivity2(MainActivity instance) {
            MainActivity_MembersInjector.injectUserTaskViewModel(instance, singletonCImpl.createUserTaskViewModel());
            MainActivity_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            MainActivity_MembersInjector.injectUserInfoDAO(instance, singletonCImpl.getUserInfoDAO());
            MainActivity_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            return instance;
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectPrePaymentDetailActivity(PrePaymentDetailActivity prePaymentDetailActivity) {
        }

        /**
         * Receives the singleton AppEventViewModel, the same object OrderListActivity gets.
         */
        public final OrderDetailActivity injectOrderDetailActivity2(OrderDetailActivity instance) {
            OrderDetailActivity_MembersInjector.injectAppEventViewModel(instance, singletonCImpl.createAppEventViewModel());
            return instance;
        }

        @Override
        public void injectSignInActivity(SignInActivity signInActivity) {
            injectSignInActivity2(signInActivity);
        }

        /**
         * Same singleton AppEventViewModel as OrderDetailActivity.
         */
        public final OrderListActivity injectOrderListActivity2(OrderListActivity instance) {
            OrderListActivity_MembersInjector.injectAppEventViewModel(instance, singletonCImpl.createAppEventViewModel());
            return instance;
        }

        @Override
        public void injectPersonalInfoActivity(PersonalInfoActivity personalInfoActivity) {
            injectPersonalInfoActivity2(personalInfoActivity);
        }

        /**
         * Shared manager plus a new UserAccountViewModel.
         */
        public final PaySuccessActivity injectPaySuccessActivity2(PaySuccessActivity instance) {
            PaySuccessActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            PaySuccessActivity_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            return instance;
        }

        @Override
        public void injectOrderDetailActivity(OrderDetailActivity orderDetailActivity) {
            injectOrderDetailActivity2(orderDetailActivity);
        }

        /**
         * Same two base members: shared manager, new data source.
         */
        public final PersonalDynammicsActivity injectPersonalDynammicsActivity2(
                PersonalDynammicsActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        @Override
        public void injectReportActivity(ReportActivity reportActivity) {
            injectReportActivity2(reportActivity);
        }

        /**
         * Sets the community base members first, then its own UserInfoDAO.
         */
        public final PersonalInfoActivity injectPersonalInfoActivity2(
                PersonalInfoActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            PersonalInfoActivity_MembersInjector.injectUserInfoDAO(instance, singletonCImpl.getUserInfoDAO());
            return instance;
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectFriendHomeActivity(FriendHomeActivity friendHomeActivity) {
        }

        /**
         * Uses its own injector for both the data source and the manager, not the community base
         * injector.
         */
        public final ReportActivity injectReportActivity2(ReportActivity instance) {
            ReportActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            ReportActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        @Override
        public void injectInviteActivity(InviteActivity inviteActivity) {
            injectInviteActivity2(inviteActivity);
        }

        /**
         * Shared manager, the singleton RewardTipDialogManager and a new UserAccountViewModel.
         */
        public final SignInActivity injectSignInActivity2(SignInActivity instance) {
            SignInActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            SignInActivity_MembersInjector.injectRewardTipDialogManager(instance, singletonCImpl.rewardTipDialogManagerProvider.get());
            SignInActivity_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            return instance;
        }

        @Override
        public void injectDynamicCreateActivity(
                DynamicCreateActivity dynamicCreateActivity) {
            injectDynamicCreateActivity2(dynamicCreateActivity);
        }

        /**
         * Same two base members: shared manager, new data source.
         */
        public final TalkDynamicListActivity injectTalkDynamicListActivity2(
                TalkDynamicListActivity instance) {
            CommunityBaseActivity_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseActivity_MembersInjector.injectRemoteDataSource(instance, createRemoteDataSource());
            return instance;
        }

        @Override
        public void injectInputAddressActivity(InputAddressActivity inputAddressActivity) {
            injectInputAddressActivity2(inputAddressActivity);
        }

        /**
         * Only the cached CnestApi.
         */
        public final UpdateFirmwareActivity injectUpdateFirmwareActivity2(
                UpdateFirmwareActivity instance) {
            UpdateFirmwareActivity_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            return instance;
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectScanGoodsListActivity(ScanGoodsListActivity scanGoodsListActivity) {
        }

        /**
         * New per call, from the application Context, the cached CommunityApi and a fresh
         * UserInfoDAO. Both this component's injections and FragmentCImpl's call it, so each
         * screen gets its own instance.
         */
        public final RemoteDataSource createRemoteDataSource() {
            return new RemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                    singletonCImpl.communityApiProvider.get(), singletonCImpl.getUserInfoDAO());
        }

        @Override
        public void injectPaySuccessActivity(PaySuccessActivity paySuccessActivity) {
            injectPaySuccessActivity2(paySuccessActivity);
        }

        /**
         * Views built from here see this activity component but no fragment component.
         */
        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectNoticeHomeActivity(NoticeHomeActivity noticeHomeActivity) {
        }

        @Override
        public void injectDynamicDetailsActivity(
                DynamicDetailsActivity dynamicDetailsActivity) {
            injectDynamicDetailsActivity2(dynamicDetailsActivity);
        }

        @Override
        public void injectHytHaisiTestActivity(HytHaisiTestActivity hytHaisiTestActivity) {
            injectHytHaisiTestActivity2(hytHaisiTestActivity);
        }

        @Override
        public void injectCommetDetailsActivity(
                CommetDetailsActivity commetDetailsActivity) {
            injectCommetDetailsActivity2(commetDetailsActivity);
        }

        @Override
        public void injectBaseLocationActivity(BaseLocationActivity baseLocationActivity) {
            injectBaseLocationActivity2(baseLocationActivity);
        }

        @Override
        public void injectDynamicPhotoDetailsAcivity(
                DynamicPhotoDetailsAcivity dynamicPhotoDetailsAcivity) {
            injectDynamicPhotoDetailsAcivity2(dynamicPhotoDetailsAcivity);
        }

        @Override
        public void injectGradeActivity(GradeActivity gradeActivity) {
            injectGradeActivity2(gradeActivity);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectAllRewardActivity(AllRewardActivity allRewardActivity) {
        }

        @Override
        public void injectDynamicVideoDetailsActivity(
                DynamicVideoDetailsActivity dynamicVideoDetailsActivity) {
            injectDynamicVideoDetailsActivity2(dynamicVideoDetailsActivity);
        }

        @Override
        public void injectFansOrFollowListActivity(
                FansOrFollowListActivity fansOrFollowListActivity) {
            injectFansOrFollowListActivity2(fansOrFollowListActivity);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectAuditNoticeListActivity(AuditNoticeListActivity auditNoticeListActivity) {
        }

        @Override
        public void injectPersonalDynammicsActivity(
                PersonalDynammicsActivity personalDynammicsActivity) {
            injectPersonalDynammicsActivity2(personalDynammicsActivity);
        }
    }

    /**
     * Component for views attached directly to an activity. It only stores its parents and binds
     * nothing of its own.
     */
    public static final class ViewCImpl extends SportApplication_HiltComponents.ViewC {

        public final ViewCImpl viewCImpl = this;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        /**
         * The view argument is required non-null by ViewCBuilder and is not stored.
         */
        public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, View viewParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * Per-fragment component. Cached objects come from the singleton graph, and RemoteDataSource
     * instances come from the parent activity component.
     */
    public static final class FragmentCImpl extends SportApplication_HiltComponents.FragmentC {

        public final FragmentCImpl fragmentCImpl = this;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        /**
         * Stores the three parents; the fragment argument is checked by FragmentCBuilder.
         */
        public FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, Fragment fragmentParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        /**
         * Delegates to the parent activity, so fragment view models use the same key map and
         * builder inputs as the activity's.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return activityCImpl.getHiltInternalFactoryFactory();
        }

        @Override
        public void injectSurprisedTaskDialogFragment(SurprisedTaskDialogFragment surprisedTaskDialogFragment) {
            injectSurprisedTaskDialogFragment2(surprisedTaskDialogFragment);
        }

        /**
         * Empty body: this fragment receives no members.
         */
        @Override
        public void injectAllRewardFragment(AllRewardFragment allRewardFragment) {
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectDynamicNoticeFragment(DynamicNoticeFragment dynamicNoticeFragment) {
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectContactFragment(ContactFragment contactFragment) {
        }

        @Override
        public void injectVerifySendEmailDialog(VerifySendEmailDialog verifySendEmailDialog) {
            injectVerifySendEmailDialog2(verifySendEmailDialog);
        }

        /**
         * Views built from here keep both this fragment component and its activity component as
         * parents.
         */
        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
        }

        @Override
        public void injectNewMineFragment(NewMineFragment newMineFragment) {
            injectNewMineFragment2(newMineFragment);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectCouponFragment(CouponFragment couponFragment) {
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectCoinDetailTypeFragment(CoinDetailTypeFragment coinDetailTypeFragment) {
        }

        @Override
        public void injectFindPageFragment(FindPageFragment findPageFragment) {
            injectFindPageFragment2(findPageFragment);
        }

        @Override
        public void injectDynamicListFragment(DynamicListFragment dynamicListFragment) {
            injectDynamicListFragment2(dynamicListFragment);
        }

        @Override
        public void injectSystemNoticeFragment(SystemNoticeFragment systemNoticeFragment) {
            injectSystemNoticeFragment2(systemNoticeFragment);
        }

        @Override
        public void injectSurprisedFragment(SurprisedFragment surprisedFragment) {
            injectSurprisedFragment2(surprisedFragment);
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectCoinDetailListFragment(CoinDetailListFragment coinDetailListFragment) {
        }

        /**
         * Empty body: no members are injected.
         */
        @Override
        public void injectVerifyEmailDialog(VerifyEmailDialog verifyEmailDialog) {
        }

        /**
         * Community base-fragment members: the shared manager and a RemoteDataSource built by the
         * activity component, new on each injection.
         */
        public final DynamicListFragment injectDynamicListFragment2(DynamicListFragment instance) {
            CommunityBaseFragment_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseFragment_MembersInjector.injectRemoteDataSource(instance, activityCImpl.createRemoteDataSource());
            return instance;
        }

        /**
         * Base-fragment members first, then a new UserAccountViewModel and a new
         * UserTaskViewModel.
         */
        public final FindPageFragment injectFindPageFragment2(FindPageFragment instance) {
            CommunityBaseFragment_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            CommunityBaseFragment_MembersInjector.injectRemoteDataSource(instance, activityCImpl.createRemoteDataSource());
            FindPageFragment_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            FindPageFragment_MembersInjector.injectUserTaskViewModel(instance, singletonCImpl.createUserTaskViewModel());
            return instance;
        }

        /**
         * A new UserAccountViewModel and the cached CnestApi.
         */
        public final NewMineFragment injectNewMineFragment2(NewMineFragment instance) {
            NewMineFragment_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            NewMineFragment_MembersInjector.injectCnestApi(instance, singletonCImpl.cnestApiProvider.get());
            return instance;
        }

        /**
         * A new UserAccountViewModel and the shared manager.
         */
        public final SurprisedFragment injectSurprisedFragment2(SurprisedFragment instance) {
            SurprisedFragment_MembersInjector.injectUserAccountViewModel(instance, singletonCImpl.createUserAccountViewModel());
            SurprisedFragment_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * Only the shared start-activity manager.
         */
        public final SurprisedTaskDialogFragment injectSurprisedTaskDialogFragment2(SurprisedTaskDialogFragment instance) {
            SurprisedTaskDialogFragment_MembersInjector.injectStartModuleActivityManager(instance,
                    singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * Only the shared manager, not the community base pair.
         */
        public final SystemNoticeFragment injectSystemNoticeFragment2(SystemNoticeFragment instance) {
            SystemNoticeFragment_MembersInjector.injectStartModuleActivityManager(instance, singletonCImpl.startActivityManagerProvider.get());
            return instance;
        }

        /**
         * A new UserInfoDAO and a new UserTaskViewModel.
         */
        public final VerifySendEmailDialog injectVerifySendEmailDialog2(VerifySendEmailDialog instance) {
            VerifySendEmailDialog_MembersInjector.injectUserInfoDAO(instance, singletonCImpl.getUserInfoDAO());
            VerifySendEmailDialog_MembersInjector.injectUserTaskViewModel(instance, singletonCImpl.createUserTaskViewModel());
            return instance;
        }
    }

    /**
     * Component for views inside a fragment. It stores its four parents and binds nothing of its
     * own.
     */
    public static final class ViewWithFragmentCImpl extends SportApplication_HiltComponents.ViewWithFragmentC {

        public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        public final FragmentCImpl fragmentCImpl;

        /**
         * The view argument is checked by ViewWithFragmentCBuilder and not stored.
         */
        public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View viewParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }
    }

    /**
     * Collects the Service and builds one ServiceCImpl per build call.
     */
    public static final class ServiceCBuilder implements SportApplication_HiltComponents.ServiceC.Builder {

        /**
         * Stays null until service(...) is called; build checks it.
         */
        public Service service;

        public final SingletonCImpl singletonCImpl;

        public ServiceCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public SportApplication_HiltComponents.ServiceC build() {
            // Throws IllegalStateException if service(...) was never called.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceCImpl(singletonCImpl, service);
        }

        @Override
        public ServiceCBuilder service(Service service) {
            // A null service fails here with a NullPointerException.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }
    }

    /**
     * Both a SavedStateHandle and a ViewModelLifecycle must be set before build, which checks them
     * in that order.
     */
    public static final class ViewModelCBuilder implements SportApplication_HiltComponents.ViewModelC.Builder {

        public SavedStateHandle savedStateHandle;

        public ViewModelLifecycle viewModelLifecycle;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public SportApplication_HiltComponents.ViewModelC build() {
            // The first unset requirement throws IllegalStateException, so a builder missing both
            // reports the SavedStateHandle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            // A null handle fails here at once rather than at build.
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            // A null lifecycle fails here at once rather than at build.
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }
    }

    /**
     * Needs only the View; the parents come from the activity component that created it.
     */
    public static final class ViewCBuilder implements SportApplication_HiltComponents.ViewC.Builder {

        public View view;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        public ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public SportApplication_HiltComponents.ViewC build() {
            // Throws IllegalStateException if view(...) was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
        }

        @Override
        public ViewCBuilder view(View view) {
            // A null view fails here with a NullPointerException.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }
    }

    /**
     * Same contract as ViewCBuilder, but it also carries the fragment component into the new
     * component.
     */
    public static final class ViewWithFragmentCBuilder
            implements SportApplication_HiltComponents.ViewWithFragmentC.Builder {

        public View view;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        public final FragmentCImpl fragmentCImpl;

        public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }

        @Override
        public SportApplication_HiltComponents.ViewWithFragmentC build() {
            // Throws IllegalStateException if view(...) was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
        }

        @Override
        public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }
    }

    /**
     * Needs the Fragment; the three parents are fixed by the activity component that created the
     * builder.
     */
    public static final class FragmentCBuilder implements SportApplication_HiltComponents.FragmentC.Builder {

        public Fragment fragment;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        public FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public SportApplication_HiltComponents.FragmentC build() {
            // Throws IllegalStateException if fragment(...) was never called.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            // A null fragment fails here with a NullPointerException.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }
    }

    /**
     * Needs the Activity; the singleton and retained parents come from
     * ActivityRetainedCImpl.activityComponentBuilder.
     */
    public static final class ActivityCBuilder implements SportApplication_HiltComponents.ActivityC.Builder {

        public Activity activity;

        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            // A null activity fails here with a NullPointerException.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public SportApplication_HiltComponents.ActivityC build() {
            // Throws IllegalStateException if activity(...) was never called.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
        }
    }

    /**
     * Needs a SavedStateHandleHolder; each build returns a new ActivityRetainedCImpl with its own
     * retained lifecycle.
     */
    public static final class ActivityRetainedCBuilder
            implements SportApplication_HiltComponents.ActivityRetainedC.Builder {

        public SavedStateHandleHolder savedStateHandleHolder;

        public final SingletonCImpl singletonCImpl;

        public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public SportApplication_HiltComponents.ActivityRetainedC build() {
            // Throws IllegalStateException if the holder was never set.
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
        }

        @Override
        public ActivityRetainedCBuilder savedStateHandleHolder(
                SavedStateHandleHolder savedStateHandleHolder) {
            // A null holder fails here with a NullPointerException.
            this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }
    }
}
