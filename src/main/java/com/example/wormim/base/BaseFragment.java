/*
 * Base fragment that places a subclass's content view under a shared title bar and sends HTTP
 * requests whose progress goes to abstract hooks. onCreateView inflates the base layout and calls
 * initParentView, which measures the screen and adds the header and the content from
 * setContentView. It then takes the HTTP, bitmap and database helpers from BaseApplication, and
 * findViews runs last. Because setContentView runs before the header fields and helpers are
 * assigned, subclasses should only use them from findViews onward. initDataGet and initDataPost
 * need onCreateView to have run, since mHttpUtils is set there.
 */
package com.example.wormim.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.utils.Logs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * fragment的父类
 * 
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Created in onCreate and set again in initParentView; onCreateView inflates with this rather
	 * than the inflater it is handed.
	 */
	public LayoutInflater mInflater;
	/**
	 * Title bar views looked up in headerView by initParentView; null until onCreateView has run.
	 */
	protected TextView mBackTv;
	protected TextView mMainTv;
	protected TextView mRightTv;
	protected ImageView base_header_right_iv;
	public LinearLayout base_fragment_linearlayout;// 承载标题栏和内容的父布局

	/**
	 * Screen size in pixels from the default display, read in initParentView; height sets the
	 * title bar height.
	 */
	public int width;// 屏幕宽
	public int height;// 屏幕高
	public BaseApplication mBaseApplication;
	/**
	 * Null before initParentView, so an early initDataGet logs and swallows the exception while an
	 * early initDataPost lets it propagate.
	 */
	public HttpUtils mHttpUtils;
	public BitmapUtils mBitmapUtils;
	public DbUtils mdDbUtils;

	public LinearLayout.LayoutParams params = null;// 子id的布局参数
	/**
	 * Full width and a tenth of the screen height, for example 192 px on a 1920 px tall screen.
	 */
	public RelativeLayout.LayoutParams paramsHeaeView = null;// headid的布局参数
	public View subView;
	public View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	/**
	 * headerView is assigned in initParentView, so this only works after onCreateView.
	 */
	public void hideHeadView() {
		headerView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, leaving attachment of the returned view to the fragment
		// manager.
		View view = mInflater.inflate(R.layout.base_fragment_layout, null);
		// Any exception from setup or the subclass's findViews is rethrown unchecked, so a
		// half-built view is never returned.
		try {
			initParentView(view);
			findViews(view);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return view;
	}
	public void initParentView(View parent){
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		base_fragment_linearlayout = (LinearLayout) parent
				.findViewById(R.id.base_fragment_linearlayout);
		mInflater = LayoutInflater.from(getActivity());
		// Called before the header views and helper fields below are assigned.
		subView = setContentView();
		headerView = mInflater.inflate(R.layout.base_activity_header_layout,
				null);
		base_header_right_iv = (ImageView) headerView
				.findViewById(R.id.base_header_right_iv);
		mBackTv = (TextView) headerView.findViewById(R.id.base_header_left_tv);
		mMainTv = (TextView) headerView.findViewById(R.id.base_header_main_tv);
		mRightTv = (TextView) headerView
				.findViewById(R.id.base_header_right_tv);
		// The right text view shares this listener, but its id has no case there, so its clicks
		// are ignored here.
		mBackTv.setOnClickListener(mClickListener);
		mRightTv.setOnClickListener(mClickListener);
		paramsHeaeView = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height / 10);
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Header goes in first so it sits above the content, which fills the rest of the layout.
		base_fragment_linearlayout.addView(headerView, paramsHeaeView);
		base_fragment_linearlayout.addView(subView, params);
		
		mBaseApplication = BaseApplication.getInstanceBaseApplication();
		mHttpUtils = mBaseApplication.getInstanceHttpUtils();
		mBitmapUtils = mBaseApplication.getInstanceBitmapUtils();
		// Set on each view creation: disk and memory caching plus placeholder images for loading
		// and for failure.
		mBitmapUtils.configDiskCacheEnabled(true);
		mBitmapUtils.configMemoryCacheEnabled(true);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.img_default);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.img_error);
		mdDbUtils =mBaseApplication.getInstanceDbUtils();
	};

	/**
	 * 1.获取控件实例 2.设置逻辑
	 **/
	protected abstract void findViews(View parent);

	/**
	 * 往LinearLayout父控件中填充View
	 * 
	 * @return
	 */
	protected abstract View setContentView();

	/**
	 * 开始获取数据前的处理，比如说显示加载进度等。
	 **/
	protected abstract void initDataOnStart();

	/**
	 * 获取网络数据成功时的处理。
	 * 
	 * @param datas
	 *            获取返回的数据字符串
	 */
	protected abstract void initDataOnSuccess(String datas);

	/**
	 * 获取网络数据失败时的处理，比如说加载失败等。
	 * 
	 * @param message
	 *            错误信息
	 */
	protected abstract void initDataOnFailure(String message);

	/**
	 * Builds method + "?" + name=value pairs joined by "&", encoding only the values, e.g. names
	 * [a,b] and values ["x y","1"] give "u?a=x%20y&b=1". columnValue needs at least as many
	 * entries as columnName. With a null or empty columnName the URL is just method.
	 */
	public void initDataGet(String method, String[] columnName,
			String[] columnValue) {
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(method);
		if (columnName != null && columnName.length > 0) {
			int length = columnName.length;
			if (!(0 == length)) {
				mStringBuilder.append("?");
				for (int i = 0; i < length; i++) {
					if (i < length - 1) {
						mStringBuilder.append(columnName[i] + "="
								+ Uri.encode(columnValue[i]) + "&");
					} else {
						mStringBuilder
								.append(columnName[i] + "=" + Uri.encode(columnValue[i]));
					}
				}
			} else {
				mStringBuilder.append(method);
			}
		}
		// Logs the full URL, query values included.
		Logs.i(mStringBuilder.toString());
		// Only exceptions thrown while sending are caught here; request errors come back through
		// onFailure.
		try {
			mHttpUtils.send(HttpRequest.HttpMethod.GET,
					mStringBuilder.toString(),
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Unlike onFailure, delivered without an isAdded check.
							initDataOnSuccess(responseInfo.result);
						}

						@Override
						public void onStart() {
							super.onStart();
							initDataOnStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Once the fragment is detached, failures are dropped, so the hook can
							// rely on its activity.
							if (isAdded()) {
								initDataOnFailure(msg);
							}
						}
					});
		} catch (Exception e) {
			Logs.i(e.toString());
		}
	}

	/**
	 * Sends each name/value pair as a body parameter to method, which here is the whole URL. A
	 * null columnName throws on its length; an empty one sends no parameters.
	 */
	public void initDataPost(String method, String[] columnName,
			String[] columnValue) {
		RequestParams mRequestParams = new RequestParams();
		int lenght = columnName.length;
		for (int i = 0; i < lenght; i++) {
			mRequestParams.addBodyParameter(columnName[i], columnValue[i]);
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, method, mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						initDataOnSuccess(responseInfo.result);
					}

					@Override
					public void onStart() {
						super.onStart();
						initDataOnStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isAdded()) {
							initDataOnFailure(msg);
						}
					}
				});
	}

	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_header_left_tv:
				// Finishes the whole host activity, not just this fragment.
				BaseFragment.this.getActivity().finish();
				break;

			default:
				break;
			}
		}
	};

}
