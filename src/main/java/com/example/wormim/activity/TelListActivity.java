/*
 * Builds a fixed phone list from three parallel string-array resources and shows it under a header
 * row that does not respond to taps. Tapping a row opens the dialer with that row's number. The
 * inherited data-loading callbacks are left empty because nothing is fetched.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用电话：列出 R.array.name、mobile、date 里同一位置的名称、号码和时间，点一行打开拨号界面
 */
public class TelListActivity extends BaseActivity {

	@Override
	protected void initDataOnStart() {
	}

	@Override
	protected void initDataOnSuccess(String result) {
	}

	@Override
	protected void initDataOnFailure(String failure) {
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_tel_list, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("常用电话");
		String[] names = getResources().getStringArray(R.array.name);
		String[] mobiles = getResources().getStringArray(R.array.mobile);
		String[] dates = getResources().getStringArray(R.array.date);
		List<String[]> tels = new ArrayList<String[]>();
		// The arrays are matched by index, so mobile and date must have at least as many entries
		// as name.
		for (int i = 0; i < names.length; i++) {
			tels.add(new String[] { names[i], mobiles[i], dates[i] });
		}
		ListView ll_tel_list = (ListView) findId(R.id.ll_tel_list);
		// 列表头
		ll_tel_list.addHeaderView(mInflater.inflate(R.layout.item_public_tel, ll_tel_list, false), null, false);
		ll_tel_list.setAdapter(new ViewAdapter<String[]>(mContext, tels, R.layout.tel_list_item) {

			@Override
			public void convert(BaseViewHolder viewHolder, final String[] tel) {
				viewHolder.setText(R.id.tv_name, tel[0]);
				viewHolder.setText(R.id.tv_tel, tel[1]);
				viewHolder.setText(R.id.tv_time, tel[2]);
				// The listener is set again on every bind, so a recycled row dials the number of
				// the item it now shows.
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dial(tel[1]);
					}
				});
			}
		});
	}

	/**
	 * 打开拨号界面并填好号码，由用户确认拨出
	 */
	private void dial(String mobile) {
		// An empty number shows an error toast instead of opening the dialer with nothing in it.
		if (UiUtils.isEmptyStr(mobile)) {
			UiUtils.showToast(mContext, getString(R.string.tel_num_error));
			return;
		}
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile.trim())));
	}
}
