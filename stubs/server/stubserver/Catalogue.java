package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Catalogue routes of the web-service replacement: home page, search, categories, organizations,
 * courses, nets and comments.
 */
class Catalogue {

	static void register(WebServiceStub stub) {
		stub.route("get_advert_list", r -> stub.table("adverts"));
		stub.route("get_recommended_brand", r -> stub.filter("organs", o -> o.get("IsRecommended").getAsBoolean()));
		stub.route("get_recommended_course", r -> stub.filter("courses", c -> c.get("IsRecommended").getAsBoolean()));
		stub.route("get_hot_keyword", r -> stub.table("hotwords"));
		stub.route("search_word", r -> {
			String word = r.get("word");
			if (r.num("type") == 1) {
				JsonArray organs = stub.filter("organs", o -> o.get("Name").getAsString().contains(word)
						|| o.get("Introduct").getAsString().contains(word));
				return WebServiceStub.page(organItems(stub, organs), r);
			}
			return WebServiceStub.page(stub.filter("courses", c -> c.get("Name").getAsString().contains(word)
					|| c.get("OrganName").getAsString().contains(word)), r);
		});
		stub.route("get_course_category", r -> groups(stub, "categories"));
		stub.route("get_region_list", r -> stub.table("regions"));
		stub.route("search_course_list", r -> searchOrgans(stub, r));
		stub.route("get_course_list_by_type", r -> WebServiceStub.page(
				stub.filter("courses", c -> c.get("Type").getAsInt() == r.num("type")), r));
		stub.route("get_organ_course_list", r -> WebServiceStub.page(
				stub.filter("courses", c -> c.get("OrganId").getAsInt() == r.num("id")), r));
		stub.route("get_net_list", r -> WebServiceStub.page(nets(stub, r.num("type"), r.num("id")), r));
		stub.route("get_nets_by_courseid", r -> nets(stub, 2, r.num("id")));
		stub.route("get_comment_list", r -> WebServiceStub.page(comments(stub, r.num("type"), r.num("id")), r));
		stub.route("get_organ_image", r -> stub.find("organs", "Id", r.num("id")).get("Images"));
		stub.route("get_organ_info", r -> organInfo(stub, r));
		stub.route("get_course_detail", r -> courseDetail(stub, r));
	}

	/** Top categories, each with its children ("Category", "SubCategoryList"). */
	static JsonArray groups(WebServiceStub stub, String table) {
		JsonArray groups = new JsonArray();
		for (JsonElement row : stub.filter(table, c -> c.get("ParentId").getAsInt() == 0)) {
			JsonObject parent = row.getAsJsonObject();
			JsonObject group = new JsonObject();
			group.add("Category", parent);
			group.add("SubCategoryList", stub.filter(table,
					c -> c.get("ParentId").getAsInt() == parent.get("Id").getAsInt()));
			groups.add(group);
		}
		return groups;
	}

	/** Organizations as the lists show them: "Organ" and "Info" (its nets and courses). */
	static JsonArray organItems(WebServiceStub stub, JsonArray organs) {
		JsonArray items = new JsonArray();
		for (JsonElement organ : organs) {
			int id = organ.getAsJsonObject().get("Id").getAsInt();
			JsonArray nets = nets(stub, 1, id);
			JsonArray courses = stub.filter("courses", c -> c.get("OrganId").getAsInt() == id);
			JsonObject info = new JsonObject();
			info.addProperty("NetworkNames", names(nets));
			info.addProperty("NetworkCount", nets.size());
			info.addProperty("CourseNames", names(courses));
			info.addProperty("CourseCount", courses.size());
			JsonObject item = new JsonObject();
			item.add("Organ", organ);
			item.add("Info", info);
			items.add(item);
		}
		return items;
	}

	private static String names(JsonArray rows) {
		List<String> names = new ArrayList<>();
		for (JsonElement row : rows) {
			names.add(row.getAsJsonObject().get("Name").getAsString());
		}
		return String.join("、", names);
	}

	/**
	 * Organizations of a category (a top category takes its children's), a region, the user's school
	 * (network 2) and an order (2/3 clicks, 5/6 comments, up/down).
	 */
	private static JsonArray searchOrgans(WebServiceStub stub, Request r) {
		int category = r.num("category");
		JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
		JsonObject school = user == null ? null : stub.find("schools", "SchoolName", user.get("School").getAsString());
		List<JsonObject> organs = new ArrayList<>();
		for (JsonElement row : stub.table("organs")) {
			JsonObject organ = row.getAsJsonObject();
			int organCategory = organ.get("OrganCategoryId").getAsInt();
			JsonObject parent = stub.find("categories", "Id", organCategory);
			boolean inCategory = category == 0 || organCategory == category
					|| (parent != null && parent.get("ParentId").getAsInt() == category);
			boolean inRegion = r.num("region") == 0 || organ.get("RegionId").getAsInt() == r.num("region");
			boolean nearSchool = r.num("network") != 2 || (school != null && stub.filter("nets",
					n -> n.get("OrganId").equals(organ.get("Id")) && n.get("SchoolId").equals(school.get("Id"))).size() > 0);
			if (inCategory && inRegion && nearSchool) {
				organs.add(organ);
			}
		}
		int order = r.num("order");
		if (order >= 2) {
			Comparator<JsonObject> by = Comparator.comparingInt(o -> o.get(order <= 3 ? "Click" : "Comment").getAsInt());
			organs.sort(order == 3 || order == 6 ? by.reversed() : by);
		}
		JsonArray sorted = new JsonArray();
		organs.forEach(sorted::add);
		return WebServiceStub.page(organItems(stub, sorted), r);
	}

	/** Nets of an organization (type 1) or a course (type 2). */
	static JsonArray nets(WebServiceStub stub, int type, int id) {
		if (type == 1) {
			return stub.filter("nets", n -> n.get("OrganId").getAsInt() == id);
		}
		JsonArray netIds = stub.find("courses", "Id", id).getAsJsonArray("NetIds");
		return stub.filter("nets", n -> netIds.contains(n.get("Id")));
	}

	/** Comments on an organization (type 1) or a course (type 2), newest first. */
	static JsonArray comments(WebServiceStub stub, int type, int id) {
		String key = type == 1 ? "OrganId" : "CourseId";
		List<JsonObject> rows = new ArrayList<>();
		stub.filter("comments", c -> c.get(key).getAsInt() == id).forEach(c -> rows.add(c.getAsJsonObject()));
		rows.sort(Comparator.comparing((JsonObject c) -> c.get("BookDate").getAsString()).reversed());
		JsonArray sorted = new JsonArray();
		rows.forEach(sorted::add);
		return sorted;
	}

	private static JsonArray firstOf(JsonArray rows, int count) {
		JsonArray first = new JsonArray();
		for (int i = 0; i < Math.min(count, rows.size()); i++) {
			first.add(rows.get(i));
		}
		return first;
	}

	private static JsonObject organInfo(WebServiceStub stub, Request r) {
		int id = r.num("id");
		JsonArray nets = nets(stub, 1, id);
		JsonArray courses = stub.filter("courses", c -> c.get("OrganId").getAsInt() == id);
		JsonArray comments = comments(stub, 1, id);
		JsonObject info = new JsonObject();
		info.addProperty("isfav", Member.isFavorite(stub, r.get("mobile"), 1, id));
		info.add("organ", stub.find("organs", "Id", id));
		info.add("nets", firstOf(nets, 1));
		info.addProperty("netCount", nets.size());
		info.add("courses", firstOf(courses, 2));
		info.addProperty("courseCount", courses.size());
		info.add("comments", firstOf(comments, 2));
		info.addProperty("commentCount", comments.size());
		return info;
	}

	private static JsonObject courseDetail(WebServiceStub stub, Request r) {
		int id = r.num("id");
		JsonObject course = stub.find("courses", "Id", id);
		JsonObject organ = stub.find("organs", "Id", course.get("OrganId").getAsInt());
		JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
		JsonArray limit = new JsonArray();
		for (JsonElement school : course.getAsJsonArray("Schools")) {
			limit.add(stub.find("schools", "Id", school.getAsInt()));
		}
		JsonArray nets = nets(stub, 2, id);
		JsonArray comments = comments(stub, 2, id);
		JsonObject detail = new JsonObject();
		detail.addProperty("isfav", Member.isFavorite(stub, r.get("mobile"), 2, id));
		detail.addProperty("isbooked", user != null && stub.filter("orders",
				o -> o.get("UserId").equals(user.get("Id")) && o.get("CourseId").getAsInt() == id).size() > 0);
		detail.add("course", course);
		detail.add("gift", course.get("Gift").isJsonNull() ? new JsonPrimitive("null") : course.get("Gift"));
		detail.add("organ", organ);
		detail.add("limit", limit);
		detail.add("net", firstOf(nets, 1));
		detail.addProperty("netCount", nets.size());
		detail.add("comments", firstOf(comments, 2));
		detail.addProperty("commentCount", comments.size());
		return detail;
	}
}
