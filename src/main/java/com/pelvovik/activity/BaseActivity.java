/*
 * Base activity giving subclasses shared helpers: typed view lookup, visibility changes with
 * optional animation, fragment transactions, time formatting, messages and runtime permissions.
 * onCreate builds the PermissionHandler whose callbacks route to onPermissionGranted and
 * onPermissionDenied. Every permission method therefore needs onCreate to have run first.
 * attachBaseContext applies the stored language to all subclasses, and resumed follows the
 * lifecycle.
 */
package com.pelvovik.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.pelvovik.base.AbsActivity;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.sr.uisdk.api.ChangeLanguageHelper;
import com.dalrivio.permission.PermissionHandler;

import java.util.ArrayList;

public abstract class BaseActivity extends AbsActivity {
	public String logTag = "baseActivity";

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
	 * the result, not here.
	 */
	public <T extends View> T findViewCast(@IdRes int id) {
		View view = findViewById(id);
		if(view == null){
			return null;
		}
		return (T) view;
	}

	public void replaceFragment(int resId, Fragment fragment) {
		// commitAllowingStateLoss lets the transaction run even after state is saved, but the
		// change may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(resId, fragment).commitAllowingStateLoss();
	}
	public boolean resumed = false;
	public void clickView(View view) {
	}

	public PermissionHandler permissionHandler;

	public void requestAllPermissions() {
		requestPermissions2(getPermissionList());
	}

	public void requestPermissions2(ArrayList<String> permissionList){
		// Throws NullPointerException if called before onCreate has created permissionHandler.
		permissionHandler.requestPermissions(permissionList);
	}
	
	public boolean hasPermission(int permission){			
		return permissionHandler.hasMediaAccess(permission);
	}

	public String formatTime(int time) {
		return DateTimeUtils.stringForMillisecondTime(time, true, true);
	}

	public void hideFragment(Fragment fragment){
		getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 turns off the exit transition animation.
		overridePendingTransition(0, 0);
	}
	public void setViewVisible(int id,boolean show){
		// An animRes of 0 means no animation is applied.
		setViewVisibility(id,show?View.VISIBLE:View.GONE,0);
	}
	public  void setViewVisibility(int id,int value,int animRes) {
		View view = findViewById(id);
		if (view == null)
			return;
		view.clearAnimation();
		// The animation is loaded only for a positive resource id and only when visibility
		// actually changes, so setting the current state again does not replay it.
		if (animRes > 0 && (view.getVisibility() != value)) {
			view.setAnimation(AnimationUtils.loadAnimation(this, animRes));
		}
		view.setVisibility(value);
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionHandler = new PermissionHandler(this, null, new PermissionHandler.Callback() {
			@Override
			public void onSuccess() {
				onPermissionGranted();
			}

			@Override
			public void onCancel() {
				onPermissionDenied();
			}
		});
		// resumed is set here as well as in onResume, and is cleared only in onDestroy, never in
		// onPause.
		resumed = true;
	}
	public void onPermissionGranted(){

	}
	public void onPermissionDenied() {
		SysAlertDialog.dismissDialog();
		showMessage(getString(com.dalrivio.common.R.string.vecommon_permission_alert_cancel));
		// The activity closes 100 ms after the message is shown rather than at once.
		new Handler().postDelayed(() -> finishActivity(), 100);
	}

	public void showToast(@StringRes int message) {
		showMessage(getString(message));
	}
	public void showMessage(String message){
		// Uses the application context, so the message is not tied to this activity's lifetime.
		SysAlertDialog.showMessage(getApplicationContext(), null, message,0);
	}

	@TargetApi(34)
	public void requestSpecialPermission(int permission){
		permissionHandler.requestMediaPermissions(permission);
	}

	public final void finishActivity() {
		finish();
	}

	/**
	 * 获取必须的权限列表
	 */
	public ArrayList<String> getPermissionList() {
		return permissionHandler.getRequiredPermissions();
	}
	@Override
	public void attachBaseContext(Context iBase) {
		// Resources of every subclass are resolved in the language ChangeLanguageHelper reports
		// for the incoming context.
		super.attachBaseContext(ChangeLanguageHelper.wrapContext(iBase,
				ChangeLanguageHelper.getLanguage(iBase)));
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.resumed = true;
	}

	/**
	 * Log tag of the screen; subclasses may set their own in onCreate.
	 */
	public String TAG = getClass().getSimpleName();
}
