/*
 * Base for the app's fragments, combining view setup, one-time lazy loading, hidden-state restore,
 * toasts, a loading dialog and confirmation dialogs. A subclass's onCreateView calls init, which
 * runs initSubView, initEvent and initData in that order and then tries lazyLoad. lazyLoad also
 * runs from onCreate and setUserVisibleHint, and it calls lazyInit only once all three flags
 * (visible, created, not yet loaded) allow it, so whichever of these calls comes last triggers it.
 * onDestroyView clears the flags so a recreated view loads again, and onDestroy dismisses the
 * loading dialog and releases the sound player.
 */
package com.evderen.huimei.logistics.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.http.base.SPMobileHttptRequest;
import com.evderen.huimei.logistics.utils.SPDialogUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.utils.SoundUtil;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.SPLoadingSmallDialog;

import org.json.JSONObject;

/**
 * Fragment基类，封装一些公用方法
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Bundle key for the hidden flag saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";


    /**
     * Root view handed to init; it stays null until a subclass calls init from onCreateView.
     */
    public View view;

    /**
     * Only the most recently shown loading dialog is kept here.
     */
    private SPLoadingSmallDialog mLoadingSmallDialog;

    public SoundUtil soundUtil;

    public JSONObject mDataJson;

    public void init(View viewRoot) {
        view = viewRoot;
        initSubView(viewRoot);
        initEvent();
        initData();
        // A view created again after onDestroyView (as in a pager) loads again once visible.
        isCreated = true;
        lazyLoad(view, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved hidden flag is reapplied with a hide or show transaction, so the
        // fragment comes back in the same visibility it had.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }

        // Player for the success sound; it is released in onDestroy.
        soundUtil = new SoundUtil(getContext(), R.raw.success);
        // onCreate runs before onCreateView, so view is still null on first creation and lazyInit
        // reached from here gets a null view but the saved Bundle.
        isCreated = true;
        lazyLoad(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before the superclass saves its own state.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
        super.onSaveInstanceState(outState);
    }

    /**
     * Set from setUserVisibleHint; it starts false, so a fragment never given a hint never reaches
     * lazyInit.
     */
    public boolean isVisibleToUser = false;
    private boolean hasLoaded = false;
    private boolean isCreated = false;

    /**
     * 需要监听Fragment的可见状态
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored before lazyLoad so that check sees the new value.
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad(view, null);
    }

    /**
     * 如果设置了用户可见性为true并且该 Fragment view已经创建，但是没有加载状态的话，就对其进行加载操作
     */
    private void lazyLoad(View view, Bundle savedInstanceState) {
        // hasLoaded makes lazyInit run at most once per view lifetime, however often the hint
        // turns true.
        if (isVisibleToUser && !hasLoaded && isCreated) {
            lazyInit(view, savedInstanceState);
            hasLoaded = true;
        }
    }

    /**
     * Fragment 懒加载回调方法，子类继承后覆写该方法进行数据加载等操作
     *
     * @param view               Fragment View
     * @param savedInstanceState Bundle
     */
    public abstract void lazyInit(View view, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags lets the next init call lazyLoad again.
        isCreated = false;
        hasLoaded = false;
    }

    public abstract void initSubView(View view);

    public abstract void initEvent();

    public abstract void initData();

    //异常都放这里
    public void showToast(String msg) {
        // Text removed from shown messages is replaced by the request class's network-error text,
        // and null becomes that same text.
        String defaultMsg = SPMobileHttptRequest.NETWORK_ERROR;
        if (msg == null) {
            msg = defaultMsg;
        }
        // Spaces are stripped only for these checks. A message with neither Chinese nor digits is
        // shown only when it says success, so "Network unreachable" becomes the default text.
        if (!(SPUtils.isContainsChinese(msg.replaceAll(" ", "")) ||
                SPUtils.isContainsNumber(msg.replaceAll(" ", "")))) {
            if (msg.contains("success") || msg.contains("Success") || msg.contains("SUCCESS")) {
                msg = msg;
            } else {
                msg = defaultMsg;
            }
        } else {
            // Any message with Chinese is kept. Otherwise the message reaching here has digits but
            // no Chinese: "Code 123" is kept, while "Error 500" or "Connection timed out 10000ms"
            // fall through to the default.
            if (SPUtils.isContainsChinese(msg.replaceAll(" ", "")) || !SPUtils.isContainsNumber(msg.replaceAll(" ", ""))) {
                msg = msg;
            } else {
                // Error, timeout, failed-connect and class-cast wording is replaced by the default
                // text.
                if ((msg.contains("ERROR") || msg.contains("Error") || msg.contains("error")) ||
                        (msg.contains("time") && msg.contains("out")) ||
                        (msg.contains("Time") && msg.contains("out")) ||
                        (msg.contains("Time") && msg.contains("Out")) ||
                        (msg.contains("TIME") && msg.contains("OUT")) ||
                        (msg.contains("fail") && msg.contains("connect")) ||
                        (msg.contains("Fail") && msg.contains("connect")) ||
                        msg.contains("cannot be cast")) {
                    msg = defaultMsg;
                } else {
                    msg = msg;
                }
            }
        }
        // Shown against the current activity.
        SPDialogUtils.showToast(getActivity(), msg);

    }

    /**
     * Both this and showFailedToast go through the same filtering in showToast.
     */
    public void showSuccessToast(String msg) {
        showToast(msg);
    }

    public void showFailedToast(String msg) {
        showToast(msg);
    }

    /**
     * 解绑
     */
    @Override
    public void onDestroy() {
        // The dialog is dismissed before the superclass teardown so it does not outlive the
        // fragment.
        hideLoadingSmallToast();
        super.onDestroy();
        if(soundUtil != null) {
            soundUtil.releasePlayer();
        }
    }

    /**
     * 等待提示框
     */
    public void showLoadingSmallToast() {
        // Without a network no dialog is created, so the later hide call has nothing new to
        // dismiss.
        if (!SPUtils.isNetworkAvaiable(getContext())) {
            return;
        }
        // Each call builds a new dialog and replaces the field, so hideLoadingSmallToast dismisses
        // only the last one. Touches outside the dialog do not close it.
        mLoadingSmallDialog = new SPLoadingSmallDialog(getActivity());
        mLoadingSmallDialog.setCanceledOnTouchOutside(false);
        mLoadingSmallDialog.show();
    }

    public void hideLoadingSmallToast() {
        // Safe to call before any dialog was shown, because of the null check.
        if (mLoadingSmallDialog != null)
            mLoadingSmallDialog.dismiss();
    }

    /**
     * 弹出框
     *
     * @param message
     * @param title
     * @param positiveBtn
     * @param confirmDialogListener
     */
    public void showConfirmDialog(String message, String title,
                                  String positiveBtn,
                                  final SPConfirmDialog.ConfirmDialogListener confirmDialogListener,
                                  final int actionType) {

        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        // The dialog closes before clickOk receives actionType, so one listener can tell several
        // dialogs apart.
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmDialogListener != null) {
                    confirmDialogListener.clickOk(actionType);
                }
            }
        });

        // The negative button only closes the dialog and sends no callback.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void showConfirmDialog(String message, String title,
                                  final SPConfirmDialog.ConfirmDialogListener confirmDialogListener,
                                  final int actionType) {
        // Same dialog with "确定" as the positive label.
        showConfirmDialog(message, title, "确定", confirmDialogListener, actionType);
    }

    public void showConfirmDialog(String message, String positiveBtn, String negativeBtn,
                                  final SPConfirmDialog.ConfirmDialogListener confirmDialogListener,
                                  final SPConfirmDialog.ConfirmDialogCloseListener confirmDialogCloseListener,
                                  final int actionType) {

        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(getActivity());
        builder.setMessage(message);
        // This variant always has an empty title and lets the caller label both buttons.
        builder.setTitle("");
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmDialogListener != null) {
                    confirmDialogListener.clickOk(actionType);
                }
            }
        });

        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Unlike the other variants, closing through the negative button reports
                // actionType to the close listener.
                if (confirmDialogCloseListener != null) {
                    confirmDialogCloseListener.clickClose(actionType);
                }
            }
        });

        builder.create().show();
    }

}
