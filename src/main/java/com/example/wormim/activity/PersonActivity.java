/*
 * Runs the personal-centre screen. It requests the member profile and fills the name, slogan and
 * avatar from the response, lists five fixed settings rows that open editor screens, and lets the
 * user replace the top image. findViews starts the MEMBER_INFO request, whose JSON arrives in
 * initDataOnSuccess as mPersonDataModel. Tapping the top image opens a popup for taking or picking
 * a photo. Both results go through cutPhoto to a crop activity; the crop result is resolved to a
 * file path by getCutPicPath, shown, and posted to MEMBER_UPDATE by requestUpdatePersonInfo. The
 * three request codes route each stage in onActivityResult.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.PersonDataModel;
import com.example.wormim.model.PersonModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonActivity extends BaseActivity {

	/**
	 * Holds the five rows built in findViews; a row's index here is the position that onItemClick
	 * switches on, so reordering the rows changes which editor each one opens.
	 */
	private List<PersonModel> mPersonList;

	private ListView person_list_listview;
	private PopupWindow menu_popupWindow;
	private View menuDefaultView;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery
	 * pick (1), the camera shot (2) and the crop (3) apart.
	 */
	private static final int PICTURE_RETURN = 1;
	private static final int PHOTO_RETURN = 2;
	/**
	 * Reset at the start of every onActivityResult to the same external-storage file the camera
	 * intent writes to, so the camera branch can crop that file.
	 */
	private Uri uriPath;
	private static final int CUT_RETURN = 3;

	private ImageView person_user_icon_iv;
	private ImageView person_top_icon_iv;

	private TextView person_user_name_tv; // 姓名
	private TextView person_user_slogan_tv; // 签名

	/**
	 * Null until initDataOnSuccess parses a response; the list click handler checks it before
	 * reading values.
	 */
	private PersonDataModel mPersonDataModel;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			mPersonDataModel = JSONObject.parseObject(result,
					PersonDataModel.class);
			// Each field is applied only when it is non-null, so a partial response leaves the
			// layout's defaults in place for the missing fields.
			if (mPersonDataModel != null) {

				if (mPersonDataModel.getNickname() != null) {
					person_user_name_tv.setText(mPersonDataModel.getNickname());

				}
				if (mPersonDataModel.getSlogan() != null) {
					person_user_slogan_tv
							.setText(mPersonDataModel.getSlogan());

				}
				if (mPersonDataModel.getPic() != null) {
					mBitmapUtils.display(person_user_icon_iv,
							mPersonDataModel.getPic());
				}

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
		return mInflater.inflate(R.layout.person_activity_layout, null);
	}

	private void requestPersonData(String token) {
		// When the check fails nothing is sent; the toast is the only feedback and the profile
		// views keep their layout defaults.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.MEMBER_INFO, new String[] { "token" },
					new String[] { token });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}

	}

	@Override
	protected void findViews() {
		mRightTv.setVisibility(View.GONE);
		mMainTv.setText("个人中心");
		person_top_icon_iv = (ImageView) findViewById(R.id.person_top_icon_iv);
		person_user_name_tv = (TextView) findViewById(R.id.person_user_name_tv);
		person_list_listview = (ListView) findViewById(R.id.person_list_listview);
		person_user_slogan_tv = (TextView) findViewById(R.id.person_user_slogan_tv);
		person_user_icon_iv = (ImageView) findViewById(R.id.person_user_icon_iv);

		// Sends the request before the list is built; the answer arrives later in
		// initDataOnSuccess, which only touches views already found above.
		requestPersonData(BaseApplication.token);
		mPersonList = new ArrayList<PersonModel>();
		// Each index from 0 to 4 picks a fixed icon and title; adding a row needs a new branch
		// here, a matching branch in onItemClick and a larger loop bound.
		for (int i = 0; i < 5; i++) {
			PersonModel mPersonModel = new PersonModel();
			if (i == 0) {
				mPersonModel.setPic(R.drawable.person_sex_bg);
				mPersonModel.setTitle("性别");
			} else if (i == 1) {
				mPersonModel.setPic(R.drawable.person_name_bg);
				mPersonModel.setTitle("名字");
			} else if (i == 2) {
				mPersonModel.setPic(R.drawable.person_phone_bg);
				mPersonModel.setTitle("修改绑定手机");
			} else if (i == 3) {
				mPersonModel.setPic(R.drawable.person_pwd_bg);
				mPersonModel.setTitle("修改密码");
			} else if (i == 4) {
				mPersonModel.setPic(R.drawable.person_vip_bg);
				mPersonModel.setTitle("会员中心");
			}
			mPersonList.add(mPersonModel);
		}
		person_list_listview.setAdapter(new PersonAdapter());
		// 设置listview的条目点击事件
		person_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				// Positions 0 to 2 pass values of mPersonDataModel; until the profile response has
				// arrived it is null and the editor opens without its current value.
				if (position == 0) {
					mIntent.setClass(PersonActivity.this,UpdatePersonSexActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("sex", mPersonDataModel.getSex());
					}
					startActivity(mIntent);
				} else if (position == 1) {
					mIntent.setClass(PersonActivity.this, UpdatePersonNameActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("name", mPersonDataModel.getNickname());
					}
					startActivity(mIntent);
				} else if (position == 2) {
					mIntent.setClass(PersonActivity.this,UpdatePersonPhoneActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("mobile", mPersonDataModel.getMobile());
					}
					startActivity(mIntent);
				} else if (position == 3) {
					mIntent.setClass(PersonActivity.this,PersonForgetPwdActivity.class);
					startActivity(mIntent);

				} else if (position == 4) {
					mIntent.setClass(PersonActivity.this, UpdateVipActivity.class);
					startActivity(mIntent);
				}
			}
		});
		// 设置点击事件
		person_top_icon_iv.setOnClickListener(menuClickListener);
		// 初始化popupWindow视图
		menuDefaultView = mInflater.inflate(R.layout.modify_head_img_menu, null);
		// 初始化每个按钮的实例
		Button bt_take_photo = (Button) menuDefaultView.findViewById(R.id.bt_take_photo);
		// 设置点击事件
		bt_take_photo.setOnClickListener(menuClickListener);
		Button bt_sel_picture = (Button) menuDefaultView.findViewById(R.id.bt_sel_picture);
		bt_sel_picture.setOnClickListener(menuClickListener);
		Button bt_cancle = (Button) menuDefaultView.findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(menuClickListener);
	}

	/**
	 * Shared by the top image and the three popup buttons; it dispatches on the id of the clicked
	 * view.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_take_photo:
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to buyer_head.jpg on external storage, and
				// onActivityResult rebuilds the same Uri to crop it.
				intent2.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"buyer_head.jpg")));
				startActivityForResult(intent2, PHOTO_RETURN);
				break;
			case R.id.bt_sel_picture:
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent1, PICTURE_RETURN);
				break;
			case R.id.bt_cancle:
				// The popup exists by this point, because its buttons can only be reached after
				// showSelPicMenu has created it.
				menu_popupWindow.dismiss();
				break;
			case R.id.person_top_icon_iv:
				showSelPicMenu(v);
				break;
			}
		}
	};

	private void showSelPicMenu(View v) {
		// Created once and then reused; later calls only reapply the settings and show it again.
		if (menu_popupWindow == null) {
			menu_popupWindow = new PopupWindow(menuDefaultView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		menu_popupWindow.setFocusable(true);
		menu_popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		menu_popupWindow.setBackgroundDrawable(dw);
		// 设置弹出位置
		menu_popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	class PersonAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so they only ever refer to the views of the last row
		 * built.
		 */
		TextView person_item_name_tv;
		ImageView person_item_icon_iv;

		@Override
		public int getCount() {

			return mPersonList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and fixes its height at 120 pixels; the icon is set
			// as a background resource, so it fills the image view.
			View view = mInflater.inflate(
					R.layout.person_activity_item_layout, null);
			AbsListView.LayoutParams personParam = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 120);
			view.setLayoutParams(personParam);
			person_item_name_tv = (TextView) view
					.findViewById(R.id.person_item_name_tv);
			person_item_icon_iv = (ImageView) view
					.findViewById(R.id.person_item_icon_iv);
			person_item_name_tv.setText(mPersonList.get(position).getTitle());
			person_item_icon_iv.setBackgroundResource(mPersonList.get(position)
					.getPic());
			return view;
		}

	}

	/**
	 * Sends the token and the image file as POST body parameters. Success and error codes both
	 * show the server's message, so the user sees the outcome either way.
	 */
	private void requestUpdatePersonInfo(String token, File pic) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			RequestParams pas = new RequestParams();
			pas.addBodyParameter("token", token);
			pas.addBodyParameter("pic", pic);
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					HttpConstant.MEMBER_UPDATE, pas,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							UiUtils.showToast(PersonActivity.this, message);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo.result != null) {
								BaseModel mBaseModel = JSONObject.parseObject(
										responseInfo.result, BaseModel.class);
								if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
									UiUtils.showToast(PersonActivity.this,
											mBaseModel.getMessage());
								} else {
									UiUtils.showToast(PersonActivity.this,
											mBaseModel.getMessage());
								}
							}
						}

					});

		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rebuilt before the switch so the camera case crops the file the capture intent wrote.
		uriPath = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "buyer_head.jpg"));

		switch (requestCode) {
		case PICTURE_RETURN:
			if (resultCode == RESULT_OK) {
				// The gallery result carries a content Uri in data, and that Uri is cropped
				// directly.
				cutPhoto(data.getData());
			}
			break;
		case PHOTO_RETURN:
			if (resultCode == RESULT_OK) {
				cutPhoto(uriPath);
			}
			break;
		case CUT_RETURN:
			if (resultCode == RESULT_OK) {
				try {
					// Stored in the field so the decode and upload below use the resolved path;
					// any exception from the lookup or the decode is logged and the upload is
					// skipped.
					theLarge = getCutPicPath(data);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;

					if (theLarge != null) {

						Bitmap tempBitmap = BitmapFactory.decodeFile(theLarge);
						person_top_icon_iv.setImageBitmap(tempBitmap);

						// The upload uses the path returned by getCutPicPath, which is the file
						// the crop result resolves to.
						requestUpdatePersonInfo(BaseApplication.token, new File(
								theLarge));

					}
				} catch (Exception e) {
					Logs.i(e.toString());
				}
			}
			break;
		}
		// Runs for every result; after the screen was recreated the popup no longer exists.
		if (menu_popupWindow != null) {
			menu_popupWindow.dismiss();
		}
	}

	private String theLarge;

	/**
	 * Resolves the crop result to a file path. If the result carries a Uri, that Uri is used;
	 * otherwise the bitmap in the "data" extra is inserted into MediaStore to get one. The path is
	 * the DATA column of the first cursor row, and the method returns null only when data is null.
	 */
	private String getCutPicPath(Intent data) {
		String theLarge = null;
		if (data != null) {
			Uri photoUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			if (photoUri == null) {

				Bundle mBundler = data.getExtras();
				if (mBundler != null) {
					photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
							PersonActivity.this.getContentResolver(),
							(Bitmap) mBundler.get("data"), null, null));
				}
			}

			Cursor actualimagecursor = this.managedQuery(photoUri, proj, null,
					null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			theLarge = actualimagecursor.getString(actual_image_column_index);
		}
		return theLarge;
	}

	/*
	 * 剪切图片
	 */
	public void cutPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置文件类型
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Device models whose name starts with these two letters ask for the cropped bitmap back
		// in the result extras, and all others ask for none; getCutPicPath handles a result with a
		// Uri as well as one with only the bitmap extra.
		String temp = Build.MODEL.substring(0, 2);

		if (temp.equals("SM") || temp.equals("GT")) {
			intent.putExtra("return-data", true);

		} else {
			intent.putExtra("return-data", false);
		}

		// The crop result comes back under CUT_RETURN, where onActivityResult resolves it to a
		// path and uploads it.
		startActivityForResult(intent, CUT_RETURN);
	}

}
