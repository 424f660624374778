/*
 * Lists the user's delivery addresses, lets one be picked and returned through
 * BaseApplication.addressStr, and offers a popup per row to reload or delete. onResume requests
 * page "1" every time the screen comes to the front, so returning from AddAddressActivity shows
 * the new entry. requestIndex records which request was sent last, and initDataOnSuccess uses it
 * to decide how to read the reply: 1 parses the "resultCode" array into AddressModel objects, 2
 * checks a delete result and then reloads. selAdds holds the chosen address, and addressStr holds
 * the model the user tapped most recently.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.AddressModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements OnClickListener{

	private TextView tv_add_address;
	/**
	 * Replaced with a newly parsed list on every load and handed to the adapter through setData.
	 */
	private List<AddressModel> mAddressList=new ArrayList<AddressModel>();
	private ViewAdapter<AddressModel> adapter;
	private ListView lv_address_list;
	private TextView tv_tel_pop,tv_address_pop,tv_name_pop;
	private View mView,mPopView;
	private PopupWindow mPopWindow;
	/**
	 * 1 means list, 2 means delete and 3 means update. Each request method sets it before sending,
	 * and a reply is read according to whatever value it holds when that reply arrives.
	 */
	private int requestIndex;
	@Override
	protected void initDataOnSuccess(String json) {
		if(json != null){
			try {
				Log.i("zyy","AddressListActivity result=="+ json);
				JSONObject jsonobject = new JSONObject(json);
				if(requestIndex == 1){
					if (jsonobject.getString("resultCode")!=null) {
						// The "resultCode" field carries a JSON array; fastjson maps each element
						// to an AddressModel.
						mAddressList = JSON.parseArray(jsonobject.getString("resultCode"), AddressModel.class);
						adapter.setData(mAddressList);
						adapter.notifyDataSetChanged();
					}
				}else if(requestIndex == 2){
					if(HttpConstant.RETURN_SUCESS.equals(jsonobject.getString("code"))){
						UiUtils.showToast(this, jsonobject.getString("message"));
						// After a successful delete, the list is reloaded from page 1, which also
						// sets requestIndex back to 1 for the next reply.
						requestAddressList("1");
					}else{
						UiUtils.showToast(this, jsonobject.getString("message"));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String error) {

	}

	@Override
	protected View setContentView() {
		mView = mInflater.inflate(R.layout.activity_address_list, null);
		return  mView;
	}
	@Override
	protected void onResume() {
		// Runs on the first show and on each return to the screen, so the list always reflects
		// server changes made elsewhere.
		requestAddressList("1");
		Log.i("zyy","requestAddressList  onResume ");
		super.onResume();
	}
	@Override
	protected void findViews() {
		mMainTv.setText("选择收货地址");
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setTextColor(Color.WHITE);
		mRightTv.setText("确定");
		mRightTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Confirm needs a current selection. Tapping a row on and then off leaves
				// addressStr set but selAdds empty, so that case is rejected with the toast.
				if(selAdds != null && selAdds.size()>0){
					BaseApplication.addressStr = addressStr;
					finish();
				}else{
					UiUtils.showToast(mContext, "请选择地址");
				}
			}
		});
		LinearLayout ll_add_address = (LinearLayout) findId(R.id.ll_add_address);
		ll_add_address.setOnClickListener(this);
		tv_add_address = (TextView) findId(R.id.tv_add_address);
		tv_add_address.setOnClickListener(this);
		lv_address_list =(ListView) findId(R.id.lv_address_list);
		adapter = new ViewAdapter<AddressModel>(mContext, mAddressList, R.layout.item_address) {

			@Override
			public void convert(BaseViewHolder viewHolder, final AddressModel model) {
				viewHolder.setText(R.id.tv_name, model.getName());
				viewHolder.setText(R.id.tv_address, model.getAddress());
				final ImageView iv_item = (ImageView) viewHolder.getView(R.id.iv_item); 
				// Rows are recycled, so the selected state is set on every bind from membership in
				// selAdds rather than kept in the view.
				if(selAdds.contains(model)){
					iv_item.setSelected(true);
				}else{
					iv_item.setSelected(false);
				}
				iv_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(selAdds.contains(model)){
							selAdds.remove(model);
							iv_item.setSelected(false);
						}else{
							// Clearing before adding keeps at most one address selected.
							selAdds.clear();
							selAdds.add(model);
							iv_item.setSelected(true);
						}
						// Set in both branches, including when deselecting; the confirm check on
						// selAdds keeps a deselected model from being returned.
						addressStr = model;
						// Rebinds every row so that the previously selected row's icon is turned
						// off.
						notifyDataSetChanged();
					}
				});
				viewHolder.getView(R.id.tv_manage_address).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// rebuild the popup for the clicked address whenever it is not showing
						if (mPopView == null || mPopWindow==null || !mPopWindow.isShowing()) {
							mPopView = ViewStub.inflate(AddressListActivity.this, R.layout.pop_manager_address, null);
							tv_name_pop = (TextView) mPopView.findViewById(R.id.tv_name_pop);
							tv_address_pop = (TextView) mPopView.findViewById(R.id.tv_address_pop);
							tv_tel_pop = (TextView) mPopView.findViewById(R.id.tv_tel_pop);
							tv_name_pop.setText("收件人:("+model.getName()+" 收)");
							tv_address_pop.setText("详细地址:"+model.getAddress());
							tv_tel_pop.setText("电话:"+model.getMobile());
							
							TextView tv_save_address_pop = (TextView) mPopView.findViewById(R.id.tv_save_address_pop);
							TextView tv_del_address_pop = (TextView) mPopView.findViewById(R.id.tv_del_address_pop);
							tv_save_address_pop.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The save action reloads the list and closes the popup.
									requestAddressList("1");
									mPopWindow.dismiss();
								}
							});
							tv_del_address_pop.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The model is dropped from the selection before the delete
									// request is sent, so confirm cannot return an address that is
									// being removed.
									selAdds.remove(model);
									requestDeleteAddressList(model.getId());
									mPopWindow.dismiss();
								}
							});
							// The popup is three quarters of the display width, for example 810 px
							// on a 1080 px screen, and as tall as its content.
							mPopWindow = new PopupWindow(mPopView, getWindowManager().getDefaultDisplay().getWidth()*3/4, LayoutParams.WRAP_CONTENT,false); 
							// A background drawable is set together with focusable and
							// outside-touchable, so a touch outside the popup or the back key
							// dismisses it.
							mPopWindow.setBackgroundDrawable(new BitmapDrawable());
							mPopWindow.setFocusable(true); 
							mPopWindow.setOutsideTouchable(true); 
						}
						
						// A second tap on the same control closes a popup that is already showing,
						// instead of opening it again.
						if (mPopWindow.isShowing()) 
							mPopWindow.dismiss(); 
						else 
							mPopWindow.showAtLocation(mView, Gravity.CENTER, 0, 0); 
					}

				});
			}
		};
		lv_address_list.setAdapter(adapter);
	}
	/**
	 * Shared between the row click handlers and the confirm button; it holds zero or one address.
	 */
	List<AddressModel> selAdds= new ArrayList<AddressModel>();
	private AddressModel addressStr;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_add_address:
		// The whole row and its text label both open the add screen.
		case R.id.tv_add_address:
			intent.setClass(mContext, AddAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 地址列表
	 * @param pageNumber
	 */
	private void requestAddressList(String pageNumber){
		// Set before the network check, so the index changes even when no request is sent.
		requestIndex = 1;
		if(NetWorkUtil.isNetworkAvailable(this)){
			// This class only ever asks for page "1", with a page size of Constant.PAGE_SIZE.
			initDataGet(HttpConstant.ADDRESS_LIST,new String[] { "token", "pageSize", "pageNumber" },
					new String[] {BaseApplication.token, Constant.PAGE_SIZE, pageNumber });
		}else{
			UiUtils.showToast(this,getResources().getString( R.string.net_error));
		}
	}
	/**
	 * 删除地址
	 * @param address_ids
	 */
	private void requestDeleteAddressList(String address_ids){
		requestIndex = 2;
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataPost(HttpConstant.ADDRESS_DEL,new String[] { "token","id" },
					new String[] {BaseApplication.token, address_ids });
		}else{
			UiUtils.showToast(this,getResources().getString( R.string.net_error));
		}
	}
	
	/**
	 * 修改地址列表
	 * @param name
	 * @param mobile
	 * @param address
	 * @param Is_default
	 */
	private void requestUpdateAddressList(String name,String mobile,String address,String Is_default){
		// Marks the reply as an update result; initDataOnSuccess has no branch for 3, so such a
		// reply is parsed and then ignored.
		requestIndex = 3;
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.ADDRESS_UPDATE,new String[] { "token","name", "mobile", "address", "Is_default" },
					new String[] {BaseApplication.token,name, mobile, address,Is_default });
		}else{
			UiUtils.showToast(this,getResources().getString( R.string.net_error));
		}
	}
	
}
