/*
 * Supplies the pages of a banner carousel from a list of LoginBgInfo entries. onCreateHolder
 * inflates item_login_scroll_bg and wraps it in a BannerViewHolder, which looks up the image and
 * two text views once. onBindView then fills those views from the entry for that page.
 */
package com.altavan.sportdv.ui.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.altavan.commlib.AppUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.LoginBgInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BgAdapter extends BannerAdapter<LoginBgInfo, BgAdapter.BannerViewHolder> {
	
	/**
	 * The list is handed to BannerAdapter, which decides which entry each page receives.
	 */
	public BgAdapter(List<LoginBgInfo> datas) {
		super(datas);
	}
	
	
	@Override
	public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_scroll_bg, parent, false);
		return new BannerViewHolder(view);
	}
	
	@Override
	public void onBindView(BannerViewHolder holder, LoginBgInfo data, int position, int size) {
		// The image view's context is cast to Activity, so items must be inflated from an Activity
		// context. When isActivityGone reports true, the Glide load is skipped and a recycled
		// holder keeps its previous image, but both texts are still set.
		if (!AppUtil.isActivityGone(((Activity) holder.imageView.getContext()))) {
			// skipMemoryCache(true) stops Glide from keeping or reusing the loaded bitmap in its
			// memory cache.
			Glide.with(holder.itemView.getContext())
					.load(data.res)
					.skipMemoryCache(true)
					.into(holder.imageView);
		}
		holder.contentView.setText(data.Content);
		holder.titleView.setText(data.title);
	}
	
	
	public static class BannerViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView contentView;
		
		
		public BannerViewHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.image);
			titleView = view.findViewById(R.id.bg_title);
			contentView = view.findViewById(R.id.bg_text);
		}
	}
}
