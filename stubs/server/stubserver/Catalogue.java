package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Catalogue routes of the web-service replacement: home page, categories.
 */
class Catalogue {

	static void register(WebServiceStub stub) {
		stub.route("get_advert_list", p -> stub.table("adverts"));
		stub.route("get_recommended_brand", p -> {
			JsonArray brands = new JsonArray();
			for (JsonElement organ : stub.table("organs")) {
				if (organ.getAsJsonObject().get("IsRecommended").getAsBoolean()) {
					brands.add(organ);
				}
			}
			return brands;
		});
		stub.route("get_recommended_course", p -> {
			JsonArray courses = new JsonArray();
			for (JsonElement course : stub.table("courses")) {
				if (course.getAsJsonObject().get("IsRecommended").getAsBoolean()) {
					courses.add(course);
				}
			}
			return courses;
		});
		stub.route("get_course_category", p -> {
			JsonArray groups = new JsonArray();
			for (JsonElement category : stub.table("categories")) {
				JsonObject parent = category.getAsJsonObject();
				if (parent.get("ParentId").getAsInt() != 0) {
					continue;
				}
				JsonArray children = new JsonArray();
				for (JsonElement child : stub.table("categories")) {
					if (child.getAsJsonObject().get("ParentId").getAsInt() == parent.get("Id").getAsInt()) {
						children.add(child);
					}
				}
				JsonObject group = new JsonObject();
				group.add("Category", parent);
				group.add("SubCategoryList", children);
				groups.add(group);
			}
			return groups;
		});
	}
}
