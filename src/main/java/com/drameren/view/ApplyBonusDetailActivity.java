/*
 * Shows a form for applying for a bonus on a booked course and uploads it with photos. The form is
 * prefilled from the starting intent's extras and from the "user_info" preferences.
 * `getCourseNets` fills a popup list of campuses whose click handler sets `netId`. Album and
 * camera picks add file paths to `paths`, which `notifyImageDataChanged` turns into thumbnails;
 * the image viewer can return an edited list. `submit` checks the fields in a fixed order,
 * compresses each readable image into a new file and posts everything in one request, closing the
 * screen when the server answers "y".
 */
package com.drameren.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.control.PopupLayout;
import com.drameren.control.WordWrapView;
import com.drameren.util.ImageCompress;
import com.drameren.util.ImageUtil;
import com.drameren.util.S;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class ApplyBonusDetailActivity extends Activity {

	/**
	 * The `PopupLayout` fields are popups opened with `show()` and closed with `cancel()`;
	 * `imageLayout` holds the thumbnails followed by one add-image tile.
	 */
	private ImageView iv_back;
	private TextView organName;
	private TextView courseName;
	private EditText courseAmount;
	private EditText bookDate;
	private TextView openDate;
	private TextView bookSchool;
	private EditText userName;
	private EditText userPhone;
	private EditText userSchool;
	private EditText goodEvaluate;
	private EditText comment;
	private ListView netListView;
	private PopupLayout netLayout;
	private PopupLayout selectImagePopupLayout;

	private WordWrapView imageLayout;

	private SharedPreferences preferences;
	/**
	 * Set in `takePhoto` before the camera starts and read back only when result code 1 arrives,
	 * because the camera writes to this path rather than returning it.
	 */
	private String photoPath; // path of the photo being taken by the camera
	/**
	 * Shared by `onActivityResult`, `notifyImageDataChanged`, the viewer launched from a thumbnail
	 * and `submit`; the list order gives thumbnail positions and upload indices.
	 */
	private ArrayList<String> paths = new ArrayList<String>(); // paths of the selected images
	/**
	 * Replaced in `getCourseNets`, so list positions in `netListView` map directly to entries
	 * here.
	 */
	private JSONArray netArray = new JSONArray(); // campuses offering the course
	/**
	 * Zero means no campus chosen yet, and `submit` refuses to send in that case.
	 */
	private int netId = 0; // id of the chosen campus
	/**
	 * One client serves both the campus request and the final upload.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_bonus);
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		organName = (TextView) findViewById(R.id.organ_name);
		courseName = (TextView) findViewById(R.id.course_name);
		courseAmount = (EditText) findViewById(R.id.et_course_money);
		bookDate = (EditText) findViewById(R.id.et_book_date);
		openDate = (TextView) findViewById(R.id.et_open_date);
		bookSchool = (TextView) findViewById(R.id.et_application_school);
		userName = (EditText) findViewById(R.id.et_user_name);
		userPhone = (EditText) findViewById(R.id.et_user_phone);
		userSchool = (EditText) findViewById(R.id.et_user_school);
		goodEvaluate = (EditText) findViewById(R.id.et_good_evaluate);
		comment = (EditText) findViewById(R.id.et_group_evaluate);
		netLayout = (PopupLayout) findViewById(R.id.choose_net);
		netListView = (ListView) findViewById(R.id.net_listview);
		netListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// `position` indexes `netArray` directly, which works because the
							// adapter was filled from `netArray` in the same order.
							netId = netArray.getJSONObject(position).getInt("Id");
							bookSchool.setText(netArray.getJSONObject(position)
									.getString("Name"));
							netLayout.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		selectImagePopupLayout = (PopupLayout) findViewById(R.id.act_upload_type);

		organName.setText(this.getIntent().getStringExtra("organname"));
		courseName.setText(this.getIntent().getStringExtra("coursename"));
		// Only the first ten characters of the booking date extra are shown, which trims off
		// anything after the date part.
		if (!this.getIntent().getStringExtra("bookdate").isEmpty())
			bookDate.setText(this.getIntent().getStringExtra("bookdate")
					.substring(0, 10));

		// Name, phone and school fields start with the values stored for the user, or empty when
		// none are stored.
		preferences = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		userName.setText(preferences.getString("user_name", ""));
		userPhone.setText(preferences.getString("user_id", ""));
		userSchool.setText(preferences.getString("user_school", ""));

		imageLayout = (WordWrapView) findViewById(R.id.images);
		// The add-image tile is created first so the empty gallery still offers a way to add
		// photos.
		addImageButton();

		getCourseNets();
	}

	// Loads the campuses offering this course into the campus list
	private void getCourseNets() {
		// The course id extra defaults to 0 when missing, and that 0 is still sent.
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(this.getIntent().getLongExtra(
				"courseid", 0)));
		Log.e("id++++++++++++++++++++++++++++", String.valueOf(this
				.getIntent().getLongExtra("courseid", 0)));
		// The response is expected to be a JSON array of objects with "Name" and "Id"; the names
		// fill the list rows and the ids are read on click.
		client.post("http://api.example/handler/service.asmx/get_nets_by_courseid", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							netArray = new JSONArray(content);
							String[] objects = new String[netArray.length()];
							for (int i = 0; i < objects.length; i++) {
								objects[i] = netArray.getJSONObject(i)
										.getString("Name");
							}
							// `R.layout.item` is the row layout, which `ArrayAdapter` requires to
							// be a `TextView`.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ApplyBonusDetailActivity.this, R.layout.item);
							adapter.addAll(objects);
							netListView.setAdapter(adapter);
						} catch (Exception e) {
							Toast.makeText(ApplyBonusDetailActivity.this,
									"获取校区列表失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(ApplyBonusDetailActivity.this,
								"获取校区列表失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Takes a `View` so it fits the layout onClick handler signature, like the other public
	 * methods here.
	 */
	public void chooseNets(View view) {
		netLayout.show();
	}

	// Shows a date picker and writes the chosen date as yyyy-MM-d
	public void chooseOpenDate(View view) {
		// The dialog opens on the current day.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
							int dayOfMonth) {
						// `monthOfYear` is zero-based: 8 becomes "09" and 10 becomes "11", while
						// the day is never padded, so day 5 prints as "5".
						openDate.setText(year + "-"
								+ ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))
								+ "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	/**
	 * Appends the tile at the end, so it always follows any thumbnails already added.
	 */
	private void addImageButton() {
		View inflate = View.inflate(this, R.layout.act_msg_image_item, null);
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImagePopupLayout.show();
			}
		});
		imageLayout.addView(inflate);
	}

	public void selectAlbum(View view) {
		selectImagePopupLayout.cancel();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/jpeg");
		// Request code 0 is matched in `onActivityResult` to read the picked file's path.
		startActivityForResult(intent, 0);
	}

	public void takePhoto(View view) {
		selectImagePopupLayout.cancel();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp gives each photo a fresh file name in the album folder.
		photoPath = S.ALBUM_PATH + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"
				+ photoPath));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results leave `paths` and the thumbnails untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) { // photo taken
				paths.add(photoPath);
			} else if (requestCode == 0) { // picked from album
				// The returned content `Uri` is turned into a file path so that it can later be
				// opened as a `File` during submit.
				paths.add(ImageUtil.getRealFilePath(this, data.getData()));
			} else if (requestCode == 2) { // selection edited in the image viewer
				paths.clear();
				// The viewer sends back the whole edited list, so it replaces `paths` rather than
				// being merged in.
				paths.addAll(data.getStringArrayListExtra("paths"));
				notifyImageDataChanged();
			}
			notifyImageDataChanged();
		}
	}

	private void notifyImageDataChanged() {
		// Rebuilding from scratch makes removed images disappear and keeps click indices matching
		// `paths`.
		imageLayout.removeAllViews();
		for (int i = 0; i < paths.size(); i++) {
			View inflate = View.inflate(this, R.layout.act_msg_image_item, null);
			ImageView image = (ImageView) inflate.findViewById(R.id.image);
			image.setBackgroundColor(0x0fffffff);
			// Decodes a reduced bitmap of about 100 by 100 instead of the full image.
			image.setImageBitmap(ImageUtil.decodeBitmap(paths.get(i), 100, 100));
			// Each thumbnail's listener holds its index, which becomes the viewer's starting
			// selection.
			image.setOnClickListener(new ImageClickListener(i));
			imageLayout.addView(inflate);
		}
		addImageButton();
	}

	/**
	 * Opens the full-screen viewer on one image and expects the edited path list back under
	 * request code 2.
	 */
	private class ImageClickListener implements View.OnClickListener {
		private int position;

		public ImageClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ApplyBonusDetailActivity.this,
					ViewSelectedImageActivity.class);
			// The current list goes to the viewer; its result later overwrites `paths` in
			// `onActivityResult`.
			intent.putStringArrayListExtra("paths", paths);
			intent.putExtra("selection", position);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.alpha_in_1, R.anim.alpha_out_1);
		}
	}

	// Validates the form, compresses the images and uploads the application
	public void submit(View view) {
		// The cast means this handler must be attached to a `Button`.
		final Button btnSubmit = (Button) view;
		try {
			RequestParams params = new RequestParams();
			params.put("id", String.valueOf(this.getIntent().getLongExtra(
					"bookid", 0)));
			params.put("userid", preferences.getString("user_gid", "0"));
			// Fields are checked in order: amount, book date, open date, campus, name, phone,
			// school and satisfaction note. The first empty one shows a toast and stops, so
			// nothing is sent; only the free comment may be empty.
			if (courseAmount.getText().toString().isEmpty()) {
				Toast.makeText(this, "请填写缴费金额",
						Toast.LENGTH_SHORT).show();
			} else {
				params.put("amount", courseAmount.getText().toString());
				if (bookDate.getText().toString().isEmpty()) {
					Toast.makeText(this, "请填写报名日期",
							Toast.LENGTH_SHORT).show();
				} else {
					params.put("bookdate", bookDate.getText().toString());
					if (openDate.getText().toString().isEmpty()) {
						Toast.makeText(this, "请填写开课日期",
								Toast.LENGTH_SHORT).show();
					} else {
						params.put("opendate", openDate.getText().toString());
						if (netId == 0) {
							Toast.makeText(this, "请填写报名校区",
									Toast.LENGTH_SHORT).show();
						} else {
							params.put("netid", String.valueOf(netId));
							if (userName.getText().toString().isEmpty()) {
								Toast.makeText(this, "请填写姓名",
										Toast.LENGTH_SHORT).show();
							} else {
								params.put("username", userName.getText()
										.toString());
								if (userPhone.getText().toString().isEmpty()) {
									Toast.makeText(this, "请填写电话",
											Toast.LENGTH_SHORT).show();
								} else {
									params.put("phone", userPhone.getText()
											.toString());
									if (userSchool.getText().toString()
											.isEmpty()) {
										Toast.makeText(this, "请填写学校",
												Toast.LENGTH_SHORT).show();
									} else {
										params.put("school", userSchool
												.getText().toString());
										if (goodEvaluate.getText().toString()
												.isEmpty()) {
											Toast.makeText(this,
													"请填写机构的满意之处 ",
													Toast.LENGTH_SHORT).show();
										} else {
											params.put("organid", String
													.valueOf(this.getIntent()
															.getLongExtra(
																	"organid",
																	0)));
											params.put("courseid", String
													.valueOf(this.getIntent()
															.getLongExtra(
																	"courseid",
																	0)));
											params.put("satisfied",
													goodEvaluate.getText()
															.toString());
											// an empty comment is sent as "-"
											String commentString = comment
													.getText().toString();
											if (commentString.isEmpty())
												commentString = "-";
											params.put("content",
													commentString);

											// compress each readable image and attach it
											for (int i = 0; i < paths.size(); i++) {
												File file = new File(
														paths.get(i));
												if (file.exists()
														&& file.isFile()
														&& file.canRead()) {
													// The name is a timestamp to the second followed by
													// the index, so images compressed in the same second
													// still get different files.
													File destFile = new File(
															S.ALBUM_PATH
																	+ new SimpleDateFormat(
																			"yyyyMMdd_HHmmss")
																			.format(new Date())
																	+ i
																	+ ".jpg");
													ImageCompress compressTool = new ImageCompress();
													ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
													options.uri = Uri
															.parse("file://"
																	+ paths.get(i));
													options.destFile = destFile;
													Bitmap bitmap = compressTool
															.compressFromUri(
																	this,
																	options);
													// Only the compressed file is uploaded, so the
													// bitmap returned by the compressor is freed at
													// once.
													bitmap.recycle();
													params.put("image" + i,
															destFile);
												}
											}
											// The button is disabled while the request runs to
											// block a second submit, and every failure path
											// re-enables it.
											btnSubmit.setText("提交中");
											btnSubmit.setEnabled(false);
											client.post("http://api.example/handler/add_comment.ashx", params,
													new AsyncHttpResponseHandler() {
														@Override
														public void onSuccess(
																String content) {
															super.onSuccess(content);
															// The server answers the literal text "y" on
															// success; any other body counts as a failure.
															if (content
																	.equals("y")) {
																Toast.makeText(
																		ApplyBonusDetailActivity.this,
																		"提交成功!",
																		Toast.LENGTH_SHORT)
																		.show();
																finish();
															} else {
																Toast.makeText(
																		ApplyBonusDetailActivity.this,
																		"提交失败!",
																		Toast.LENGTH_SHORT)
																		.show();
																btnSubmit.setText("提交");
																btnSubmit
																		.setEnabled(true);
															}
														}

														@Override
														public void onFailure(
																Throwable error,
																String content) {
															super.onFailure(
																	error,
																	content);
															Toast.makeText(
																	ApplyBonusDetailActivity.this,
																	"提交失败!",
																	Toast.LENGTH_SHORT)
																	.show();
															btnSubmit
																	.setText("提交");
															btnSubmit
																	.setEnabled(true);
														}
													});
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "提交失败!", Toast.LENGTH_SHORT).show();
			btnSubmit.setText("提交");
			btnSubmit.setEnabled(true);
		}
	}
}
