/*
 * Base screen that wraps each subclass layout in a shared frame. onCreate inflates activity_base
 * and looks up the header, search bar, content area, loading overlay and failure view. It then
 * wires their listeners and calls addViewIntoContent, where the subclass puts its own layout into
 * the content area through addView. Helpers set the title bar parts and show a loading overlay, a
 * progress dialog or message dialogs. The isCancelable flag links the overlay and dialog to
 * onKeyDown, which closes them on back before trying onBack. A static list records each instance
 * from onCreate to onDestroy so clearExit can finish them all.
 */
package com.android.library.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.R;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NormalUtil;
import com.android.library.view.NormalDialog;
import com.android.library.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
	protected FrameLayout mParentContent;
	private FrameLayout mBaseContent;
	protected LinearLayout mBaseLayout;
	private View mHeadLayout;
	protected LinearLayout mHeaderLayout;

	private ImageView mLeftImage;
	private TextView mTvLeftText;
	protected TextView mTvTitle;
	protected ImageView mBtnRight;
	protected TextView mTvRight;
	protected FrameLayout mRightContent;
	private ImageView mIvMiddle;

	private LinearLayout mProgressBar;

	private View mLoadingText;
	private TextView mMsgText;
	/**
	 * Set by the show methods and cleared by the close methods; while true, the back key clears
	 * the loading state instead of reaching onBack or the default key handling.
	 */
	private boolean isCancelable=false;
	private LinearLayout mFailedView;
	protected Context mContext;
	/**
	 * Kept across calls to showFailedView, because a null listener passed there leaves the
	 * previous one in place.
	 */
	private OnFailedViewClickListener mClickListener;

	/**
	 * Static, so one list is shared by all subclasses: each instance adds itself in onCreate and
	 * removes itself in onDestroy, and clearExit walks it.
	 */
	private static List<Activity> mActvityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Checked before super.onCreate and before any view lookup, so an override of isHideButtom
		// must not rely on mContext or the views set up later in this method.
		if (isHideButtom()) {
			hideBottomUIMenu();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		mContext = this;

		// The search views are looked up here because setSearch, called further down, attaches
		// listeners to them.
		mSearchHeadLayout = findViewById(R.id.search_header);
		mEtKeyword = (EditText) findViewById(R.id.input_keyword);
		mTvCancel = (TextView) findViewById(R.id.cancel);

		mBaseLayout = (LinearLayout) findViewById(R.id.base_layout);
		mHeaderLayout = (LinearLayout) findViewById(R.id.header_content);
		mBaseContent = (FrameLayout) findViewById(R.id.base_content);
		mRightContent = (FrameLayout) findViewById(R.id.right_content);
		mParentContent = (FrameLayout) findViewById(R.id.parent_content);
		mProgressBar = (LinearLayout) findViewById(R.id.base_progress);
		mLoadingText = findViewById(R.id.text_loading);
		// Returning true consumes every touch, so the views under the visible overlay receive no
		// input while loading.
		mProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFailedView = (LinearLayout) findViewById(R.id.base_failed);
		mFailedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed, but the listener fires only on ACTION_UP, so one tap
				// calls it once and not for each down or move event.
				if(mClickListener != null && event.getAction() == MotionEvent.ACTION_UP)
					mClickListener.onClick();
				return true;
			}
		});

		mHeadLayout = findViewById(R.id.head);
		mTvTitle = (TextView) findViewById(R.id.middle_view);
		mLeftImage = (ImageView) findViewById(R.id.left_image);
		mTvLeftText = (TextView) findViewById(R.id.left_text);

		mBtnRight = (ImageView) findViewById(R.id.right_image);
		mTvRight = (TextView) findViewById(R.id.right_view);
		mIvMiddle = (ImageView) findViewById(R.id.middle_image);
		mMsgText = (TextView) findViewById(R.id.select_top);

		// Lets a subclass veto closing from the left header button: finish runs only when onBack
		// returns false.
		findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!onBack()){
					finish();
				}
			}
		});
		// Both calls come after all lookups, so a subclass may use any header or overlay helper
		// inside addViewIntoContent.
		setSearch();
		addViewIntoContent(savedInstanceState);
		// Created by the first instance; every later instance appends to the same list.
		if (mActvityList == null) {
			mActvityList = new ArrayList<Activity>();
		}
		mActvityList.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NormalUtil.hideIMM(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NormalUtil.hideIMM(this);
	}

	/**
	 * Return true to consume the back key. onKeyDown calls it once per press.
	 */
	public boolean onBack(){
		return false;
	}
	/**
	 * Default false; override to return true so hideBottomUIMenu runs at the start of onCreate.
	 */
	public boolean isHideButtom(){
		return false;
	}

	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Makes the status bar transparent: on Lollipop and above the layout extends under the bars
	 * and the status bar is drawn transparent with a white navigation bar, on KitKat the
	 * translucent status flag is set. In every case a transparent tint is then applied through
	 * SystemBarTintManager.
	 */
	protected void setStatusBar() {
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.WHITE);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.TRANSPARENT);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent status bit and leaves the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Called once from onCreate after the frame is ready; implementations normally call addView
	 * with their layout here.
	 */
	public abstract void addViewIntoContent(Bundle savedInstanceState);
	
	public void addHeaderView(View view){
		if(view != null)
			mHeaderLayout.addView(view);
	}

	public View addView(int layoutId) {
		View view = null;
		if (layoutId > 0) {
			// With a non-null root the inflater attaches the layout to mBaseContent and returns
			// that root, so the returned view is the content frame, not the layout's top view;
			// ViewUtils.injectAll runs only after the new views are in the tree.
			view = getLayoutInflater().inflate(layoutId, mBaseContent);
			ViewUtils.injectAll(this);
		} else {
			// A layout id of 0 or less only prints a stack trace, and the method returns null
			// instead of throwing.
			try {
				throw new Exception("layout ID can not be 0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActvityList != null)
			mActvityList.remove(this);
	}

	/**
	 * Each registered instance not already finishing is finished; instances leave the list only
	 * later, in onDestroy, so removals do not shift the indexes during this loop.
	 */
	public static void clearExit() {
		for (int i = 0; i < mActvityList.size(); i++) {
			Activity activity = mActvityList.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
	public final void showProgress(boolean cancelable) {
		showProgress(cancelable,false);
	}
	/**
	 * viewBg true gives a translucent background with the loading text shown, false a grey
	 * background without text; the failure view is hidden so only one overlay shows.
	 */
	public final void showProgress(boolean cancelable,boolean viewBg) {
		NormalUtil.hideIMM(this);
		this.isCancelable=cancelable;
		if(viewBg){
			mProgressBar.setBackgroundResource(R.color.transparent_per30);
			mLoadingText.setVisibility(View.VISIBLE);
		}else{
			mProgressBar.setBackgroundResource(R.color.grey_bg);
			mLoadingText.setVisibility(View.GONE);
		}
		mFailedView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both overlays but leaves any progress dialog open; closeAllPro dismisses that too.
	 */
	public final void closeProgress() {
		isCancelable=false;
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.GONE);
	}

	public final void closeAllPro() {
		isCancelable=false;
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.GONE);
	}

	public interface OnFailedViewClickListener{
		void onClick();
	}
	/**
	 * Swaps the loading overlay for the failure view; taps on it reach the listener through the
	 * touch handler set in onCreate.
	 */
	public final void showFailedView(OnFailedViewClickListener listener) {
		isCancelable=false;
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.VISIBLE);
		if(listener != null)
			mClickListener = listener;
	}

	public final void setHeaderVisibility(int visibility) {
		mHeadLayout.setVisibility(visibility);
	}

	@Override
	public final void setTitle(int res) {
		// Title text and title image share the middle slot, so a positive id shows the text and
		// hides the image, while an id of 0 or less only hides the text.
		if (res > 0 && getResources().getText(res) != null) {
			mTvTitle.setText(res);
			mTvTitle.setVisibility(View.VISIBLE);
			mIvMiddle.setVisibility(View.INVISIBLE);
		} else
			mTvTitle.setVisibility(View.INVISIBLE);
	}

	public final void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
			mTvTitle.setVisibility(View.VISIBLE);
			mIvMiddle.setVisibility(View.INVISIBLE);
		} else
			mTvTitle.setVisibility(View.INVISIBLE);
	}

	public final void setImageTitle(int drawable) {
		// Mirror of setTitle: a positive drawable id shows the image and hides the title text,
		// otherwise only the image is hidden.
		if (drawable > 0 && getResources().getDrawable(drawable) != null) {
			mIvMiddle.setImageResource(drawable);
			mIvMiddle.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.INVISIBLE);
		} else
			mIvMiddle.setVisibility(View.INVISIBLE);
	}

	public final void setLeftVisibility(int visibility) {
		mLeftImage.setVisibility(visibility);
	}

	public final void setRightVisibility(int visibility) {
		mRightContent.setVisibility(visibility);
	}

	/**
	 * Both overloads always hide mBtnRight, so the right slot shows text or nothing; an id of 0 or
	 * less, or an empty string, hides the text as well and leaves the slot blank.
	 */
	public final void setRightTxt(int res) {
		if (res > 0 && getResources().getText(res) != null) {
			mTvRight.setText(res);
			mTvRight.setVisibility(View.VISIBLE);
		} else
			mTvRight.setVisibility(View.INVISIBLE);
		mBtnRight.setVisibility(View.GONE);
	}
	public final void setRightTxt(String string) {
		if (!TextUtils.isEmpty(string)) {
			mTvRight.setText(string);
			mTvRight.setVisibility(View.VISIBLE);
		} else
			mTvRight.setVisibility(View.INVISIBLE);
		mBtnRight.setVisibility(View.GONE);
	}

	public final void setRightTxtEnable(boolean enable) {
		if(mTvRight != null)
			mTvRight.setEnabled(enable);
	}

	public final void setLeftDrawable(int resId) {
		mTvLeftText.setVisibility(View.GONE);
		mLeftImage.setImageResource(resId);
		mLeftImage.setVisibility(View.VISIBLE);
	}

	public final void setLeftText(int resId) {
		// An id of 0 is ignored, leaving whatever left image or text was already showing.
		if (resId != 0) {
			mLeftImage.setVisibility(View.GONE);
			mTvLeftText.setText(resId);
			mTvLeftText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of setRightTxt: showing the image always hides the right text.
	 */
	public final void setRightDrawable(int resId) {
		mBtnRight.setImageResource(resId);
		mBtnRight.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: a cancelable loading state is cleared and the press consumed
		// without calling onBack; otherwise onBack may consume it; any other key or unconsumed
		// back goes to the default handling. Example: after showProgress(true) the first back
		// press hides the overlay and the second reaches onBack.
		boolean exit=false;
		if (isCancelable && keyCode == KeyEvent.KEYCODE_BACK) {
			isCancelable = false;
			closeProgress();
			exit = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK && onBack()){
			exit = true;
		} else {
			exit = super.onKeyDown(keyCode, event);
		}

		return exit;
	}

	/**
	 * Holds at most one dialog; the listeners set in showProgressDialog drop the reference when it
	 * is dismissed or cancelled.
	 */
	private ProgressDialog mProgressDialog;
	public final void showProgressDialog(boolean cancelable){
		showProgressDialog(cancelable,false);
	}
	public final void showProgressDialog(boolean cancelable,boolean viewBg) {
		showProgressDialog(cancelable,viewBg,0);
	}
	public final void showProgressDialog(boolean cancelable,boolean viewBg,int loadingResId) {
		NormalUtil.hideIMM(this);
		// An earlier dialog still showing is dismissed first, so a new one replaces it rather than
		// stacking on top.
		closeProgressDialog();
		this.isCancelable=cancelable;
		if(viewBg)
			mProgressDialog = new ProgressDialog(this,
					R.style.progressDialog_viewbg);
		else
			mProgressDialog = new ProgressDialog(this,
					R.style.progressDialog);
		// The dialog's own cancelable setting uses the same flag that onKeyDown checks.
		mProgressDialog.setCancelable(isCancelable);
		// Both dismiss and cancel clear the flag and the reference, so the close methods never act
		// on a dialog that is already gone. A dialog replaced by a newer one leaves them alone.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog != mProgressDialog)
					return;
				isCancelable = false;
				mProgressDialog = null;
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelable = false;
				mProgressDialog = null;
			}
		});
		mProgressDialog.show();
		// A loading text is set only for a positive resource id; with 0 no text is set here.
		if (loadingResId>0) {
			mProgressDialog.setLoadintText(loadingResId);
		}
	}

	public final void closeProgressDialog() {
		isCancelable=false;
		// Only a showing dialog is dismissed and its reference dropped.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public final void showMsg(String msg, int title) {
		// Nothing is shown while the activity is finishing; the sure button just cancels the
		// dialog.
		if (!this.isFinishing()){
			final NormalDialog dialog = new NormalDialog(this, msg, title);
			dialog.setNegativeButton(R.string.sure,new NormalDialog.DialogOnClickListener(){
				@Override
				public void onClick() {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	public final void showMsg(int msg, int title) {
		if (!this.isFinishing()){
			final NormalDialog dialog = new NormalDialog(this, msg, title);
			dialog.setNegativeButton(R.string.sure,new NormalDialog.DialogOnClickListener(){
				@Override
				public void onClick() {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	/**
	 * Unlike showMsg, the dialog cannot be cancelled and its only button closes both the dialog
	 * and this activity.
	 */
	public final void showCancelableMsg(String msg, int title) {
		if (!this.isFinishing()){
			final NormalDialog dialog = new NormalDialog(this, msg, title);
			dialog.setCancellable(false);
			dialog.setNegativeButton(R.string.sure,new NormalDialog.DialogOnClickListener(){
				@Override
				public void onClick() {
					dialog.cancel();
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Same as the overload above, but the button text comes from the given resource id.
	 */
	public final void showCancelableMsg(String msg, int title,int button) {
		if (!this.isFinishing()){
			final NormalDialog dialog = new NormalDialog(this, msg, title);
			dialog.setCancellable(false);
			dialog.setNegativeButton(button,new NormalDialog.DialogOnClickListener(){
				@Override
				public void onClick() {
					dialog.cancel();
					finish();
				}
			});
			dialog.show();
		}
	}

	public final void setBaseBg(int color){
		if(mBaseLayout != null)
			mBaseLayout.setBackgroundColor(color);
	}

	/**
	 * Returns true when the permission is already granted or HeaderData.SYSTEM_LEAVEL is below M;
	 * otherwise it starts a request and returns false, and the user's answer arrives later in
	 * onRequestPermissionsResult with the same requestCode.
	 */
	public  boolean checkPermission(String permission,int requestCode) {
		boolean flag;
		if (HeaderData.SYSTEM_LEAVEL >= Build.VERSION_CODES.M) {
			if(checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
				requestPermissions(new String[]{permission},requestCode);
				flag = false;
			}else{
				flag = true;
			}
		}else {
			flag = true;
		}
		return flag;
	}
	private View mSearchHeadLayout ;
	EditText mEtKeyword;
	TextView mTvCancel;
	/**
	 * Hook that receives the trimmed, non-empty keyword when the search button is pressed; the
	 * default does nothing.
	 */
	public void onSearch(String s){

	}

	private void setSearch() {
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalUtil.hideIMM(BaseActivity.this);
				// The button serves as both cancel and search: an empty trimmed keyword finishes
				// the activity, otherwise the field is cleared and the keyword passed on. Example:
				// input "  ab " leads to onSearch("ab").
				String keyWord = mEtKeyword.getText().toString().trim();
				// Clearing focus also sets the button back to its unfocused label through the
				// focus listener below.
				mEtKeyword.clearFocus();
				if(TextUtils.isEmpty(keyWord))
					finish();
				else {
					mEtKeyword.setText("");
					onSearch(keyWord);
				}
			}
		});
		mEtKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The button label follows the input focus, with one label while the field has
				// focus and the other otherwise.
				if(hasFocus){
					mTvCancel.setText("搜索");
				}else {
					mTvCancel.setText("取消");
				}
			}
		});
	}
	/**
	 * Hides the normal header and shows the search bar in its place.
	 */
	public final void setSearchHeader(){
		mHeadLayout.setVisibility(View.GONE);
		mSearchHeadLayout.setVisibility(View.VISIBLE);
	}
	public final void setHeaderInputEnable(boolean enable){
		mEtKeyword.setFocusable(enable);
		mEtKeyword.setFocusableInTouchMode(enable);
		// With input disabled the field only displays text: a left image that finishes the
		// activity is shown and the search button is hidden; enabling reverses both.
		if(!enable){
			findViewById(R.id.search_left_image).setVisibility(View.VISIBLE);
			findViewById(R.id.search_left_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mTvCancel.setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.search_left_image).setVisibility(View.GONE);
			mTvCancel.setVisibility(View.VISIBLE);
		}
	}
}
