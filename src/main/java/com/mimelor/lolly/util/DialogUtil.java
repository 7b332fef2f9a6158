/*
 * Builds the app's dialogs: two language pickers, a photo-source chooser, the main-page filter,
 * and simple confirm prompts. The filter dialog edits a copy of the caller's language list. Only
 * on confirm does it write that copy back, along with state and order, into the user service's
 * filter condition. Each selection is also reported to MainPageMonitor. Both checkbox pickers
 * share one setup routine that never lets the last language be unchecked. The custom dialogs are
 * shown only while the activity is not finishing, and the static mLastCheckedId is shared by every
 * filter dialog.
 */
package com.mimelor.lolly.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.monitor.AllOpenMonitor;
import com.mimelor.lolly.monitor.MainPageMonitor;
import com.mimelor.lolly.monitor.PrivateChatPageMonitor;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.lolly.views.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtil {
	/**
	 * These origin flags are passed to initLanguageCheckboxes; only FROM_FILTER_DIALOG makes
	 * checkbox changes report to MainPageMonitor.
	 */
	static final int FROM_FILTER_DIALOG = 0;
	static final int FROM_CHOOSE_LANGUAGE_DIALOG = 1;
	/**
	 * Id of the last accepted order button. It is static, so it carries over between filter
	 * dialogs, and the distance branch reverts to it while location permission is missing.
	 */
	public static int mLastCheckedId = 0;

	/**
	 * The checkboxes edit the caller's list in place, so changes stick even if confirm is never
	 * pressed; confirm only runs the callback and dismisses.
	 */
	public static void showChooseLanguageDialog(BaseActivity context, List<Integer> languages, final ConfirmCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.fullScreendialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_language, null);
		final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		initLanguageCheckboxes(languages,view,FROM_CHOOSE_LANGUAGE_DIALOG);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!context.isFinishing()){
					if(callback != null){
						callback.onConfirm();
					}
					dialog.dismiss();
				}
			}
		});
		// This is 77.8% of the screen width, truncated; for example, 1080 px gives 840.
		int width = (int) (ScreenUtil.getScreenWidth()*0.778);
		dialog.setContentView(view,new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		if(!context.isFinishing()){
			dialog.show();
		}
	}

	/**
	 * Keys 1 to 4 are the language values looked up in the list. A box starts checked when its key
	 * is present, so for [1, 3] English and German start checked.
	 */
	private static void initLanguageCheckboxes(final List<Integer> languages, View view,final int from) {
		CheckBox cbEn = (CheckBox) view.findViewById(R.id.cb_en);
		final CheckBox cbAr = (CheckBox) view.findViewById(R.id.cb_ar);
		final CheckBox cbDe = (CheckBox) view.findViewById(R.id.cb_de);
		final CheckBox cbTr = (CheckBox) view.findViewById(R.id.cb_tr);
		Map<Integer,CheckBox> checkBoxMap = new HashMap<>();
		checkBoxMap.put(2,cbAr);
		checkBoxMap.put(1,cbEn);
		checkBoxMap.put(3,cbDe);
		checkBoxMap.put(4,cbTr);
		for (final Integer i : checkBoxMap.keySet()) {
			final CheckBox cb = checkBoxMap.get(i);
			if (languages.contains(i)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!languages.contains(i)) {
							languages.add(i);
						}
					} else {
						// At least one language must stay selected. Unchecking the last one
						// re-checks it, which re-enters this listener with isChecked true and
						// finds the value already there. For example, [1] stays [1].
						if (languages.size() > 1) {
							if (languages.contains(i)) {
								// Here i is an Integer, so remove(Object) drops that value rather
								// than the element at index i; removing key 1 from [2, 1] leaves
								// [2].
								languages.remove(i);
							}
						} else {
							buttonView.setChecked(true);
						}
					}
					// cb_de has no case, so German changes are not reported.
					if(from ==  FROM_FILTER_DIALOG) {
						switch (buttonView.getId()) {
							case R.id.cb_ar:
								MainPageMonitor.obtainMonitor().selectArabic();
								break;
							case R.id.cb_en:
								MainPageMonitor.obtainMonitor().selectEnglish();
								break;
							case R.id.cb_tr:
								MainPageMonitor.obtainMonitor().selectTurkey();
								break;
						}
					}
				}
			});
		}
	}

	/**
	 * Item 0 calls requestProfilePermission and item 1 calls requestWriteStorage; the Cancel
	 * button just closes the dialog.
	 */
	public static void showTakePhotoDialog(final BaseActivity context) {

		AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);

		DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					context.requestProfilePermission();
				} else {
					context.requestWriteStorage();
				}
			}
		};
		builder.setItems(
				new String[] { context.getString(R.string.take_photo),
						context.getString(R.string.choice_from_gallery) },
				mOnClickListener);

		builder.setNegativeButton(context.getString(R.string.cancel), null);
		builder.show();

	}

	public static void showFiltrateDialog(final Activity context, final List<Integer> originLanguages, final ConfirmCallback callback) {
		LocationUtil.initUserLocation(context);
		// Checkbox edits touch only this copy until confirm copies it back, so dismissing without
		// confirm leaves originLanguages unchanged.
		List<Integer> languages = new ArrayList<>();
		languages.addAll(originLanguages);
		final CustomDialog dialog = new CustomDialog(context, R.style.HostListDialog);


		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_filtrate, null);

		final TextView tvConfirm = (TextView) view.findViewById(R.id.btn_confirm);

		initLanguageCheckboxes(languages,view,FROM_FILTER_DIALOG);

		final RadioGroup rgState = (RadioGroup) view.findViewById(R.id.rg_state);
		for(int i = 0 ; i < rgState.getChildCount(); i++){
			RadioButton radioButton = (RadioButton)rgState.getChildAt(i);
			// Every state button's tag must be a numeric string, or Short.valueOf throws. The
			// button matching the stored state is checked before the listener is attached, so this
			// initial check reports nothing.
			Short tag = Short.valueOf(radioButton.getTag().toString());
			if(tag.shortValue()==UserService.getUserService().getFilterCondition().getState()){
				radioButton.setChecked(true);
				break;
			}
		}
		rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_all){
					MainPageMonitor.obtainMonitor().selectAllBroadcasters();
				}else {
					MainPageMonitor.obtainMonitor().selectAvailableOnly();
				}
			}
		});

		final RadioGroup rgOrder = (RadioGroup) view.findViewById(R.id.rg_order);
		final RadioButton rbDistance = (RadioButton) view.findViewById(R.id.rb_distance);

        // Once coarse location is granted, checking the distance button re-runs the order
        // listener, which now passes the permission test, records the choice and calls
        // selectNearest.
        BaseActivity.IPermissionGrantCallback grantCallback = new BaseActivity.IPermissionGrantCallback(){
            @Override
            public void onPermissionGranted(int requestCode) {
                // 7: coarse location request
                if(requestCode == BaseActivity.REQUEST_COARSE_LOCATION){
                    rgOrder.check(rbDistance.getId());
                    LocationUtil.initUserLocation(context);
                }
            }
        };
		// The grant callback is unregistered on dismiss so it cannot act on a closed dialog's
		// views.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((BaseActivity) context).unRegisterPermissionGrantCallback(grantCallback);
			}
		});

		rgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				LogUtils.v("radioGroup","onCheckedChanged i="+i);
				if(i == rbDistance.getId()){
					// Without permission, checking the previous button undoes the choice; that
					// re-enters this listener with the old id and reports it again. The return
					// also skips updating mLastCheckedId, and grantCallback finishes the switch if
					// permission is granted.
					if(ActivityCompat.checkSelfPermission(context,
							Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED){
						rgOrder.check(mLastCheckedId);
						if(context instanceof BaseActivity){
							((BaseActivity) context).registerPermissionGrantCallback(grantCallback);
							((BaseActivity) context).requestCoarseLocation();
						}
						return;
					}
					LocationUtil.initUserLocation(context);
					MainPageMonitor.obtainMonitor().selectNearest();
				}else if(i == R.id.rb_hot){
					MainPageMonitor.obtainMonitor().selectHottest();
				}else {
					MainPageMonitor.obtainMonitor().selectNew();
				}
				mLastCheckedId = i;
			}
		});
		// The stored order is a child index, not a tag: order 1 checks the second button. The
		// listener is already attached, so this initial check also runs it.
		for(int i = 0 ; i < rgOrder.getChildCount();i++){
			if(i == UserService.getUserService().getFilterCondition().getOrder()){
				RadioButton radioButton = (RadioButton)rgOrder.getChildAt(i);
				radioButton.setChecked(true);
				mLastCheckedId = radioButton.getId();
				break;
			}
		}

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing and refilling keeps the caller's list reference, so the caller sees the
				// confirmed languages.
				originLanguages.clear();
				originLanguages.addAll(languages);
				// State is saved from the checked button's tag and order below as its child index,
				// matching how each was read when the dialog opened; the short loop variable feeds
				// setOrder directly.
				for(short i = 0 ; i < rgState.getChildCount(); i++){
					RadioButton radioButton = (RadioButton)rgState.getChildAt(i);
					if(radioButton.isChecked()){
						UserService.getUserService().getFilterCondition().setState(Short.valueOf(radioButton.getTag().toString()));
						break;
					}
				}

				for(short i = 0 ; i < rgOrder.getChildCount(); i++){
					RadioButton radioButton = (RadioButton)rgOrder.getChildAt(i);
					if(radioButton.isChecked()){
						UserService.getUserService().getFilterCondition().setOrder(i);
						break;
					}
				}
				if(!context.isFinishing()){
					if(callback != null){
						callback.onConfirm();
					}
					dialog.dismiss();
				}

				// The confirm event is reported even when the activity is finishing and the dialog
				// is left undismissed.
				MainPageMonitor.obtainMonitor().confirm();
			}
		});

		int width = ScreenUtil.getScreenWidth();
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setProperty(0, 0, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(!context.isFinishing()){
			dialog.show();
		}
	}
    /**
     * get fission common alert dialog builder
     */
    public static AlertDialog.Builder getFissionCommonAlertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
    public static AlertDialog.Builder getFissionCommonAlertBuilder(Context context, int themeId) {
        return new AlertDialog.Builder(context, themeId);
    }
    /**
     * Opening is reported before the dialog shows, so it counts even if the user cancels; confirm
     * opens the recharge channel screen.
     */
    public static void showToReChange(final BaseActivity context) {
        AllOpenMonitor.obtainMonitor().RechargeOpne();
        AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);
        builder.setTitle(R.string.insufficient_balance);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartActivityUtil.startRechangeChannelActivity(context);
                    }
                });
        builder.show();
    }
    /**
     * Only sure() is called, on confirm. The Cancel button has a null listener, so this dialog
     * never calls cancel(), and a null listener makes confirm a no-op.
     */
    public static void showUnFollow(final BaseActivity context,final DialogSureAndCancelListener mDialogSureAndCancelListener) {
        AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);
        builder.setTitle(R.string.unfollow_this_user);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mDialogSureAndCancelListener!=null)
                            mDialogSureAndCancelListener.sure();
                    }
                });
        builder.show();
    }

    /**
     * The resource id is used as the title, and the callback works as in showUnFollow.
     */
    public static void showCommonDialog(final BaseActivity context, int stringResId, final DialogSureAndCancelListener mDialogSureAndCancelListener) {
        AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);
        builder.setTitle(stringResId);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mDialogSureAndCancelListener!=null)
                            mDialogSureAndCancelListener.sure();
                    }
                });
        builder.show();
    }

    /**
     * Implementers must supply cancel() too, though the dialogs here call only sure().
     */
    public interface  DialogSureAndCancelListener{
        void sure();
        void cancel();
    }
    /**
     * Confirm finishes the calling activity; Cancel just closes the dialog.
     */
    public static void showCancelAndChatDialog(final BaseActivity context,final String toUserId,final String draft) {
        AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);
        builder.setTitle(R.string.broadcaster_busy);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                });
        builder.show();
    }
    /**
     * Confirm reports to PrivateChatPageMonitor and shows the success toast; nothing else is done
     * here.
     */
    public static void showReport(final BaseActivity context) {
        AlertDialog.Builder builder = getFissionCommonAlertBuilder(context);
        builder.setTitle(R.string.text_report);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrivateChatPageMonitor.obtainMonitor().ReportPrivateChatPage();
                ToastUtils.toast(R.string.text_report_success);
            }
        });
        builder.show();
    }

	public static void showSwitchLanguageDialog(Activity context, String currentTag, final SwitchLanguageCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.fullScreendialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_language_rb, null);
		RadioGroup rgLanguage = (RadioGroup) view.findViewById(R.id.rg_language);
		for (int i = 0 ; i < rgLanguage.getChildCount() ; i++){
			RadioButton rb = (RadioButton) rgLanguage.getChildAt(i);
			// The button whose tag equals currentTag is checked before the listener is attached,
			// so the initial state fires no callback; a null currentTag leaves none checked.
			if(currentTag != null && currentTag.equals(rb.getTag())){
				rb.setChecked(true);
			}
		}
		final int count = rgLanguage.getChildCount();
		rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// The tag stays empty when the id matches no child, such as -1 after the check is
				// cleared, and then the callback is skipped; otherwise callback must be non-null.
				String tag = "";
				for (int j = 0 ; j < count ;j++){
					if(i == radioGroup.getChildAt(j).getId()){
						tag = radioGroup.getChildAt(j).getTag().toString();
						break;
					}
				}
				if(!TextUtils.isEmpty(tag)){
					callback.onSwitch(tag);
				}
			}
		});
		int width = (int) (ScreenUtil.getScreenWidth()*0.778);
		dialog.setContentView(view,new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Choosing a language does not dismiss the dialog, so being cancelable lets the back key
		// close it.
		dialog.setCancelable(true);
		if(!context.isFinishing()){
			dialog.show();
		}
	}

	/**
	 * In the filter dialog, onConfirm runs after the filter condition is saved and before the
	 * dismiss.
	 */
	public interface ConfirmCallback{

		void onConfirm();
	}

	public interface SwitchLanguageCallback{
		void onSwitch(String tag);
	}

}
