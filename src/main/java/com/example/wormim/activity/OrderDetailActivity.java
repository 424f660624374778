/*
 * Shows one order, whose id arrives in the "orderId" intent extra, and lets the user cancel it or
 * pay for it through AliPay. The detail, cancel and pay requests all answer in initDataOnSuccess.
 * requestIndex, set before each request, tells it whether to fill the views, to finish after
 * cancelling, or to start payment. Paying runs in steps: the ALI_PAY response's resultCode goes to
 * mHandler as RQF_CREATE, pay runs AliPay on a new thread, and its result comes back as RQF_PAY to
 * be shown on the main thread.
 */
package com.example.wormim.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.sdk.AliPay;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.OrderDetailModel;
import com.example.wormim.model.result.OrderProductModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.NoScrollListView;
import com.example.wormin.aliyay.Result;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Handler message codes: RQF_PAY carries the AliPay result string and RQF_CREATE carries the
	 * order string from the server.
	 */
	private static final int RQF_PAY =1;
	private static final int RQF_CREATE = 2;
	private ViewAdapter<OrderProductModel> adapter;
	private OrderDetailModel mOrderDetailModel;
	private TextView tv_order_id;
	private TextView tv_order_create_time;
	private TextView tv_order_status;
	private TextView tv_order_name_and_tel;
	private TextView tv_order_address;
	private TextView tv_order_price;
	private NoScrollListView nslv_product;
	private Button bt_cancel;
	private Button bt_pay;
	private String orderId;
	/**
	 * "0" means detail, "1" cancel and "2" pay. Only the most recently started request is
	 * recorded, so every response is handled as that kind.
	 */
	private String requestIndex;
	@Override
	protected void initDataOnSuccess(String result) {
		if(result!=null){
			Log.i("zyy","OrderDetailActivity result=="+result);
			try {
				// org.json's getString throws when a key is missing; the catch below logs the
				// exception and nothing on screen changes.
				JSONObject jsonObject=new JSONObject(result);
				if(HttpConstant.RETURN_SUCESS.equals(jsonObject.getString("code"))){
					if("0".equals(requestIndex)){
						if(jsonObject.getString("resultCode")!=null){
							mOrderDetailModel=JSON.parseObject(jsonObject.getString("resultCode"), OrderDetailModel.class);
							flushView();
						}
					}else if("1".equals(requestIndex)){
                        UiUtils.showToast(mContext, "取消成功");
                        finish();
					}else if("2".equals(requestIndex)){
						String resultCode=jsonObject.getString("resultCode");
						// The order string reaches pay through mHandler rather than by a direct
						// call.
						Message message=new Message();
						message.what=RQF_CREATE;
						message.obj=resultCode;
						mHandler.sendMessage(message);
					}
				}else{
					// Any non-success code shows the server's message field, whichever request it
					// answers.
					UiUtils.showToast(mContext,jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called only after a successful detail response, since it reads mOrderDetailModel. It builds
	 * a new product list adapter each time.
	 */
	private void flushView(){
		tv_order_id.setText(mOrderDetailModel.getOrderId());
		tv_order_create_time.setText(mOrderDetailModel.getAdd_time());
		tv_order_status.setText(mOrderDetailModel.getStatus());
		tv_order_name_and_tel.setText(mOrderDetailModel.getAddress_name()+"  "+mOrderDetailModel.getMobile());
		tv_order_address.setText(mOrderDetailModel.getAddress());
		tv_order_price.setText("￥ "+mOrderDetailModel.getOrder_sumPrice());
		// Each product row shows its title, quantity and price with Chinese labels.
		adapter=new ViewAdapter<OrderProductModel>(mContext,mOrderDetailModel.getProducts(),R.layout.item_order_detail_product){
			@Override
			public void convert(BaseViewHolder viewHolder, OrderProductModel model) {
				viewHolder.setText(R.id.tv_order_product_title,model.getTitle());
				viewHolder.setText(R.id.tv_order_product_num,"数量: "+model.getNum());
				viewHolder.setText(R.id.tv_order_product_price,"价格: "+model.getPrice());
			}
		};
		nslv_product.setAdapter(adapter);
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
		return mInflater.inflate(R.layout.activity_order_detail, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("订单详情");
		orderId=getIntent().getStringExtra("orderId");
		tv_order_id=(TextView)findId(R.id.tv_order_id);
		tv_order_create_time=(TextView)findId(R.id.tv_order_create_time);
		tv_order_status=(TextView)findId(R.id.tv_order_status);
		tv_order_name_and_tel=(TextView)findId(R.id.tv_order_name_and_tel);
		tv_order_address=(TextView)findId(R.id.tv_order_address);
		tv_order_price=(TextView)findId(R.id.tv_order_price);
		nslv_product=(NoScrollListView)findId(R.id.nslv_product);
		bt_cancel=(Button)findId(R.id.bt_cancel);
		bt_pay=(Button)findId(R.id.bt_pay);
		bt_cancel.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		// The detail request is started last, after every view that flushView fills has been
		// found.
		requestOrderDetail(orderId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			// Cancels by sending the fixed status "5" under the parameter name stauts; a success
			// response shows a toast and closes the screen.
			requestCancelOrder(orderId,"5");
			break;
        case R.id.bt_pay:
        	
        	requestAliPay(orderId);
			break;
		default:
			break;
		}
	}
	
	private void requestOrderDetail(String orderId){
		requestIndex="0";
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.ORDER_DETAIL, new String[]{"token","orderId"}, new String[]{BaseApplication.token,orderId});
		}else{
			UiUtils.showToast(this, this.getResources().getString(R.string.net_error));
		}
	}
	
	private void requestCancelOrder(String orderId,String stauts){
		requestIndex="1";
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.ORDER_CANCEL, new String[]{"token","orderId","stauts"}, new String[]{BaseApplication.token,orderId,stauts});
		}else{
			UiUtils.showToast(this, this.getResources().getString(R.string.net_error));
		}
	}
	
	private void requestAliPay(String orderId){
		requestIndex="2";
		if(NetWorkUtil.isNetworkAvailable(this)){
			// Only the token and the order id are sent; the success branch for index "2" reads the
			// order string from resultCode.
			initDataGet(HttpConstant.ALI_PAY, new String[]{"token","orderId",}, new String[]{BaseApplication.token,orderId});
		}else{
			UiUtils.showToast(this, this.getResources().getString(R.string.net_error));
		}
	}
	
	 Handler mHandler = new Handler() {
		 public void handleMessage(Message msg) {
	        	String obj_rqf_login;
	        	String[] split;
		        switch (msg.what) {
		            case RQF_PAY:
		            	// Result parses the AliPay string into comma-separated text. "9000" in the
		            	// second field shows a toast and closes the screen; otherwise the first
		            	// field is shown.
		            	obj_rqf_login = (String) msg.obj;
		            	Result result =new  Result(obj_rqf_login);
		            	result.parseResult();
		            	String resultMsg=result.getResult();
		            	split = resultMsg.split(",");
		            	if ("9000".equals(split[1])) {
		            		UiUtils.showToast(mContext, "支付成功了");
		        			finish();
						} else {
							UiUtils.showToast(mContext, split[0]);
						}
		            	Log.i("zyy", "支付结果:"+resultMsg);
		                break;
		            case RQF_CREATE:
		            	 String info =(String) msg.obj;
		            	// An empty order string starts no payment.
		            	if(!"".equals(info)){
		            		pay(info);
		            	}
		            	break;
		        }
	        };
		};
    public  void pay(final String orderInfo){
    	try {
            // alipay.pay returns its result directly, so it runs on a new thread and hands the
            // result to mHandler for the main thread.
            new Thread() {
            	public void run() {
		        	AliPay alipay = new AliPay(OrderDetailActivity.this, mHandler);
		        	String result = alipay.pay(orderInfo);
		        	Message msg = new Message();
		        	msg.what = RQF_PAY;
		        	msg.obj = result;
		        	mHandler.sendMessage(msg);
        	}
	       }.start();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		// This catch covers only starting the thread; an exception inside run is not caught
    		// here.
    		UiUtils.showToast(mContext, "Failure calling remote service");
    	}
      }
}
