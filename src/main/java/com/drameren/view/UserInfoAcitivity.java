/*
 * Shows the signed-in user's profile, read from the "user_info" preferences, and lets the user
 * change their name, nickname, sex, school and avatar. Each edit posts to a service endpoint with
 * the stored "user_gid". Only a successful response updates the on-screen text and the matching
 * preference. School and sex changes also replace push-service tags built from the school name,
 * with an "M" or "F" suffix for the sex. The avatar flow starts in selectAlbum or takePhoto, then
 * resumes in onActivityResult, which compresses the image into a new file and uploads it.
 */
package com.drameren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.control.PopupLayout;
import com.drameren.control.UserAvatarNoWhite;
import com.drameren.util.ImageCompress;
import com.drameren.util.ImageUtil;
import com.drameren.util.S;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoAcitivity extends Activity {
	private ImageView iv_back;
	private UserAvatarNoWhite iv_avatar;
	private TextView tv_name;
	private TextView tv_nickname;
	private TextView tv_school;
	private TextView user_phone;
	private TextView user_sex;
	private TextView tv_title;
	private PopupLayout schoolLayout;
	private PopupLayout selectImagePopupLayout;
	private ListView schoolListView;
	
	private AsyncHttpClient client;
	private SharedPreferences preference;
	/**
	 * Image to upload. takePhoto sets it before the camera starts; onActivityResult resolves it
	 * from the picked content for the album flow.
	 */
	private String photoPath;
	/**
	 * School records from get_all_school. Row i of schoolListView shows entry i's "SchoolName", so
	 * click positions index straight into this array. It stays empty until that fetch succeeds.
	 */
	private JSONArray schoolArray;
	
	public UserInfoAcitivity() {
		schoolArray = new JSONArray();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		init();
		// Restored after init so a camera result that arrives after the activity was recreated
		// still finds the path takePhoto chose.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this activity; the photo's path comes back with it.
		outState.putString("photoPath", photoPath);
	}

	/**
	 * When the "user_is_login" flag is missing or false, the activity toasts and finishes without
	 * wiring any profile views. Every later handler relies on showContent having run.
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("基本信息");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		client = new AsyncHttpClient();
		preference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if(preference != null && preference.getBoolean("user_is_login", false)) {	
			showContent();
		} else {
			Toast.makeText(this, "您没登陆!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Fills the views from cached preferences, so nothing waits on the network. It then wires the
	 * school picker and starts the school-list fetch.
	 */
	private void showContent() {
		iv_avatar = (UserAvatarNoWhite) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_school = (TextView) findViewById(R.id.tv_school);
		user_sex = (TextView) findViewById(R.id.tv_sex);
		
		
		// The stored avatar value is a path relative to the server root. With no stored value the
		// URL is just the base.
		ImageUtil.displayImage(this, "http://app.example/" + preference.getString("user_avatar", ""), iv_avatar);
		
		tv_name.setText(preference.getString("user_name", ""));
		// The phone field shows "user_id", while every request identifies the user by "user_gid".
		user_phone.setText(preference.getString("user_id", ""));
		tv_nickname.setText(preference.getString("user_nickname", ""));
		tv_school.setText(preference.getString("user_school", ""));
		user_sex.setText(preference.getString("user_sex", ""));
		
		schoolLayout = (PopupLayout) findViewById(R.id.choose_net);
		schoolListView = (ListView) findViewById(R.id.net_listview);
		schoolListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				try {
					final String schoolName = schoolArray.getJSONObject(position).getString("SchoolName");
					// Picking the school already shown only closes the popup, and no request is
					// sent.
					if(tv_school.getText().equals(schoolName)) {
						schoolLayout.cancel();
						return;
					}
					int schoolId = schoolArray.getJSONObject(position).getInt("Id");
					RequestParams params = new RequestParams();
					params.put("user_id", String.valueOf(preference.getString("user_gid", "0")));
					params.put("school_id", String.valueOf(schoolId));
					client.post("http://app.example/handler/service.asmx/update_school", params, new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(String content) {					
							super.onSuccess(content);
							try {
								List<String> tags = new ArrayList<String>();
								// tv_school still holds the old school here, because it is only
								// updated at the end of this block. For example, old school "A"
								// with sex "男" removes tags "A" and "AM". Any other non-empty sex
								// gives "AF" instead.
								if(tv_school.getText().length() > 0) { //先删除老的 tags
									tags.add(tv_school.getText().toString());
									if(preference.getString("user_sex", "").length() > 0) {										
										tags.add(tv_school.getText().toString() + (preference.getString("user_sex", "").equals("男")? "M" : "F"));
									}
									// Old tags are removed before the new ones are set, so the
									// device does not stay subscribed to both schools.
									PushManager.delTags(UserInfoAcitivity.this, tags);
								}
								// The new school is saved before the tags are rebuilt. Sex is read
								// from preferences rather than from the view.
								SharedPreferences.Editor e = preference.edit();
								e.putString("user_school", schoolName);
								e.commit();
								//像百度推送服务添加 user tag
								List<String> newTags = new ArrayList<String>();
								newTags.add(schoolName);
								if(preference.getString("user_sex", "").length() > 0) {								
									newTags.add(schoolName + (preference.getString("user_sex", "").equals("男")? "M" : "F"));
								}
								PushManager.setTags(UserInfoAcitivity.this, newTags);
								tv_school.setText(schoolName);
								Toast.makeText(UserInfoAcitivity.this, "更改成功!", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
							}
									
						}
		
						@Override
						public void onFailure(Throwable error, String content) {	
							super.onFailure(error, content);
							Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
						}
		
						// Runs after either outcome, so the picker closes whether the update
						// succeeded or failed.
						@Override
						public void onFinish() {						
							schoolLayout.cancel();
						}
						
					});
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		selectImagePopupLayout = (PopupLayout) findViewById(R.id.act_upload_type);
		// The list view gets its adapter only when this request succeeds. Until then the picker
		// shows no rows.
		getSchoolList();
	}
	
	/**
	 * Builds an edit dialog from dlg_edit, prefilled with the current name. Confirm posts the
	 * edited text to update_name; cancel or an outside touch just closes the dialog.
	 */
	public void showNameDialog(View v) {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    LinearLayout textEntryView = (LinearLayout) inflater.inflate(
	            R.layout.dlg_edit, null);
	    TextView title = (TextView) textEntryView.findViewById(R.id.dlg_title);
	    title.setText("修改姓名");
	    final EditText editView = (EditText) textEntryView.findViewById(R.id.dlg_edit);
	    editView.setText(tv_name.getText());
	    final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The content view is set only after show(), because showing an AlertDialog installs its
		// own layout, which would replace a view set earlier.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		// Clearing this flag lets the soft keyboard open for the EditText inside the dialog
		// window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(textEntryView);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("user_id", String.valueOf(preference.getString("user_gid", "0")));
				params.put("name", editView.getText().toString());
				client.post("http://app.example/handler/service.asmx/update_name", params, new AsyncHttpResponseHandler() {
	
					@Override
					public void onSuccess(String content) {					
						super.onSuccess(content);
						try {	
							// The text is read from editView after the dialog has closed. A
							// dismissed dialog's views still hold their content.
							tv_name.setText(editView.getText());
							SharedPreferences.Editor e = preference.edit();
							e.putString("user_name", tv_name.getText().toString());
							e.commit();
							Toast.makeText(UserInfoAcitivity.this, "更改成功!", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
						}
								
					}
	
					@Override
					public void onFailure(Throwable error, String content) {	
						super.onFailure(error, content);
						Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
					}
					
				});	
				// Closes as soon as the request is queued, without waiting for the response. The
				// result is reported by toast only.
				dlg.cancel();
			}
		});
		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/**
	 * Same flow as showNameDialog, but it uses the update_nickname endpoint, the "nickname"
	 * parameter and the "user_nickname" preference.
	 */
	public void showNickNameDialog(View v) {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    LinearLayout textEntryView = (LinearLayout) inflater.inflate(
	            R.layout.dlg_edit, null);
	    TextView title = (TextView) textEntryView.findViewById(R.id.dlg_title);
	    title.setText("修改昵称");
	    final EditText editView = (EditText) textEntryView.findViewById(R.id.dlg_edit);
	    editView.setText(tv_nickname.getText());
	    final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(textEntryView);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("user_id", String.valueOf(preference.getString("user_gid", "0")));
				params.put("nickname", editView.getText().toString());
				client.post("http://app.example/handler/service.asmx/update_nickname", params, new AsyncHttpResponseHandler() {
	
					@Override
					public void onSuccess(String content) {					
						super.onSuccess(content);
						try {
							tv_nickname.setText(editView.getText());
							SharedPreferences.Editor e = preference.edit();
							e.putString("user_nickname", tv_nickname.getText().toString());
							e.commit();
							Toast.makeText(UserInfoAcitivity.this, "更改成功!", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
						}							
					}
	
					@Override
					public void onFailure(Throwable error, String content) {	
						super.onFailure(error, content);
						Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
					}
					
				});	
				dlg.cancel();
			}
		});
		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
	}

	public void showSexDialog(View v) {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    LinearLayout textEntryView = (LinearLayout) inflater.inflate(
	            R.layout.dlg_cb, null);
	    TextView title = (TextView) textEntryView.findViewById(R.id.dlg_title);
	    title.setText("修改性别");
	    final RadioGroup sexGroup = (RadioGroup) textEntryView.findViewById(R.id.sex_group);
	    // The stored sex is matched against the two labels to preselect a button. Any other value
	    // leaves both unchecked.
	    if(preference.getString("user_sex", "").equals("男")) {
	    	sexGroup.check(R.id.boy);
	    }
	    if(preference.getString("user_sex", "").equals("女")) {
	    	sexGroup.check(R.id.girl);
	    }
	    final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(textEntryView);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 means no button is checked, so the user is asked to choose and the dialog
				// stays open.
				if(sexGroup.getCheckedRadioButtonId() == -1) {
					Toast.makeText(UserInfoAcitivity.this, "请选择性别!", Toast.LENGTH_SHORT).show();
					return;
				}		
				// The value sent and stored is the checked button's label text. The tag suffix is
				// "M" only when that text equals "男".
				final String sex = ((RadioButton) sexGroup.findViewById(sexGroup.getCheckedRadioButtonId())).getText().toString();
				// An unchanged choice closes the dialog without a request.
				if(user_sex.getText().equals(sex)) {
					dlg.cancel();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("user_id", String.valueOf(preference.getString("user_gid", "0")));
				params.put("sex", sex);
				client.post("http://app.example/handler/service.asmx/update_sex", params, new AsyncHttpResponseHandler() {
	
					@Override
					public void onSuccess(String content) {					
						super.onSuccess(content);
						try {
							List<String> tags = new ArrayList<String>();
							// Tags change only when a school is known. The old combined tag is
							// removed only if a sex was set before. For example, school "A"
							// changing from "男" to "女" deletes "AM" and sets "AF". The plain
							// school tag is left alone.
							if(tv_school.getText().length() > 0) {	//先删除老的 tags				
								if(user_sex.getText().length() > 0) {
									tags.add(tv_school.getText() + (user_sex.getText().equals("男")? "M" : "F"));
									PushManager.delTags(UserInfoAcitivity.this, tags);
								}
								
								//像百度推送服务添加 user tag
								List<String> newTags = new ArrayList<String>();
								newTags.add(tv_school.getText() + (sex.equals("男")? "M" : "F"));
								PushManager.setTags(UserInfoAcitivity.this, newTags);
							}
							// The view is updated after the tag step, since that step reads the
							// old sex from user_sex.
							user_sex.setText(sex);
							
							SharedPreferences.Editor e = preference.edit();
							e.putString("user_sex", user_sex.getText().toString());
							e.commit();
		
							Toast.makeText(UserInfoAcitivity.this, "更改成功!", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
						}							
					}
	
					@Override
					public void onFailure(Throwable error, String content) {	
						super.onFailure(error, content);
						Toast.makeText(UserInfoAcitivity.this, "更改失败!", Toast.LENGTH_SHORT).show();
					}
					
					// Unlike the name and nickname dialogs, this dialog stays open until the
					// request finishes either way.
					@Override
					public void onFinish() {						
						super.onFinish();
						dlg.cancel();
					}
					
				});	
			}
		});
		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
	}
	
	/**
	 * Loads every school once per showContent. Clicks on the picker map back into schoolArray by
	 * position.
	 */
	private void getSchoolList() {
		client.post("http://app.example/handler/service.asmx/get_all_school", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {					
				super.onSuccess(content);
				try {
					// The response must be a JSON array of objects carrying "SchoolName" and "Id".
					// If the array parses but a name is missing, schoolArray already holds the new
					// data while the adapter is never set, and the failure toast appears.
					schoolArray = new JSONArray(content);				
					String[] objects = new String[schoolArray.length()];
					for(int i = 0; i < objects.length; i ++) {
						objects[i] = schoolArray.getJSONObject(i).getString("SchoolName");
					}
					// Each row is inflated from R.layout.item and shows the school name as its
					// text.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserInfoAcitivity.this, R.layout.item);
					adapter.addAll(objects);
					schoolListView.setAdapter(adapter);
				} catch (Exception e) {
					Toast.makeText(UserInfoAcitivity.this, "获取校区列表失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
						
			}

			@Override
			public void onFailure(Throwable error, String content) {	
				super.onFailure(error, content);
				Toast.makeText(UserInfoAcitivity.this, "获取校区列表失败", Toast.LENGTH_SHORT).show();
			}
			
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture does nothing, and photoPath keeps its previous value.
		if (resultCode == RESULT_OK) {
			// Request 0 comes from selectAlbum, so the returned URI is resolved to a file path.
			// Request 1 comes from takePhoto, which already chose photoPath before launching the
			// camera.
			if (requestCode == 0) {
				photoPath = ImageUtil.getRealFilePath(this, data.getData());
			}
			try {
				RequestParams params = new RequestParams();
				File file = new File(photoPath);
				// Only an existing, readable regular file is uploaded. Otherwise the method
				// returns without any message.
				if (file.exists() && file.isFile() && file.canRead()) {
					// The compressed copy gets a timestamp name under S.ALBUM_PATH, so the source
					// image is left untouched.
					File dest = new File(S.ALBUM_PATH + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
					ImageCompress compress = new ImageCompress();
					ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
					options.uri = Uri.parse("file://" + photoPath);
					options.destFile = dest;
					// options.destFile is dest, and dest is the file that gets uploaded. The
					// returned bitmap is kept only to show in the avatar view on success.
					final Bitmap bitmap = compress.compressFromUri(this, options);
					params.put("user_id", String.valueOf(preference.getString("user_gid", "0")));
					params.put("avatar", dest);
					client.post("http://app.example/handler/upload_avatar.ashx", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {					
							super.onSuccess(content);
							try {
								// The reply must be a JSON object with an "avatar" field. It is
								// stored so showContent can build the avatar URL next time. A
								// reply without that field shows the failure toast, but the avatar
								// view may already show the new bitmap.
								JSONObject result = new JSONObject(content);
								Toast.makeText(UserInfoAcitivity.this, "上传头像成功!", Toast.LENGTH_SHORT).show();
								iv_avatar.setImageBitmap(bitmap);
								SharedPreferences.Editor e = preference.edit();
								e.putString("user_avatar", result.getString("avatar"));
								e.commit();
							} catch (Exception e) {	
								Toast.makeText(UserInfoAcitivity.this, "上传头像失败!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {					
							super.onFailure(error, content);
							Toast.makeText(UserInfoAcitivity.this, "上传头像失败!", Toast.LENGTH_SHORT).show();
							// On failure the bitmap is never shown, so its memory is freed here.
							bitmap.recycle();
						}

						@Override
						public void onFinish() {						
							super.onFinish();
						}
						
					});
				}			
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "上传头像失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens the picker, whose rows are filled by getSchoolList.
	 */
	public void chooseSchool(View v) {
		schoolLayout.show();
	}
	
	/**
	 * Opens the popup that offers selectAlbum and takePhoto.
	 */
	public void chooseAvatar(View v) {
		selectImagePopupLayout.show();
	}
	
	/**
	 * Closes the chooser and asks any app that can open JPEG content to return one. The result
	 * arrives as request 0.
	 */
	public void selectAlbum(View v) {
		selectImagePopupLayout.cancel();		
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/jpeg");
		startActivityForResult(i, 0);
	}
	
	/**
	 * The output path is picked before launching and passed as EXTRA_OUTPUT, so the camera writes
	 * the photo there. Request 1 then reads it from photoPath.
	 */
	public void takePhoto(View v) {		
		selectImagePopupLayout.cancel();		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		photoPath = S.ALBUM_PATH + System.currentTimeMillis() + ".jpg";
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + photoPath));
		startActivityForResult(i, 1);
	}
}
