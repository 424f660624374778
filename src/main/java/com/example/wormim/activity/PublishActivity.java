/*
 * Lets the user post a text comment on the first product of an order passed in as the orderModel
 * extra. onClick checks the text and the product list, then posts the comment with the app token
 * and the nickname saved under name. The reply's message is always shown, and a success code also
 * opens the comment list for that same product.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.OrderListModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;

import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_content;
	private OrderListModel orderModel;
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				if (HttpConstant.RETURN_SUCESS.equals((jsonobject.getString("code")))) {
					Intent intent = new Intent();
					// Uses the first product again, the one the comment was posted for.
					intent.putExtra("productId", orderModel.getProducts().get(0).getProductId());
					intent.setClass(mContext, PublishListActivity.class);
					startActivity(intent);
				}
				UiUtils.showToast(this, jsonobject.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_publish, null);
	}

	@Override
	protected void findViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderModel = (OrderListModel) bundle.getSerializable("orderModel");
		}
		
		mMainTv.setText("商品评论");
		Button bt_submit = (Button) findId(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		et_content = (EditText) findId(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so text made only of spaces counts as empty.
		String content = et_content.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bt_submit:
			if (UiUtils.isEmptyStr(content)) {
				UiUtils.showToast(this, "评论内容不能为空");
				break;
			}
			// The comment goes to the first product, so an order with no products is refused
			// before any request is made.
			if (orderModel.getProducts() == null || orderModel.getProducts().size() == 0) {
				UiUtils.showToast(this, "商品数据不能为空");
				break;
			}
			
			requestAddPublish(orderModel.getProducts().get(0).getProductId(),orderModel.getOrderId(), content);
			break;
		default:
			break;
		}
		
	}
	
	private void requestAddPublish(String productId, String orderId, String content) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// The nickname falls back to an empty string when no name is saved.
			String name = PreferencesUtils.getString(mContext, "name","");
			initDataPost(HttpConstant.COMMENT_ADD, new String[] { "token", "productId","orderId","nickname","content" }, new String[] {BaseApplication.token,productId,orderId,name,content });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}


}
