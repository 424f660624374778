/*
 * Screen for composing an article: a title, emoji-capable body text and a list of attached image
 * files, which are then posted as a multipart form. Images enter mListFile through a bottom popup
 * menu that launches either the camera or the gallery. onActivityResult turns the returned data
 * into a File, appends it and refreshes the grid. The grid adapter reads mListFile directly and
 * adds one trailing cell that opens the same menu. On commit, title and content must be non-empty,
 * and the screen closes only when the server's response code matches the success constant.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.PersonDataModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selrelio.ui.emoji.EmojiEditText;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class WritePaperActivity extends BaseActivity {
	private EditText write_title_et;
	private EmojiEditText write_content_et;
	private Button write_commit_bg;
	private ImageView write_smile_iv;
	private InputMethodManager mInputMethodManager;
	private GridView write_gridview;
	private WriteGridAdapter mWriteGridAdapter;
	private PopupWindow menu_popupWindow; // 选择图片菜单窗口
	private android.view.WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Shared decode options with inSampleSize 2, so each grid bitmap is decoded at half width and
	 * half height: a 1000x800 image becomes 500x400. They are set up in findViews before the
	 * adapter first draws.
	 */
	private BitmapFactory.Options opts;
	private PersonDataModel mPersonDataModel;
	private boolean mIsFaceShow = false;
	/**
	 * onActivityResult compares against these request codes to tell camera results (0x11) from
	 * gallery results (0x13).
	 */
	private int REQUEST_CODE_CAPTURE_CAMEIA = 0x11;
	private int REQUEST_CODE_PICK_IMAGE = 0x13;
	private View menuDefaultView;
	/**
	 * Attached images in the order they were added. The adapter and the commit request both read
	 * this list, so each index matches both a grid cell and a pics[i] field name.
	 */
	private ArrayList<File> mListFile = new ArrayList<File>();
	private TextView write_capture_tv;

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void initDataOnSuccess(String result) {

	}

	@Override
	protected void initDataOnFailure(String failure) {

	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.write_activity_layout, null);
	}

	/**
	 * Creates and attaches the adapter on the first call and only notifies it after that. It needs
	 * write_gridview to be set, so its first call comes from findViews after the view lookups.
	 */
	private void flushAdapter() {
		if (mWriteGridAdapter == null) {
			mWriteGridAdapter = new WriteGridAdapter();
			write_gridview.setAdapter(mWriteGridAdapter);
		} else {
			mWriteGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findViews() {
		mMainTv.setText("写文章");
		write_title_et = (EditText) findId(R.id.write_title_et);
		write_content_et = (EmojiEditText) findId(R.id.write_content_et);
		write_commit_bg = (Button) findId(R.id.write_commit_bg);
		write_smile_iv = (ImageView) findId(R.id.write_smile_iv);
		write_gridview = (GridView) findId(R.id.write_gridview);
		write_capture_tv = (TextView) findId(R.id.write_capture_tv);
		write_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		flushAdapter();
		// 获取输入法管理器
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		// The picture menu layout is inflated once here and reused by every popup. Its three
		// buttons share menuClickListener, which switches on the view id.
		menuDefaultView = mInflater.inflate(R.layout.modify_head_img_menu,
				null);
		Button bt_take_photo = (Button) menuDefaultView
				.findViewById(R.id.bt_take_photo);
		bt_take_photo.setOnClickListener(menuClickListener);
		Button bt_sel_picture = (Button) menuDefaultView
				.findViewById(R.id.bt_sel_picture);
		bt_sel_picture.setOnClickListener(menuClickListener);
		Button bt_cancle = (Button) menuDefaultView.findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(menuClickListener);
		write_capture_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelPicMenu(v);
			}
		});
		write_commit_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation checks the untrimmed text length; trimming happens only when the
				// values are passed on to the request.
				if (write_title_et.length() == 0) {
					UiUtils.showToast(WritePaperActivity.this, "请输入标题！");
				} else if (write_content_et.length() == 0) {
					UiUtils.showToast(WritePaperActivity.this, "请输入内容！");
				} else {
					reqeustCommitData(BaseApplication.token, write_title_et
							.getText().toString().trim(), write_content_et
							.getText().toString().trim(), mListFile);
				}
			}
		});
	}

	/**
	 * 请求上传数据
	 * 
	 * @param token
	 * @param title
	 * @param content
	 * @param pics
	 */
	private void reqeustCommitData(String token, String title, String content,
			ArrayList<File> pics) {
		// Builds a multipart body from the token, title and content. Each file becomes a field
		// named by its list position, such as pics[0] and pics[1].
		RequestParams pas = new RequestParams();
		pas.addBodyParameter("token", token);
		pas.addBodyParameter("title", title);
		pas.addBodyParameter("content", content);
		int length = pics.size();
		for (int i = 0; i < length; i++) {
			Logs.i(pics.get(i).getAbsolutePath());
			pas.addBodyParameter("pics[" + i + "]", pics.get(i));
		}
		// The response body is parsed as a BaseModel. Any code other than
		// HttpConstant.RETURN_SUCESS, or a null body, shows the failure toast and leaves the draft
		// on screen.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpConstant.BLOG_ADD, pas,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result != null) {
							BaseModel mBaseModel = JSONObject.parseObject(arg0.result, BaseModel.class);
							if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
								WritePaperActivity.this.finish();
								UiUtils.showToast(WritePaperActivity.this,
										"提交成功！");
							} else {
								UiUtils.showToast(WritePaperActivity.this,
										"提交失败！");
							}
						} else {
							UiUtils.showToast(WritePaperActivity.this, "提交失败！");
						}
					}
				});
	}

	private void showSelPicMenu(View v) {
		// The popup is built once around menuDefaultView and fills its parent. Focus, outside
		// touch and the background drawable are reapplied on every show.
		if (menu_popupWindow == null) {
			menu_popupWindow = new PopupWindow(menuDefaultView,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
		menu_popupWindow.setFocusable(true);
		menu_popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(55000000);
		menu_popupWindow.setBackgroundDrawable(dw);
		// The tapped view only supplies the window; the menu is placed at the bottom centre of
		// that window.
		menu_popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/*
	 * 
	 * 从相机获取图片
	 */
	protected void getImageFromCamera() {
		// The camera opens only when external storage is mounted, because a returned thumbnail is
		// later written under the external storage directory.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera,
					REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 从相册获取图片
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any file at spath. Exceptions are
	 * printed, not thrown.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The whole handler runs inside a try block. If data is null, as when no result Intent is
		// returned, data.getData() throws, and the method ends before the grid refresh and the
		// popup dismissal.
		try {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				Uri uri = data.getData();
				// Turns the picked content URI into a filesystem path by querying the MediaStore
				// DATA column and reading it from the first row.
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				// 获得用户选择的图片路径所在列的索引值
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				actualimagecursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				try {
					mListFile.add(new File(img_path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// Camera results come in two forms. With no URI, a thumbnail Bitmap arrives in the
				// extras under "data" and is saved at the root of external storage, in a file
				// named by System.currentTimeMillis() plus .jpg. With a URI, the same MediaStore
				// lookup as the gallery branch is used.
				Uri uri = data.getData();
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						Toast.makeText(getApplicationContext(), "err****",
								Toast.LENGTH_LONG).show();
						return;
					}
					Bitmap photo = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
					mListFile.add(Utils.getFileFromBytes(
							Utils.getBitmap2Bytes(photo),
							Environment.getExternalStorageDirectory() + "/"
									+ System.currentTimeMillis() + ".jpg"));
				} else {
					Uri uris = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// 查询多媒体数据库
					Cursor actualimagecursor = managedQuery(uris, proj, null,
							null, null);
					// 获得用户选择的图片路径所在列的索引值
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					actualimagecursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					try {
						mListFile.add(new File(img_path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs for both request codes after a file is added, so the new image appears in the
			// grid and the picture menu closes.
			flushAdapter();
			if (menu_popupWindow.isShowing()) {
				menu_popupWindow.dismiss();
			}
		} catch (Exception e) {
		}
	}

	// 选择图片菜单点击事件
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The camera and album buttons leave the popup open; onActivityResult dismisses it
			// once a result arrives.
			switch (v.getId()) {
			case R.id.bt_take_photo:
				// 拍照
				getImageFromCamera();
				break;
			case R.id.bt_sel_picture:
				// 打开相册
				getImageFromAlbum();
				break;
			case R.id.bt_cancle:
				menu_popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	class WriteViewHolder {
		ImageView writeItemIv;
	}

	/**
	 * Shows one cell per attached file plus a trailing add cell. With two files, getCount returns
	 * 3 and position 2 is the add cell.
	 */
	class WriteGridAdapter extends BaseAdapter {
		WriteViewHolder mWriteViewHolder;

		@Override
		public int getCount() {
			return mListFile.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mListFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new view stores its ImageView in its tag, and a recycled
			// view hands it back. mWriteViewHolder is a field overwritten on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.write_item_layout,
						null);
				mWriteViewHolder = new WriteViewHolder();
				mWriteViewHolder.writeItemIv = (ImageView) convertView
						.findViewById(R.id.write_item_iv);
				convertView.setTag(mWriteViewHolder);
			} else {
				mWriteViewHolder = (WriteViewHolder) convertView.getTag();
			}
			// A position equal to the list size is the trailing add cell. It draws the add image
			// and opens the picture menu when tapped.
			if (position == mListFile.size()) {
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.mypaper_add_bg, opts);
				mWriteViewHolder.writeItemIv.setImageBitmap(mbitmap);
				mWriteViewHolder.writeItemIv
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showSelPicMenu(v);
							}
						});
			} else {
				// Image cells decode their file from disk on every bind using the shared half-size
				// options. They get a listener that does nothing, which replaces any menu listener
				// left on a recycled view.
				if (mListFile.size() != 0) {
					Bitmap temp = BitmapFactory.decodeFile(mListFile.get(
							position).getPath(), opts);
					mWriteViewHolder.writeItemIv.setImageBitmap(temp);
					mWriteViewHolder.writeItemIv
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
				} else {
					mWriteViewHolder.writeItemIv
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showSelPicMenu(v);
								}
							});
				}
			}
			return convertView;
		}

	}

}
