/*
 * Lays out a shared header above each subclass's own view, and gives subclasses helpers for GET
 * and POST requests whose results come back through three abstract callbacks. Creating the
 * activity also does three more things. It registers for add-friend broadcasts, so the foreground
 * activity can show a dialog with the other user's profile and an accept button. It passes a
 * handler to the SDK helper so call events reach onCallEvents. It starts a background thread that
 * looks up or creates a call sub-account and stores the result on the application. The order in
 * onCreate matters: the abstract setContentView() runs inside initParentView, before findViews.
 */
package com.example.wormim.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.UserModel;
import com.example.wormim.model.VoipModel;
import com.example.wormim.model.VoipSubAccountModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.SDKCoreHelper;
import com.example.wormim.utils.UiUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;
import com.drateza.app.bo.AIMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses build their content in setContentView(), look up views in findViews(), and receive
 * request results through the three initDataOn callbacks.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected LinearLayout base_activity_linearlayout;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected View headerView;
    protected TextView mBackTv, mMainTv, mRightTv;
    protected ImageView base_header_right_iv;
    protected BaseApplication mBaseApplication;
    protected BitmapUtils mBitmapUtils;
    protected HttpUtils mHttpUtils;
    /**
     * Static, so all instances share it; every initParentView assigns it again from the
     * application.
     */
    protected static DbUtils mDbUtils;
    /**
     * Display size in pixels, read in initParentView; the header height is one tenth of height.
     */
    protected int width, height;
    protected LinearLayout.LayoutParams params = null;
    protected RelativeLayout.LayoutParams paramsHeaeView = null;
    protected BaseBroadCast mBaseBroadCast;
    public VideoCallHandle mVideoCallHandle;
    protected Dialog mDialog = null;
    protected View subView;
    /**
     * Rebound to the views of a newly inflated dialog layout on every showDialogView call.
     */
    protected ImageView worm_dialog_icon_iv, worm_dialog_cancel_iv, worm_dialog_sure_iv;
    protected TextView worm_dialog_name_tv, worm_dialog_mobile_tv;

    /**
     * 找到父类头部父类布局
     */
    public RelativeLayout base_activity_header_headllytview;


    /**
     * Runs after initParentView has attached the header and the subclass view, so findViewById can
     * reach the subclass's views here.
     */
    protected abstract void findViews();

    /**
     * Not the framework overload: it takes no argument and returns the subclass's content view,
     * which is called once while the parent view is built.
     */
    protected abstract View setContentView();

    /**
     * Called when a request from initDataGet or initDataPost starts, before the result arrives.
     */
    protected abstract void initDataOnStart();

    /**
     * Receives the raw response body as a string.
     */
    protected abstract void initDataOnSuccess(String result);

    /**
     * Receives only the failure message string, not the exception.
     */
    protected abstract void initDataOnFailure(String result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application before any layout work; onDestroy removes it again.
        BaseApplication.getInstanceBaseApplication().addActivity(this);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_activity_layout);
        // Any exception while building the parent view or finding views is rethrown unchecked, so
        // creation fails rather than continuing with null fields.
        try {
            initParentView();
            findViews();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initParentView; it relies on that registration having
        // happened.
        unregisterReceiver(mBaseBroadCast);
        BaseApplication.getInstanceBaseApplication().removeActivity(this);
    }

    /**
     * 关闭父类头部父类布局接口
     */
    public void hideHeadView() {
        // Works only after onCreate, because the field is assigned in initParentView.
        base_activity_header_headllytview.setVisibility(View.GONE);
    }

    /**
     * 初始化共有UI接口
     */
    protected void initParentView() {
        // Kept for requestSelfLogin, which needs a context from inside its network check.
        mContext = this;
        width = this.getWindowManager().getDefaultDisplay().getWidth();
        height = this.getWindowManager().getDefaultDisplay().getHeight();
        base_activity_linearlayout = (LinearLayout) findViewById(R.id.base_activity_linearlayout);
        mInflater = LayoutInflater.from(this);
        // The subclass view is built here, before the header is inflated and before findViews
        // runs.
        subView = setContentView();
        // Inflated without a parent, so its size comes from paramsHeaeView when it is added below.
        headerView = mInflater.inflate(R.layout.base_activity_header_layout, null);
        base_activity_header_headllytview = (RelativeLayout) headerView.findViewById(R.id.base_activity_header_headllytview);
        mBackTv = (TextView) headerView.findViewById(R.id.base_header_left_tv);
        mMainTv = (TextView) headerView.findViewById(R.id.base_header_main_tv);
        base_header_right_iv = (ImageView) headerView.findViewById(R.id.base_header_right_iv);
        mRightTv = (TextView) headerView.findViewById(R.id.base_header_right_tv);
        // Only the back text gets the shared listener, which finishes the activity.
        mBackTv.setOnClickListener(mClickListener);
        // Example: a display 1920 pixels high gives a header 192 pixels high, at full width.
        paramsHeaeView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height / 10));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The header is added first and the subclass view second, so the header comes before the
        // content in the container.
        base_activity_linearlayout.addView(headerView, paramsHeaeView);
        base_activity_linearlayout.addView(subView, params);
        mBaseApplication = BaseApplication.getInstanceBaseApplication();
        mHttpUtils = mBaseApplication.getInstanceHttpUtils();
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mBitmapUtils = mBaseApplication.getInstanceBitmapUtils();
        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configMemoryCacheEnabled(true);
        mBitmapUtils.configThreadPoolSize(128);
        // These placeholder images are used by display calls such as the dialog icon, while
        // loading and after a failed load.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.img_default);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.img_error);
        mDbUtils = mBaseApplication.getInstanceDbUtils();

        /**
         * 视频消息
         */
        mVideoCallHandle = new VideoCallHandle(this);
        // The handler holds this activity only weakly and turns SDK call messages into
        // onCallEvents calls.
        SDKCoreHelper.getInstance().setHandler(mVideoCallHandle);
        /**
         * 通知
         */
        mBaseBroadCast = new BaseBroadCast();
        IntentFilter mIntentFilter = new IntentFilter();
        // Only add-friend broadcasts arrive; every live BaseActivity registers one receiver, and
        // BaseBroadCast then picks the foreground one.
        mIntentFilter.addAction(Constant.add_friend_action);
        registerReceiver(mBaseBroadCast, mIntentFilter);

        /**
         * 查询或注册通话子账号
         */
        requestSelfLogin();
        // This list is what BaseBroadCast walks to find the instance that should show the dialog.
        BaseApplication.mHashtList.add(this);
        // One dialog per activity, reused by every showDialogView call.
        if (null == mDialog) {
            mDialog = new Dialog(this, R.style.dialog);
        }
    }

    // 头部点击监听
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back id is handled; other views given this listener do nothing.
            switch (v.getId()) {
                case R.id.base_header_left_tv:// 后退
                    BaseActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 网络请求，得到数据
     *
     * @param url          连接
     * @param columnName   参数名
     * @param columnInfo   参数数据
     */
    protected void initDataGet(String url, String[] columnName, String[] columnInfo) {
        // columnInfo must be at least as long as columnName. Example: url "u", names {a,b}, values
        // {"x y","1"} build "u?a=x%20y&b=1". Only the values are encoded, not the names.
        int length = columnName.length;
        StringBuilder mStringBuilder = new StringBuilder();
        // With an empty name array the url is sent unchanged, with no question mark.
        if (length != 0) {
            mStringBuilder.append(url + "?");
            for (int i = 0; i < length; i++) {
                if (i < length - 1) {
                    mStringBuilder.append(columnName[i] + "=" + Uri.encode(columnInfo[i]) + "&");
                } else {
                    mStringBuilder.append(columnName[i] + "=" + Uri.encode(columnInfo[i]));
                }
            }
        } else {
            mStringBuilder.append(url);
        }
        try {
            // Logs the full URL, including the parameter values.
            Logs.i(mStringBuilder.toString());
            mHttpUtils.send(HttpRequest.HttpMethod.GET, mStringBuilder.toString(),
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 获取数据
                            initDataOnSuccess(responseInfo.result);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            initDataOnStart();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            initDataOnFailure(msg);
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while sending are only logged; initDataOnFailure is not called for
            // them.
            Logs.i(e.toString());
        }
    }

    /**
     * 网络请求，得到数据
     *
     * @param url        连接
     * @param columnName 参数名
     * @param columnInfo 参数数据
     */
    protected void initDataPost(String url, String[] columnName, String[] columnInfo) {
        // Parameters travel as body fields; the same length rule as initDataGet applies to the two
        // arrays.
        RequestParams mRequestParams = new RequestParams();
        int lenght = columnName.length;
        for (int i = 0; i < lenght; i++) {
            mRequestParams.addBodyParameter(columnName[i], columnInfo[i]);
        }
        try {
            mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mRequestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 获取数据
                    initDataOnSuccess(responseInfo.result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    initDataOnStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    initDataOnFailure(msg);
                }
            });
        } catch (Exception e) {
            Logs.i(e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findId(int viewId) {
        // Unchecked cast: a wrong expected type fails with ClassCastException where the result is
        // assigned.
        return (T) findViewById(viewId);
    }

    protected void showDialogView(
            final String account
    ) {
        // Builds a new content view on each call; its text and buttons stay empty and inactive
        // until requestAccountData's response arrives.
        View dialogView = mInflater.inflate(R.layout.worm_notifaction_layout, null);
        worm_dialog_icon_iv = (ImageView) dialogView.findViewById(R.id.worm_dialog_icon_iv);
        worm_dialog_name_tv = (TextView) dialogView.findViewById(R.id.worm_dialog_name_tv);
        worm_dialog_mobile_tv = (TextView) dialogView.findViewById(R.id.worm_dialog_mobile_tv);
        worm_dialog_cancel_iv = (ImageView) dialogView.findViewById(R.id.worm_dialog_cancel_iv);
        worm_dialog_sure_iv = (ImageView) dialogView.findViewById(R.id.worm_dialog_sure_iv);
        mDialog.setContentView(dialogView);
        requestAccountData(account);
        // The content is replaced even if the dialog is already showing; show is called only when
        // it is not.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 广播通知
     *
     */
    public class BaseBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes any earlier request dialog before handling the new one.
            mDialog.dismiss();
            // The message comes in the extra keyed by the class name; its content must hold at
            // least two comma-separated accounts.
            AIMessage mAiMessage = (AIMessage) intent.getSerializableExtra(AIMessage.class
                    .getName());
            final String[] spString = mAiMessage.getContent().split(",");
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // The class of the top activity in the most recent task decides which instance reacts.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            Iterator<Activity> iterator = BaseApplication.mHashtList.iterator();
            while (iterator.hasNext()) {
                Activity mActivity = iterator.next();
                // Matches only when the list entry is this very instance and this class is the top
                // activity, so hidden activities ignore the broadcast.
                if (mActivity == BaseActivity.this && mActivity.getClass().getName().equals(cn.getClassName())) {
                    // Shows the other party. Example: content "u1,u2" with the current account
                    // "u1" shows "u2"; with any other current account it shows "u1".
                    if (BaseApplication.account.equals(spString[0])) {
                        showDialogView(spString[1]);
                    } else {
                        showDialogView(spString[0]);
                    }
                }
            }
        }
    }

    /**
     * 更新服务器加好友
     */
    private void requestUpdateMessageFriend(String token, String account) {
        // Without a network, only the net_error toast is shown.
        if (NetWorkUtil.isNetworkAvailable(this)) {
            RequestParams requestParma = new RequestParams();
            requestParma.addBodyParameter("token", token);
            requestParma.addBodyParameter("account", account);
            mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpConstant.FRIEND_UPDATE, requestParma, new
                    RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A failed request is ignored silently; a success toast appears only
                            // when the returned code equals RETURN_SUCESS.
                            if (responseInfo.result != null) {
                                BaseModel mBaseModel = JSONObject.parseObject(responseInfo.result, BaseModel
                                        .class);
                                if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
                                    UiUtils.showToast(BaseActivity.this, "同意添加好友");
                                }
                            }
                        }
                    });
        } else {
            UiUtils.showToast(this, getResources().getString(R.string.net_error));
        }
    }

    private void requestAccountData(final String account) {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            // Unlike initDataGet, the account is appended without Uri.encode.
            Logs.i(HttpConstant.GET_USER + "?" + "account=" + account);
            mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpConstant.GET_USER + "?" + "account=" +
                    account, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    UiUtils.showToast(BaseActivity.this, msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo.result != null) {
                        Logs.i(responseInfo.result);
                        BaseModel mBaseModel = JSONObject.parseObject(responseInfo.result, BaseModel
                                .class);
                        // The resultCode field carries the user as JSON text, which is parsed a
                        // second time into UserModel.
                        if (mBaseModel.getResultCode() != null) {
                            UserModel mUserModel = JSONObject.parseObject(mBaseModel.getResultCode(),
                                    UserModel.class);
                            mBitmapUtils.display(worm_dialog_icon_iv, mUserModel.getPic());
                            worm_dialog_name_tv.setText(mUserModel.getNick());
                            worm_dialog_mobile_tv.setText(mUserModel.getMobile());
                            // 确定加好友
                            worm_dialog_sure_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 同意添加请求
                                    requestUpdateMessageFriend(BaseApplication.token, account);
                                    if (mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                }
                            });
                            worm_dialog_cancel_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            UiUtils.showToast(this, getResources().getString(R.string.net_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any friend-request dialog still open is closed whenever the activity resumes.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 通话接口回调
     */
    protected void onCallEvents(VoipCall mVoipCall) {

    }

    /**
     * Written on the worker thread in requestSelfLogin and also handed to mHandler.
     */
    private VoipSubAccountModel mQureyModel;

    /**
     * 查询或注册通话子账号
     */
    private void requestSelfLogin() {
        if (NetWorkUtil.isNetworkAvailable(mContext)) {
            // 先按名称查询子账号，查不到再创建
            final JSONObject param = new JSONObject();
            param.put("appId", HttpConstant.APPId);
            param.put("friendlyName", BaseApplication.mobile);
            // 第一次查询
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String qureyStr = com.example.wormim.utils.HttpUtils.postHttpJsonStrs
                            (HttpConstant.querySubAccoutnByName + HttpConstant.getSigParamStr(),
                                    param);
                    VoipModel mVoipModel = JSONObject.parseObject(qureyStr, VoipModel.class);
                    // A sub account must be non-null, non-empty and not the text "null". If the
                    // query finds one but its status code differs, nothing is stored and no create
                    // is tried.
                    if (null != mVoipModel && null != mVoipModel.getSubAccount() && !mVoipModel.getSubAccount().equals
                            ("") && !mVoipModel.getSubAccount().equals("null")) {
                        if (mVoipModel.getStatusCode().equals("000000")) {
                            mQureyModel = JSONObject.parseObject(mVoipModel.getSubAccount(),
                                    VoipSubAccountModel.class);
                            Message msg = new Message();
                            msg.obj = mQureyModel;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // The query found nothing, so a sub account is created with the same
                        // parameters, and its response is checked the same way.
                        String addStr = com.example.wormim.utils.HttpUtils.postHttpJsonStrs
                                (HttpConstant.subAccounts + HttpConstant.getSigParamStr(), param);
                        VoipModel mVoipModels = JSONObject.parseObject(addStr, VoipModel.class);
                        if (null != mVoipModels && null != mVoipModels.getSubAccount() && !mVoipModels.getSubAccount()
                                .equals("") && !mVoipModels.getSubAccount().equals("null")) {
                            if (mVoipModels.getStatusCode().equals("000000")) {
                                mQureyModel = JSONObject.parseObject(mVoipModels.getSubAccount(),
                                        VoipSubAccountModel.class);
                                Message msg = new Message();
                                msg.obj = mQureyModel;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }).start();
        } else {
            // Without a network the lookup is skipped, and nothing retries it later.
            UiUtils.showToast(mContext, mContext.getResources().getString(R.string.net_error));
        }
    }


    /**
     * 进行全局操作
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseApplication.mVoipSubAccountModel = (VoipSubAccountModel) msg.obj;
        }
    };

    /*获取桌面应用包名*/
    private List<String> getHomes() {
        // Collects the package names of activities that answer the home intent with
        // MATCH_DEFAULT_ONLY, printing each one as it goes.
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            System.out.println(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Static, and holds the activity weakly, so queued messages do not keep a destroyed activity
     * reachable.
     */
    public static class VideoCallHandle extends Handler {
        WeakReference<BaseActivity> mActivity;

        public VideoCallHandle(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity mCallActivity = mActivity.get();
            // If the activity has already been collected, the message is dropped.
            if (mCallActivity == null) {
                return;
            }
            ECDevice.Reason reason = ECDevice.Reason.UNKNOWN;
            VoipCall incomingCall = null;
            String callid = "";
            // A VoipCall payload is forwarded; any other payload leaves incomingCall null.
            if (msg.obj instanceof VoipCall) {
                incomingCall = (VoipCall) msg.obj;
                callid = incomingCall.getCallId();
            } else if (msg.obj instanceof Bundle) {
                Bundle obj = (Bundle) msg.obj;
            }
            // Each listed code forwards the same call to onCallEvents; codes not listed are
            // ignored.
            switch (msg.what) {
                case SDKCoreHelper.WHAT_ON_CALL_PROCEEDING:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                case SDKCoreHelper.WHAT_ON_CALL_ALERTING:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                case SDKCoreHelper.WHAT_ON_CALL_ANSWERED:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                case SDKCoreHelper.WHAT_ON_CALL_MAKECALL_FAILED:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                case SDKCoreHelper.WHAT_ON_CALL_RELEASED:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                // The literal codes 8200 and 8208 are handled the same way as the named ones.
                case 8200:
                    mCallActivity.onCallEvents(incomingCall);
                    break;

                case 8208:
                    mCallActivity.onCallEvents(incomingCall);
                    break;
            }
        }
    }
}
