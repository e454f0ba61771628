/*
 * Bottom-sheet share picker: the constructor inflates the layout, onViewCreated wires the close
 * button and the grid adapter, and showShareDialog records what to share and shows the dialog. The
 * item list depends on the channel string and the share type. It is filled in showShareDialog if
 * the view already exists, or later in onViewCreated, so calling showShareDialog before the view
 * is created still populates it. Tapping an item either forwards to the report listener or hands
 * the stored text, URL and type to a SharePlatFormManager builder, then dismisses.
 */
package com.altavan.thirdplatform.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.commlib.dialog.CommDialog;
import com.altavan.thirdplatform.R;
import com.altavan.thirdplatform.bean.PlatFormItem;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends CommDialog {
    public String shareText;
    public String shareContent;//分享内容路径
    public String shareUrl;//分享链接
    public int shareType;
    public BaseQuickAdapter adapter;
    public RecyclerView shareList;
    public String channel;
    /**
     * 是否显示举报
     */
    public boolean showReport = true;
    /**
     * Passed unchanged to every SharePlatFormManager this dialog builds, so it receives success,
     * cancel and failure for each tap.
     */
    public final ShareListener listener;
    public View.OnClickListener reportClickListener;

    /**
     * Text variant: turns the report entry off and keeps shareTxt, which the manager applies only
     * when it is non-empty.
     */
    public ShareDialog(Context context, String channel, String shareTxt, ShareListener shareListener) {
        super(LayoutInflater.from(context).inflate(R.layout.comm_dialog_share, null), Gravity.BOTTOM);
        listener = shareListener;
        this.showReport = false;
        this.shareText = shareTxt;
        this.channel = channel;
    }

    /**
     * Leaves showReport at its default of true and shareText null, so the manager keeps its own
     * default text.
     */
    public ShareDialog(Context context, String channel, ShareListener shareListener) {
        super(LayoutInflater.from(context).inflate(R.layout.comm_dialog_share, null), Gravity.BOTTOM);
        listener = shareListener;
        this.channel = channel;
    }

    /**
     * 构建分享item（6: 视频, 2: 图片）
     */
    public final List buildShareItems(int shareType) {
        List<ShareItem> shareItems;
        // channel must be non-null because equals is called on it; only these two channels get the
        // international list. Example: googleplay with type 6 and report shown yields Facebook,
        // Twitter, WhatsApp, YouTube, Instagram, Snapchat, TikTok, Mail, Report, More; type 2
        // drops YouTube and TikTok.
        if (this.channel.equals("googleplay") || this.channel.equals("amazon")) {
            shareItems = new ArrayList<>();
            shareItems.add(new ShareItem(R.string.share_facebook, com.altavan.icon.R.drawable.icon_share_facebook, PlatFormItem.FACEBOOK));
            shareItems.add(new ShareItem(R.string.share_twitter, com.altavan.icon.R.drawable.icon_share_twitter, PlatFormItem.TWITTER));
            shareItems.add(new ShareItem(R.string.share_whatsapp, com.altavan.icon.R.drawable.icon_share_whatsapp, PlatFormItem.WHATSAPP));
            if (shareType == 6) {
                shareItems.add(new ShareItem(R.string.share_youtube, com.altavan.icon.R.drawable.icon_share_youtube, PlatFormItem.YOUTUBE));
            }
            if (shareType == 6 || shareType == 2) {
                shareItems.add(new ShareItem(R.string.share_instagram, com.altavan.icon.R.drawable.icon_share_instagram, PlatFormItem.INSTAGRAM));
            }
            shareItems.add(new ShareItem(R.string.share_snapchat, com.altavan.icon.R.drawable.icon_share_snapchat, PlatFormItem.SNAPCHAT));
            if (shareType == 6) {
                shareItems.add(new ShareItem(R.string.share_tiktok, com.altavan.icon.R.drawable.icon_share_tiktok, PlatFormItem.TIKTOK));
            }
            shareItems.add(new ShareItem(R.string.share_mail, com.altavan.icon.R.drawable.icon_share_mail, PlatFormItem.MAIL));
        } else {
            // Every other channel gets WeChat, plus Moments for images or Douyin for video; type 4
            // gives WeChat alone before the trailing entries.
            shareItems = new ArrayList<>();
            shareItems.add(new ShareItem(R.string.share_wechat, com.altavan.icon.R.drawable.icon_share_wechat, PlatFormItem.WECHAT));
            if (shareType == 2) {
                shareItems.add(new ShareItem(R.string.share_wechat_moments, com.altavan.icon.R.drawable.icon_share_moments, PlatFormItem.WECHAT_MOMENTS));
            }
            if (shareType == 6) {
                shareItems.add(new ShareItem(R.string.share_douyin, com.altavan.icon.R.drawable.icon_share_tiktok, PlatFormItem.DOUYIN));
            }
        }

        // Report and More always come last, in that order, whatever the channel.
        if (showReport) {
            shareItems.add(new ShareItem(R.string.report, com.altavan.icon.R.drawable.icon_share_report, PlatFormItem.REPORT));
        }
        shareItems.add(new ShareItem(R.string.more, com.altavan.icon.R.drawable.icon_share_more, PlatFormItem.MORE));
        return shareItems;
    }

    public void showShareDialog(FragmentManager fragmentManager, int sharType, String sharImgPath, String sharUrl) {
        this.shareContent = sharImgPath;
        this.shareUrl = sharUrl;
        this.shareType = sharType;
        // adapter is null until onViewCreated runs; in that case the list is filled there instead.
        if (adapter != null) {
            adapter.setNewData(buildShareItems(shareType));
        }
        show(fragmentManager, "share");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shareList = view.findViewById(R.id.shareList);
        adapter = new BaseQuickAdapter<ShareItem, BaseViewHolder>(R.layout.item_dialog_share) {
            @Override
            public void convert(BaseViewHolder holder, ShareItem item) {
                holder.setImageResource(R.id.item_image, item.getIconRes());
                holder.setText(R.id.item_text, item.getNameRes());
            }
        };
        shareList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads through ShareDialog.this.adapter because the callback parameter shadows
                // the field.
                ShareItem item = (ShareItem) ShareDialog.this.adapter.getItem(position);
                if (item != null) {
                    // Report is handled before the content check, so it works even when nothing
                    // has been set to share.
                    if (item.getPlatFormItem() == PlatFormItem.REPORT) {
                        if (reportClickListener != null) {
                            reportClickListener.onClick(view);
                        }
                        dismissAllowingStateLoss();
                        return;
                    }
                    // Without content the tap is ignored and the dialog stays open.
                    if (shareContent == null) {
                        return;
                    }
                    // When shareUrl is empty, the content path is sent as the manager's shareUrl
                    // instead. For example, an empty shareUrl with shareContent set to a file path
                    // passes that path.
                    boolean isUrl = TextUtils.isEmpty(shareUrl) ? true : false;
                    new SharePlatFormManager
                            .Builder(requireActivity())
                            .setShareType(shareType)
                            .setShareUrl(isUrl ? shareContent : shareUrl)
                            .setShareText(shareText)
                            .setListener(listener)
                            .setPlatFormItem(item.getPlatFormItem())
                            .share();
                    dismiss();
                }
            }
        });
        // Type 0 is the field's default, so this fills the list only after showShareDialog has
        // stored content and a non-zero type.
        if (shareContent != null && shareType != 0) {//已设置分享内容时填充列表
            adapter.setNewData(buildShareItems(shareType));
        }
    }

    public void setOnReportClickListener(View.OnClickListener listener) {
        this.reportClickListener = listener;
    }
}
