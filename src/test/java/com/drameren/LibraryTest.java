/*
 * Checks helper classes directly instead of through screens: DbUtil's insert, update, query and
 * delete, the version comparator, the XML and JSON reply parsers, file-name, image and network
 * calls on S, and CourseAdapter2's booked-course rows. Most tests build their objects by hand with
 * the Robolectric application as context. The adapter test logs in first and then watches the
 * server's orders table shrink as bookings are deleted.
 */
package com.drameren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.drameren.adapter.CourseAdapter2;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.SaxParser;
import com.drameren.model.Organization;
import com.drameren.model.OrganizationDetail1;
import com.drameren.store.DbUtil;
import com.drameren.update.VersionStringComparator;
import com.drameren.util.S;
import com.google.gson.JsonSyntaxException;
import com.jallero.drameren.R;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTest {

	@Test
	public void dbUtilStoresOrganizationsByTheirSimpleName() {
		// The empty anonymous subclass lets Organization be read at runtime as the type argument.
		// The SQL below queries a table of that same name.
		DbUtil<Organization> db = new DbUtil<Organization>(RuntimeEnvironment.getApplication()) {};
		Organization organ = new Organization();
		organ._Id = 7;
		organ.Name = "新航道英语";
		organ.Logo = "/upload/organ1.png";
		db.Insert(organ);
		assertTrue(db.Exists(7));
		organ.Name = "新航道";
		// A null Logo is saved and then reads back as an empty string, through GetList and
		// GetModel alike.
		organ.Logo = null;
		db.Update(organ);
		List<Organization> found = db.GetList("select * from Organization where Name = ?", new String[] { "新航道" });
		assertEquals(1, found.size());
		assertEquals(7, found.get(0)._Id);
		assertEquals("", found.get(0).Logo);
		// A query that fails, here on a table that does not exist, yields null rather than an
		// empty list.
		assertNull("a query that fails is no empty result", db.GetList("select * from Nothing", null));
		Organization stored = db.GetModel(7);
		assertEquals(7, stored._Id);
		assertEquals("新航道", stored.Name);
		assertEquals("", stored.Logo);
		// A missing id still yields an object, one whose fields are null.
		assertNull(db.GetModel(8).Name);
		db.Delete(7);
		assertFalse(db.Exists(7));
	}

	@Test
	public void versionsCompareByNumbersThenLengthThenText() {
		VersionStringComparator versions = new VersionStringComparator();
		// Expected order: 1.10 after 1.9, 1.2 before 1.2.0, 1.2-beta after 1.2.9, and 1.01 before
		// 1.1 even though both hold the numbers 1 and 1. Equal strings give 0, and null sorts
		// before any version.
		assertTrue(versions.compare("1.10", "1.9") > 0);
		assertTrue(versions.compare("1.2", "1.2.0") < 0);
		assertTrue(versions.compare("1.2-beta", "1.2.9") > 0);
		assertTrue(versions.compare("1.01", "1.1") < 0);
		assertEquals(0, versions.compare("2.0", "2.0"));
		assertEquals(0, versions.compare(null, null));
		assertTrue(versions.compare(null, "1") < 0);
		assertTrue(versions.compare("1", null) > 0);
	}

	@Test
	public void saxParserReadsAStringReply() {
		// The text of the string element is returned. Input that is not XML gives an empty string
		// instead of an exception.
		assertEquals("y", SaxParser.saxParser_Return("<?xml version=\"1.0\"?><string xmlns=\"http://tempuri.org/\">y</string>"));
		assertEquals("", SaxParser.saxParser_Return("not xml"));
	}

	@Test
	public void gsonsParseEachModel() {
		// Each Gsons call maps one reply shape to its model. An empty object still yields a model,
		// while an empty string or null yields null. Malformed JSON throws JsonSyntaxException
		// rather than returning null.
		assertEquals("1.1", Gsons.getSystemVersion("{\"VersionName\":\"1.1\",\"VersionCode\":2}").getVersionName());
		assertEquals("如何预订课程", Gsons.getHelpInfo("{\"helpdetail\":[{\"title\":\"如何预订课程\"}]}").getHelpdetail().get(0).getTitle());
		assertEquals("123456", Gsons.getVerificationCode("{\"status\":\"y\",\"code\":\"123456\"}").getCode());
		assertEquals("n", Gsons.setPassword("{\"status\":\"n\"}").getStatus());
		assertEquals("博学会计", Gsons.getRecommend("{\"_Id\":2,\"Name\":\"博学会计\"}").Name);
		OrganizationDetail1 detail = Gsons.getOrganizationDetail1("{\"isfav\":true,\"organ\":{\"Name\":\"启航考研\"},\"courseCount\":1}");
		assertTrue(detail.isIsfav());
		assertEquals("启航考研", detail.getOrgan().getName());
		assertNotNull(Gsons.getUserInfo("{}"));
		assertNotNull(Gsons.getBackPassword("{}"));
		assertNotNull(Gsons.getChangeUserInfo("{}"));
		assertNull(Gsons.getSystemVersion(""));
		assertNull(Gsons.getUserInfo(null));
		try {
			Gsons.getHelpInfo("{helpdetail:");
			throw new AssertionError("malformed JSON was accepted");
		} catch (JsonSyntaxException expected) {
		}
	}

	@Test
	public void imageCacheFileNamesRoundTripAndNetworkState() {
		// These are the expected names for URLs with two, four and zero directories before the
		// file. A null URL gives null.
		assertEquals("d.png", S.convertUrlToFileName("http://api.example/b/c/d.png"));
		assertEquals("cdef.png", S.convertUrlToFileName("http://api.example/b/c/d/e/f.png"));
		assertEquals("b.png", S.convertUrlToFileName("http://api.example/b.png"));
		assertNull(S.convertUrlToFileName(null));

		// Storage is first marked as mounted. getImage finds nothing for the URL until saveFile
		// has stored a bitmap under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://api.example/upload/organ/1/logo.png";
		assertNull(S.getImage(url));
		S.saveFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), url);
		assertNotNull(S.getImage(url));

		Context app = RuntimeEnvironment.getApplication();
		assertTrue(S.getNetWorkStatus(app));
		assertTrue(S.isNetworkConnected(app));
		// Clearing the active network makes both network checks report false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(S.getNetWorkStatus(app));
		assertFalse(S.isNetworkConnected(app));
	}

	@Test
	public void bookedCourseRowsShowEachKindAndDeleteTheBooking() throws Exception {
		login("北京大学");
		// There are two bookings. The first is a Type 1 row with a scholarship and a mark, and the
		// second is a Type 2 row whose EndTime is already past and which carries a gift.
		JSONArray booked = new JSONArray("[{\"BookId\":2,\"Id\":3,\"Type\":1,\"Name\":\"会计从业免费试听\",\"OrganName\":\"博学会计\","
				+ "\"Logo\":\"/upload/course3.png\",\"Mark\":\"1\",\"BookDate\":\"2026-12-14 08:00:00\",\"Scholarship\":100,"
				+ "\"Gift\":\"null\",\"MarketPrice\":300.0,\"UUPrice\":0.0},"
				+ "{\"BookId\":3,\"Id\":2,\"Type\":2,\"Name\":\"托福冲刺限时抢\",\"OrganName\":\"新航道英语\",\"Logo\":\"\","
				+ "\"Mark\":\"null\",\"BookDate\":\"2026-12-15 08:00:00\",\"Scholarship\":0,\"Gift\":\"教材\",\"MarketPrice\":5000.0,"
				+ "\"UUPrice\":3999.0,\"StartTime\":\"2000-01-01 00:00:00\",\"EndTime\":\"2000-01-02 00:00:00\"}]");
		CourseAdapter2 adapter = new CourseAdapter2(RuntimeEnvironment.getApplication(), booked);
		View free = adapter.getView(0, null, null);
		// The booking date is cut to its date part, and the scholarship of 100 is placed inside
		// the prize text.
		assertEquals("下单时间：2026-12-14", ((TextView) free.findViewById(R.id.date)).getText().toString());
		assertEquals("悠学宝报名享悠悠奖学金100元", ((TextView) free.findViewById(R.id.prise_txt)).getText().toString());
		assertEquals(View.VISIBLE, free.findViewById(R.id.flag_ling).getVisibility());
		View timed = adapter.getView(1, null, null);
		assertEquals("已结束", ((TextView) timed.findViewById(R.id.timer)).getText().toString());
		assertEquals("教材", ((TextView) timed.findViewById(R.id.gift_txt)).getText().toString());
		// The timer of the past sale reads as ended. Each row is also tagged with its Type under
		// R.id.type.
		assertEquals(2, timed.getTag(R.id.type));

		// In delete mode the delete buttons of both rows are clicked. The orders table ends with
		// one row and the adapter empties.
		adapter.setDeleteMode(true);
		View first = adapter.getView(0, null, null);
		View second = adapter.getView(1, null, null);
		first.findViewById(R.id.btn_delete).performClick();
		second.findViewById(R.id.btn_delete).performClick();
		await(() -> server.table("orders").size() == 1);
		await(() -> adapter.getCount() == 0);
	}
}
