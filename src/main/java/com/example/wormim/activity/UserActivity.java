/*
 * Shows the signed-in member's profile screen. On every resume it sends a GET for the member's
 * data, then fills in the name, the slogan and a circular avatar, and it lists six fixed rows that
 * open edit screens or log out. Tapping the top icon opens a popup with camera and gallery
 * choices. Either image goes to a system crop request, and onActivityResult then reads the cropped
 * file's path, shows that image and uploads it in a POST. mPersonDataModel is written by the
 * success callback and read by the row click handler. The two inner classes draw the avatar as a
 * circle.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.example.wormim.utils.SDKCoreHelper;
import com.example.wormim.utils.UiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds its UI through the BaseActivity hooks it overrides: setContentView supplies the layout,
 * findViews binds it, and the initDataOn* methods take the member-info outcome.
 */
public class UserActivity extends BaseActivity {
	private View menuDefaultView;
	private ImageView person_top_icon_iv, person_user_icon_iv;
	private TextView person_user_name_tv, person_user_slogan_tv;
	private ListView person_list_listview;
	private PopupWindow menu_popupWindow;
	private List<PersonModel> mPersonList;
	/**
	 * Set again at the start of each onActivityResult call to the fixed camera output file, so it
	 * never keeps a value from before the camera ran.
	 */
	private Uri uriPath;
	/**
	 * These three request codes must stay distinct, because onActivityResult tells gallery, camera
	 * and crop results apart only by them.
	 */
	private static final int PICTURE_RETURN = 1;
	private static final int PHOTO_RETURN = 2;
	private static final int CUT_RETURN = 3;
	/**
	 * Absolute file path of the cropped image. It is set only in the CUT_RETURN branch.
	 */
	private String theLarge;
	/**
	 * Stays null until the first successful parse, which is why the row click handler checks it
	 * before adding extras.
	 */
	private PersonDataModel mPersonDataModel;
	/**
	 * Avatar loads are cached in memory and on disk, and CircleBitmapDisplayer clips each loaded
	 * bitmap to a circle.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnSuccess(String result) {
		Logs.i(result);
		// Each field is applied only when it is non-null, so a response without a nickname or
		// slogan leaves the text already on screen unchanged.
		if (result != null) {
			mPersonDataModel = JSONObject.parseObject(result, PersonDataModel.class);
			if (mPersonDataModel != null) {
				if (mPersonDataModel.getNickname() != null) {
					person_user_name_tv.setText(mPersonDataModel.getNickname());
				}
				if (mPersonDataModel.getSlogan() != null) {
					person_user_slogan_tv.setText(mPersonDataModel.getSlogan());
				}
				if (mPersonDataModel.getPic() != null) {
					ImageLoader.getInstance().displayImage(mPersonDataModel.getPic(), person_user_icon_iv, options);
				}
			}
		}
	}

	@Override
	protected void initDataOnFailure(String failure) {
		// The failure text is shown to the user as it is.
		UiUtils.showToast(mContext, failure);
	}

	@Override
	protected View setContentView() {
		// Inflated with no parent, so any layout params on the root of the layout file are not
		// applied here.
		return mInflater.inflate(R.layout.person_activity_layout, null);
	}

	/**
	 * Sends the member-info GET with one "token" parameter only when a network is available.
	 * Otherwise it shows the net_error string and makes no request.
	 */
	private void requestPersonData(String token) {
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			initDataGet(HttpConstant.MEMBER_INFO, new String[] { "token" }, new String[] { token });
		} else {
			UiUtils.showToast(mContext, getResources().getString(R.string.net_error));
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not once, so changes made in the edit screens this activity opens
		// appear on return.
		requestPersonData(BaseApplication.token);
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
		// The index of each row here is the position tested in onItemClick. Reordering rows means
		// changing both places.
		mPersonList = new ArrayList<PersonModel>();
		for (int i = 0; i < 6; i++) {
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
				mPersonModel.setTitle("积分");
			} else if (i == 5) {
				// The logout row reuses the points row's icon.
				mPersonModel.setPic(R.drawable.person_vip_bg);
				mPersonModel.setTitle("退出登录");
			}

			mPersonList.add(mPersonModel);
		}
		person_list_listview.setAdapter(new PersonAdapter());
		person_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				// The sex, name and mobile extras are added only once member data has loaded.
				// Before that, the edit screens start with no extra.
				if (position == 0) {
					mIntent.setClass(mContext, UpdatePersonSexActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("sex", mPersonDataModel.getSex());
					}
					startActivity(mIntent);
				} else if (position == 1) {
					mIntent.setClass(mContext, UpdatePersonNameActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("name", mPersonDataModel.getNickname());
					}
					startActivity(mIntent);
				} else if (position == 2) {
					mIntent.setClass(mContext, UpdatePersonPhoneActivity.class);
					if (mPersonDataModel != null) {
						mIntent.putExtra("mobile", mPersonDataModel.getMobile());
					}
					startActivity(mIntent);
				} else if (position == 3) {
					mIntent.setClass(mContext, PersonForgetPwdActivity.class);
					startActivity(mIntent);
				} else if (position == 4) {
					mIntent.setClass(mContext, UpdateVipActivity.class);
					startActivity(mIntent);
				} else if (position == 5) {
					// Finishes this screen and then calls SDK logout, ignoring any exception it
					// throws, so the login screen is always started afterwards.
					finish();
					try{
						SDKCoreHelper.logout();
					}catch(Exception e){
						
					}
					mIntent.setClass(mContext, LoginActivity.class);
					startActivity(mIntent);
				}
			}
		});
		// One listener serves the top icon, the three popup buttons and the login and register
		// buttons, and it dispatches by view id.
		person_top_icon_iv.setOnClickListener(clickListener);
		menuDefaultView = mInflater.inflate(R.layout.modify_head_img_menu, null);
		Button bt_take_photo = (Button) menuDefaultView.findViewById(R.id.bt_take_photo);
		bt_take_photo.setOnClickListener(clickListener);
		Button bt_sel_picture = (Button) menuDefaultView.findViewById(R.id.bt_sel_picture);
		bt_sel_picture.setOnClickListener(clickListener);
		Button bt_cancle = (Button) menuDefaultView.findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(clickListener);
		Button bt_login = (Button) findId(R.id.bt_login);
		Button bt_register = (Button) findId(R.id.bt_register);
		bt_login.setOnClickListener(clickListener);
		bt_register.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_top_icon_iv:
				showSelPicMenu(v);
				break;
			case R.id.bt_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the fixed file buyer_head.jpg in external storage, and
				// onActivityResult rebuilds that same path as uriPath.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "buyer_head.jpg")));
				startActivityForResult(intent, PHOTO_RETURN);
				break;
			case R.id.bt_sel_picture:
				Intent picturesIntent = new Intent(Intent.ACTION_PICK, null);
				picturesIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(picturesIntent, PICTURE_RETURN);
				break;
			case R.id.bt_cancle:
				// Only reachable from the popup's own button, so the popup has already been
				// created by showSelPicMenu.
				menu_popupWindow.dismiss();
				break;
			case R.id.bt_login:
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			case R.id.bt_register:
				startActivity(new Intent(mContext, RegisterActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private void showSelPicMenu(View v) {
		// The popup is created once on first use and reused. It fills the screen in both
		// directions, so the translucent black background (alpha 0x55) dims everything behind the
		// menu.
		if (menu_popupWindow == null) {
			menu_popupWindow = new PopupWindow(menuDefaultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		menu_popupWindow.setFocusable(true);
		menu_popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		menu_popupWindow.setBackgroundDrawable(dw);
		menu_popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * getView inflates a new row on every call and ignores convertView. The two fields hold only
	 * the views of the row bound last.
	 */
	class PersonAdapter extends BaseAdapter {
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
			View view = mInflater.inflate(R.layout.person_activity_item_layout, null);
			// Row height is 120 raw pixels, because AbsListView.LayoutParams sizes are in pixels.
			AbsListView.LayoutParams personParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
			view.setLayoutParams(personParam);
			person_item_name_tv = (TextView) view.findViewById(R.id.person_item_name_tv);
			person_item_icon_iv = (ImageView) view.findViewById(R.id.person_item_icon_iv);

			person_item_name_tv.setText(mPersonList.get(position).getTitle());
			person_item_icon_iv.setBackgroundResource(mPersonList.get(position).getPic());
			return view;
		}
	}

	/**
	 * Uploads the token and the image file as body parameters to MEMBER_UPDATE. Success and error
	 * codes both show the server's message, and a null result body shows nothing.
	 */
	private void requestUpdatePersonInfo(String token, File pic) {
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			RequestParams pas = new RequestParams();
			pas.addBodyParameter("token", token);
			pas.addBodyParameter("pic", pic);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpConstant.MEMBER_UPDATE, pas, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					UiUtils.showToast(mContext, arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						BaseModel mBaseModel = JSONObject.parseObject(responseInfo.result, BaseModel.class);
						if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
							UiUtils.showToast(mContext, mBaseModel.getMessage());
						} else {
							UiUtils.showToast(mContext, mBaseModel.getMessage());
						}
					}
				}
			});
		} else {
			UiUtils.showToast(mContext, getResources().getString(R.string.net_error));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Built the same way as the EXTRA_OUTPUT path given to the camera, so the camera branch
		// can find its photo.
		uriPath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "buyer_head.jpg"));
		switch (requestCode) {
		case PICTURE_RETURN:
			if (resultCode == RESULT_OK) {
				// A gallery pick returns the chosen image's content URI in data.
				cutPhoto(data.getData());
			}
			break;
		case PHOTO_RETURN:
			if (resultCode == RESULT_OK) {
				// The camera result is read from the known output file and not from data.
				cutPhoto(uriPath);
			}
			break;
		case CUT_RETURN:
			if (resultCode == RESULT_OK) {

				try {
					// Turns the crop result into a file path, shows the decoded image in the
					// avatar view and uploads the same file. Any exception on the way is only
					// logged, and the avatar and server stay as they were.
					theLarge = getCutPicPath(data);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					if (theLarge != null) {
						Bitmap tempBitmap = BitmapFactory.decodeFile(theLarge);
						person_user_icon_iv.setImageBitmap(tempBitmap);
						requestUpdatePersonInfo(BaseApplication.token, new File(theLarge));
					}
				} catch (Exception e) {
					Logs.i(e.toString());
				}
			}
			break;
		default:
			break;
		}
		// Closes the picture menu after every result, whether picking, capturing, cropping or
		// cancelling; after the screen was recreated there is no menu.
		if (menu_popupWindow != null) {
			menu_popupWindow.dismiss();
		}
	}

	/**
	 * Returns null when data is null. Without a URI in data, the "data" bitmap from the extras is
	 * saved to MediaStore to get a content URI. Either URI is then queried for its DATA column,
	 * the file path.
	 */
	private String getCutPicPath(Intent data) {
		String theLarge = null;
		if (data != null) {
			Uri photoUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			if (photoUri == null) {
				Bundle mBundler = data.getExtras();
				if (mBundler != null) {
					photoUri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), (Bitmap) mBundler.get("data"), null, null));
				}
			}
			// managedQuery lets the activity manage the cursor's lifecycle, so it is not closed
			// here.
			Cursor actualimagecursor = managedQuery(photoUri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			theLarge = actualimagecursor.getString(actual_image_column_index);
		}
		return theLarge;
	}

	public void cutPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Only the first two characters of the device model are compared.
		String temp = Build.MODEL.substring(0, 2);
		// 型号以 SM 或 GT 开头的机型直接返回裁剪数据
		if (temp.equals("SM") || temp.equals("GT")) {
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("return-data", false);
		}
		// The crop result is handled by the CUT_RETURN case in onActivityResult.
		startActivityForResult(intent, CUT_RETURN);
	}

	/**
	 * 设置圆形图片
	 */
	public class CircleBitmapDisplayer implements BitmapDisplayer {
		/**
		 * Subtracted from the circle's radius, so the avatar is inset by this many pixels on its
		 * shorter side.
		 */
		protected final int margin;

		public CircleBitmapDisplayer() {
			this(0);
		}

		public CircleBitmapDisplayer(int margin) {
			this.margin = margin;
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			// Throws when the target is not an ImageViewAware, so these display options are only
			// for ImageView targets.
			if (!(imageAware instanceof ImageViewAware)) {
				throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
			}
			imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
		}
	}

	/**
	 * 圆形图片
	 */
	public class CircleDrawable extends Drawable {

		/**
		 * Recomputed from the bounds on each bounds change. Before the first change it is 0 and
		 * draw paints nothing.
		 */
		protected float radius;
		protected final int margin;
		protected final Paint paint;
		protected final BitmapShader bitmapShader;
		protected Bitmap oBitmap;
		public static final String TAG = "CircleDrawable";

		public CircleDrawable(Bitmap bitmap) {
			this(bitmap, 0);
		}

		public CircleDrawable(Bitmap bitmap, int margin) {
			this.margin = margin;
			oBitmap = bitmap;
			// CLAMP repeats the edge pixels if the scaled bitmap does not reach the drawn area.
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Bounds changes are the only place that updates the shader scale and the radius, so
			// the drawable must be given bounds before it can show anything.
			computeBitmapShaderSize();
			computeRadius();
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			// The circle is centred at half the bounds' width and height.
			canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
		}

		@Override
		public int getOpacity() {
			// Reports TRANSLUCENT because the corners outside the circle stay transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		public void computeBitmapShaderSize() {
			Rect bounds = getBounds();
			if (bounds != null) {
				Matrix matrix = new Matrix();
				// Using the larger scale makes the bitmap cover the bounds, with the excess cut
				// off on the right or bottom. For 200x100 bounds and a 400x400 bitmap, scaleX is
				// 0.5 and scaleY 0.25, so 0.5 makes a 200x200 image whose bottom half falls
				// outside the circle.
				float scaleX = (float) bounds.width() / oBitmap.getWidth();
				float scaleY = (float) bounds.height() / oBitmap.getHeight();
				float scale = (scaleX > scaleY ? scaleX : scaleY);
				matrix.postScale(scale, scale);
				bitmapShader.setLocalMatrix(matrix);
			}
		}

		public void computeRadius() {
			Rect bounds = getBounds();
			// Half the shorter side minus margin. For 120x80 bounds and a margin of 4, the radius
			// is 80/2 - 4 = 36.
			radius = bounds.width() < bounds.height() ? bounds.width() / 2f - margin : bounds.height() / 2f - margin;
		}
	}

}
