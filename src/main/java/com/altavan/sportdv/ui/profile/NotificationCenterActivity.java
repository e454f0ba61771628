/*
 * Shows the user's notifications, fetched from the notify-center API for the current language and
 * user, with an unread dot on each row and a reload on pull-to-refresh. Tapping a row marks it
 * read on the server and then redraws only that row's dot through a payload. The tap also opens
 * the item's detail as an external view, an in-app HTML page or a survey, depending on its type
 * and id. initView builds the views and adapter, and setListeners loads the stored user and starts
 * the first fetch.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.bean.NotifcationBean;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.HtmlTextActivity;
import com.altavan.sportdv.utils.ClickEventUp;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.widgets.recyclerview.MyDividerItemDecoration;
import com.altavan.user.bean.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationCenterActivity extends BaseActivity {
   public ImageView backButton;
   public RecyclerView recyclerView;
   public SwipeRefreshLayout refreshLayout;
   public TextView titleView;
   public ConstraintLayout titleBar;
   public UserInfo userInfo;
   public BaseQuickAdapter adapter;
   /**
    * Passed to notifyItemChanged in markAsRead and compared by reference in convertPayloads, so
    * both sides must use this same field.
    */
   public String readMsgPayload = "PAY_LOAD_READ_MSG";
   /**
    * Pattern for the server's pull time: the digits .000 are matched literally and Z takes a
    * numeric zone offset such as +0800.
    */
   public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z");

   private void bindViews() {
      this.backButton = this.findViewById(R.id.iv_left_button);
      this.titleView = this.findViewById(R.id.tv_title);
      this.titleBar = this.findViewById(R.id.cl_title_bar);
      this.recyclerView = this.findViewById(R.id.recyclerView);
      this.refreshLayout = this.findViewById(R.id.refreshLayout);
      this.backButton.setOnClickListener(this::onViewClicked);
      // Both views route to onViewClicked, which acts only on the back button's id.
      this.titleBar.setOnClickListener(this::onViewClicked);
   }

   @Override
   public void initView() {
      this.bindViews();
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      MyDividerItemDecoration decoration = new MyDividerItemDecoration(this, 1);
      decoration.setDrawable(this.getDrawable(R.drawable.item_divider));
      recyclerView.addItemDecoration(decoration);
      BaseQuickAdapter itemAdapter = new BaseQuickAdapter<NotifcationBean, BaseViewHolder>(R.layout.item_notifacation) {
         @Override
         public void convert(BaseViewHolder helper, NotifcationBean item) {
            // Dot visibility depends on whether state is 0, the unread value that onItemClick
            // checks before calling markAsRead.
            helper.setText(R.id.tv_title, item.getMsgTitle()).setText(R.id.tv_content, item.getMsgContext()).setText(R.id.tv_time, NotificationCenterActivity.this.formatPullTime(item.getPullTime())).setGone(R.id.reddot, item.getState() == 0);
            // Every row shows the same default avatar, cropped to a circle.
            Glide.with(NotificationCenterActivity.this.asContext()).load(com.altavan.icon.R.drawable.default_round_avatar).transform(new CircleCrop()).into((ImageView) helper.getView(R.id.iv_avatar));
         }

         // Partial refresh: only the unread dot is updated for the read-message payload
         @Override
         public void convertPayloads(BaseViewHolder holder, NotifcationBean item, List payloads) {
            super.convertPayloads(holder, item, payloads);

            for(Object payload : payloads) {
               // Identity comparison means only the payload object sent by markAsRead matches, so
               // any other payload leaves the row untouched.
               if (payload == NotificationCenterActivity.this.readMsgPayload) {
                  holder.setGone(R.id.reddot, item.getState() == 0);
               }
            }

         }
      };
      this.adapter = itemAdapter;
      itemAdapter.bindToRecyclerView(recyclerView);
      // Pull-to-refresh repeats the full fetch; the observer turns the spinner on in onStart and
      // off on success or error.
      refreshLayout.setOnRefreshListener(() -> NotificationCenterActivity.this.loadNotifications());
      this.adapter.setOnItemClickListener((quickAdapter, view, position) -> this.onItemClick(quickAdapter, view, position));
   }

   /**
    * Parses the server timestamp with dateFormat and formats the resulting milliseconds through
    * TimeUtils; a string that does not fit the pattern is logged and shown as an empty string.
    */
   public final String formatPullTime(String time) {
      String result;
      try {
         long millis = this.dateFormat.parse(time).getTime();
         result = TimeUtils.formatTime(millis);
      } catch (ParseException e) {
         e.printStackTrace();
         result = "";
      }

      return result;
   }

   private void loadNotifications() {
      String languageCode = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage());
      // The user id is read from userInfo, so setListeners must have loaded it first. A successful
      // response replaces all of the adapter's data with the new list.
      HttpMethods.getInstance().getCnestApi().getNotifyCenterList(languageCode, this.userInfo.getUserId()).compose(RxUtils.handleDataResult()).compose(RxUtils.composeIoScheduler()).as(RxUtils.autoDispose(this)).subscribe(new HttpObserver<List<NotifcationBean>>() {
         @Override
         public void onNext(List<NotifcationBean> data) {
            NotificationCenterActivity.this.refreshLayout.setRefreshing(false);
            NotificationCenterActivity.this.adapter.setNewData(data);
         }

         @Override
         public void onErrorMsg(int errorCode, String errorMsg) {
            NotificationCenterActivity.this.refreshLayout.setRefreshing(false);
         }

         @Override
         public void onStart() {
            super.onStart();
            NotificationCenterActivity.this.refreshLayout.setRefreshing(true);
         }
      });
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_notification_center;
   }

   /**
    * Sends state 1 for the item; on success the same value is stored locally and only the dot is
    * redrawn through the read payload, leaving the text and avatar as they are. Errors are
    * ignored, so the dot stays shown.
    */
   public final void markAsRead(final int position) {
      final NotifcationBean bean = (NotifcationBean)this.adapter.getItem(position);
      HttpMethods.getInstance().getCnestApi().insertNotifyCenter(bean.getId(), this.userInfo.getUserId(), 1).compose(RxUtils.composeIoScheduler()).compose(RxUtils.checkDataResultError()).as(RxUtils.autoDispose(this)).subscribe(new HttpObserver<BaseResponse>(this) {
         @Override
         public void onNext(BaseResponse data) {
            bean.setState(1);
            NotificationCenterActivity.this.adapter.notifyItemChanged(position, NotificationCenterActivity.this.readMsgPayload);
         }

         @Override
         public void onErrorMsg(int errorCode, String errorMsg) {
         }
      });
   }

   public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      NotifcationBean item = (NotifcationBean)this.adapter.getItem(position);
      // markAsRead works asynchronously, so the navigation below goes ahead without waiting for
      // it.
      if (item.getState() == 0) {
         this.markAsRead(position);
      }

      if (item.getMsgType() == 1) {
         // For message type 1, ids 3 and 9 open the survey, and every other id opens detailPath.
         if (item.getId() != 3 && item.getId() != 9) {
            String languageCode = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage());
            String query = "?language=" + languageCode;
            // A path ending in png opens in an external viewer; anything else loads in
            // HtmlTextActivity with the language appended, so with code en, page.html becomes
            // page.html?language=en.
            if (item.getDetailPath().endsWith("png")) {
               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(item.getDetailPath()));
               this.startActivity(intent);
            } else {
               HtmlTextActivity.launch(this.asContext(), this.getString(R.string.notification_center_intro_page), item.getDetailPath() + query);
            }
         } else {
            // These notices open the survey page in the browser
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            StringBuilder url = new StringBuilder();
            url.append("https://survey.example/survey-1?d={ ");
            url.append(AppUtil.getDeviceId(this.asContext()));
            url.append("}&s=app&e=notice&p=notice_page&c=notice_entry");
            intent.setData(Uri.parse(url.toString()));
            this.startActivity(intent);
            // Records the survey entry click with the device id after the browser is launched.
            ClickEventUp.INSTANCE.eventUpload(AppUtil.getDeviceId(this), "notice", "entry_click", "", "notice_page");
         }
      } else {
         // Any message type other than 1 opens detailPath directly with ACTION_VIEW.
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_VIEW);
         intent.setData(Uri.parse(item.getDetailPath()));
         this.startActivity(intent);
      }

   }

   public void onViewClicked(View view) {
      if (view.getId() == R.id.iv_left_button) {
         this.finish();
      }

   }

   @Override
   public void setListeners() {
      // titleView is bound in initView, so this method relies on initView having already run.
      this.titleView.setText(R.string.notification_center);
      // Loaded here, before loadNotifications, because that call and markAsRead both need the user
      // id.
      this.userInfo = LocalDataBase.getInstance().getUserInfoDAO().get();
      this.loadNotifications();
   }
}
