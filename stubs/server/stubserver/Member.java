package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * A user's routes of the web-service replacement: orders and bookings, favourites, course
 * requests, bonus list and claims, and the exams with their encyclopedia.
 */
class Member {

	static void register(WebServiceStub stub) {
		stub.route("add_order", r -> {
			JsonObject order = new JsonObject();
			order.addProperty("Id", stub.nextId("orders"));
			order.addProperty("UserId", r.num("userid"));
			order.addProperty("CourseId", r.num("courseid"));
			order.addProperty("Status", 1);
			order.addProperty("ApplyStatus", 1);
			order.addProperty("BookDate", WebServiceStub.now());
			stub.table("orders").add(order);
			JsonObject course = stub.find("courses", "Id", r.num("courseid"));
			course.addProperty("Booked", course.get("Booked").getAsInt() + 1);
			return "y";
		});
		stub.route("get_order_list", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
			int userId = user == null ? -1 : user.get("Id").getAsInt();
			return WebServiceStub.page(orders(stub, userId, 0), r);
		});
		stub.route("delete_order", r -> remove(stub, "orders", o -> o.get("Id").getAsInt() == r.num("id")));
		stub.route("get_my_booked_course", r -> {
			JsonObject booked = new JsonObject();
			booked.add("bookedCourseList", orders(stub, r.num("userid"), r.num("type")));
			booked.add("courseList", stub.filter("courses", c -> c.get("Type").getAsInt() == r.num("type")));
			return booked;
		});
		stub.route("delete_my_booked_course", r -> remove(stub, "orders",
				o -> o.get("Id").getAsInt() == r.num("bookid") && o.get("UserId").getAsInt() == r.num("userid")));
		stub.route("add_favorite_organ", r -> addFavorite(stub, r.get("mobile"), 1, r.num("organ_id")));
		stub.route("add_favorite_course", r -> addFavorite(stub, r.get("mobile"), 2, r.num("course_id")));
		stub.route("add_to_favorite", r -> addFavorite(stub, r.get("mobile"), 3, r.num("Id")));
		stub.route("get_my_favorite_organ", r -> WebServiceStub.page(
				Catalogue.organItems(stub, favorites(stub, r.num("userid"), 1, "organs")), r));
		stub.route("get_my_favorite_course", r -> WebServiceStub.page(favorites(stub, r.num("userid"), 2, "courses"), r));
		stub.route("get_my_favorite_baike", r -> WebServiceStub.page(favorites(stub, r.num("userid"), 3, "baikes"), r));
		stub.route("delete_my_favorite", r -> remove(stub, "favorites", f -> f.get("UserId").getAsInt() == r.num("userid")
				&& f.get("Type").getAsInt() == r.num("type") && f.get("TargetId").getAsInt() == r.num("favid")));
		stub.route("select_course", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
			if (user == null || r.get("content").isEmpty()) {
				return Account.status("n");
			}
			JsonObject selection = new JsonObject();
			selection.addProperty("Id", stub.nextId("selections"));
			selection.add("UserId", user.get("Id"));
			selection.addProperty("Content", r.get("content"));
			selection.addProperty("AddDate", WebServiceStub.now());
			stub.table("selections").add(selection);
			return Account.status("y");
		});
		stub.route("get_my_select_course", r -> WebServiceStub.page(
				stub.filter("selections", s -> s.get("UserId").getAsInt() == r.num("userid")), r));
		stub.route("get_prise_list", r -> WebServiceStub.page(stub.table("prizes"), r));
		stub.route("add_comment.ashx", r -> {
			JsonObject order = stub.find("orders", "Id", r.num("id"));
			JsonObject user = stub.find("users", "Id", r.num("userid"));
			if (order == null || user == null || order.get("ApplyStatus").getAsInt() != 1) {
				return "n";
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("Id", stub.nextId("comments"));
			comment.addProperty("OrganId", r.num("organid"));
			comment.addProperty("CourseId", r.num("courseid"));
			comment.add("NickName", user.get("NickName"));
			comment.addProperty("Mobile", r.get("phone"));
			comment.addProperty("BookDate", r.get("bookdate"));
			comment.addProperty("Content", r.get("content"));
			comment.addProperty("Satisfied", r.get("satisfied"));
			JsonArray images = new JsonArray();
			for (Map.Entry<String, byte[]> image : new TreeMap<>(r.files).entrySet()) {
				String path = "upload/comment" + comment.get("Id").getAsString() + "_" + image.getKey() + ".jpg";
				stub.uploads.put(path, image.getValue());
				images.add(path);
			}
			comment.add("Images", images);
			stub.table("comments").add(comment);
			order.addProperty("ApplyStatus", 2);
			return "y";
		});
		stub.route("get_exam_date_list", r -> {
			Map<Integer, JsonArray> months = new TreeMap<>();
			for (JsonElement exam : stub.table("exams")) {
				months.computeIfAbsent(exam.getAsJsonObject().get("Month").getAsInt(), m -> new JsonArray()).add(exam);
			}
			JsonArray examList = new JsonArray();
			months.forEach((month, exams) -> {
				JsonObject group = new JsonObject();
				group.addProperty("Month", month);
				group.add("ExamList", exams);
				examList.add(group);
			});
			JsonObject reply = new JsonObject();
			reply.add("examList", examList);
			reply.addProperty("count", stub.table("exams").size());
			return reply;
		});
		stub.route("get_exambaike_list", r -> {
			JsonArray groups = new JsonArray();
			for (JsonElement category : stub.table("baikeCategories")) {
				JsonObject group = new JsonObject();
				group.add("Category", category);
				group.add("SubCategoryList", stub.filter("baikes",
						b -> b.get("CategoryId").equals(category.getAsJsonObject().get("Id"))));
				groups.add(group);
			}
			return groups;
		});
		stub.route("get_exambaike_detail", r -> {
			JsonObject baike = stub.find("baikes", "Id", r.num("Id"));
			JsonObject exam = new JsonObject();
			exam.add("Logo", baike.get("Logo"));
			exam.add("Name", baike.get("Name"));
			JsonObject body = new JsonObject();
			body.add("Exam", exam);
			body.add("InfoList", baike.get("InfoList"));
			JsonObject reply = new JsonObject();
			reply.add("Baike", body);
			reply.addProperty("HasCollect", isFavorite(stub, r.get("mobile"), 3, r.num("Id")));
			return reply;
		});
	}

	/** A user's orders (of one course type, or all for 0), newest first, as the order rows show them. */
	private static JsonArray orders(WebServiceStub stub, int userId, int type) {
		JsonArray rows = new JsonArray();
		JsonArray orders = stub.filter("orders", o -> o.get("UserId").getAsInt() == userId);
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject order = orders.get(i).getAsJsonObject();
			JsonObject course = stub.find("courses", "Id", order.get("CourseId").getAsInt());
			if (type != 0 && course.get("Type").getAsInt() != type) {
				continue;
			}
			JsonObject organ = stub.find("organs", "Id", course.get("OrganId").getAsInt());
			JsonObject row = order.deepCopy();
			row.add("OrganId", organ.get("Id"));
			row.add("CourseName", course.get("Name"));
			row.add("CourseType", course.get("Type"));
			row.add("CourseLogo", course.get("Logo"));
			row.add("OrganName", organ.get("Name"));
			row.add("OrganLogo", organ.get("Logo"));
			row.add("UUPrice", course.get("UUPrice"));
			row.add("Prise", course.get("Scholarship"));
			row.add("Gift", course.get("Gift"));
			row.add("Mark", course.get("Mark"));
			row.add("Phone", organ.get("Phone"));
			row.add("OpenDate", course.get("OpenDate"));
			rows.add(row);
		}
		return rows;
	}

	static boolean isFavorite(WebServiceStub stub, String mobile, int type, int id) {
		JsonObject user = stub.find("users", "Mobile", mobile);
		return user != null && stub.filter("favorites", f -> f.get("UserId").equals(user.get("Id"))
				&& f.get("Type").getAsInt() == type && f.get("TargetId").getAsInt() == id).size() > 0;
	}

	private static String addFavorite(WebServiceStub stub, String mobile, int type, int id) {
		JsonObject user = stub.find("users", "Mobile", mobile);
		if (user == null) {
			return "n";
		}
		if (!isFavorite(stub, mobile, type, id)) {
			JsonObject favorite = new JsonObject();
			favorite.add("UserId", user.get("Id"));
			favorite.addProperty("Type", type);
			favorite.addProperty("TargetId", id);
			stub.table("favorites").add(favorite);
		}
		return "y";
	}

	/** The rows of a table that a user keeps as favourites of one type. */
	private static JsonArray favorites(WebServiceStub stub, int userId, int type, String table) {
		JsonArray rows = new JsonArray();
		for (JsonElement favorite : stub.filter("favorites",
				f -> f.get("UserId").getAsInt() == userId && f.get("Type").getAsInt() == type)) {
			rows.add(stub.find(table, "Id", favorite.getAsJsonObject().get("TargetId").getAsInt()));
		}
		return rows;
	}

	private static String remove(WebServiceStub stub, String table, Predicate<JsonObject> match) {
		JsonArray rows = stub.table(table);
		for (int i = 0; i < rows.size(); i++) {
			if (match.test(rows.get(i).getAsJsonObject())) {
				rows.remove(i);
				return "y";
			}
		}
		return "n";
	}
}
