package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.drameren.util.MD5Crypt;

import java.util.Random;
import java.util.UUID;

/**
 * Account routes of the web-service replacement: version, help, verification codes, passwords,
 * login, user info, avatar, push binding, suggestions and messages.
 */
class Account {

	private static final Random RANDOM = new Random();

	static void register(WebServiceStub stub) {
		stub.route("get_edition", r -> stub.data.get("edition"));
		stub.route("get_help_info", r -> {
			JsonObject help = new JsonObject();
			help.add("helpdetail", stub.table("helps"));
			return help;
		});
		// A code for a new phone (registering) or a known one (finding the password).
		stub.route("validate_mobile", r -> code(stub.find("users", "Mobile", r.get("mobile")) == null));
		stub.route("getback_password", r -> code(stub.find("users", "Mobile", r.get("mobile")) != null));
		stub.route("set_password", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
			boolean registering = r.get("type").equals("0");
			if (r.get("password").isEmpty() || registering == (user != null)) {
				return status("n");
			}
			if (registering) {
				user = new JsonObject();
				user.addProperty("Id", stub.nextId("users"));
				user.addProperty("Mobile", r.get("mobile"));
				user.add("Name", null);
				user.add("NickName", null);
				user.addProperty("Avatar", "");
				user.addProperty("School", "");
				user.addProperty("Sex", "");
				stub.table("users").add(user);
			}
			user.addProperty("Password", MD5Crypt.md5(MD5Crypt.md5(r.get("password"))));
			user.addProperty("Token", UUID.randomUUID().toString());
			return status("y");
		});
		stub.route("update_password", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("mobile"));
			if (user == null || !user.get("Token").getAsString().equals(r.get("token"))
					|| !user.get("Password").getAsString().equals(r.get("old_password"))) {
				return status("n");
			}
			user.addProperty("Password", r.get("new_password"));
			return status("y");
		});
		stub.route("login", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("user_id"));
			if (user == null || !user.get("Password").getAsString().equals(MD5Crypt.md5(MD5Crypt.md5(r.get("user_token"))))) {
				JsonObject refused = status("n");
				refused.addProperty("msg", user == null ? "该手机号尚未注册" : "密码错误");
				return refused;
			}
			user.addProperty("BdUserId", r.get("bd_userid"));
			user.addProperty("BdChannelId", r.get("bd_channelid"));
			JsonObject reply = status("y");
			reply.add("token", user.get("Token"));
			reply.add("id", user.get("Id"));
			reply.add("name", user.get("Name"));
			reply.add("nickname", user.get("NickName"));
			reply.add("avatar", user.get("Avatar"));
			reply.add("school", user.get("School"));
			reply.add("sex", user.get("Sex"));
			return reply;
		});
		stub.route("update_name", r -> update(stub, r, "Name", r.get("name")));
		stub.route("update_nickname", r -> update(stub, r, "NickName", r.get("nickname")));
		stub.route("update_sex", r -> update(stub, r, "Sex", r.get("sex")));
		stub.route("update_school", r -> update(stub, r, "School",
				stub.find("schools", "Id", r.num("school_id")).get("SchoolName").getAsString()));
		stub.route("get_all_school", r -> stub.table("schools"));
		stub.route("upload_avatar.ashx", r -> {
			JsonObject user = stub.find("users", "Id", r.num("user_id"));
			byte[] avatar = r.files.get("avatar");
			if (user == null || avatar == null) {
				return status("n");
			}
			String path = "upload/avatar" + user.get("Id").getAsString() + "_" + System.nanoTime() + ".jpg";
			stub.uploads.put(path, avatar);
			user.addProperty("Avatar", path);
			JsonObject reply = status("y");
			reply.addProperty("avatar", path);
			return reply;
		});
		stub.route("bind_push_info", r -> {
			JsonObject user = stub.find("users", "Mobile", r.get("cellphone"));
			JsonObject reply = new JsonObject();
			if (user != null) {
				user.addProperty("BdUserId", r.get("bd_userid"));
				user.addProperty("BdChannelId", r.get("bd_pwd"));
			}
			reply.addProperty("status", user == null ? 0 : 1);
			return reply;
		});
		stub.route("add_suggestion", r -> {
			if (r.get("content").isEmpty()) {
				return status("n");
			}
			JsonObject suggestion = new JsonObject();
			suggestion.addProperty("Mobile", r.get("mobile"));
			suggestion.addProperty("Content", r.get("content"));
			suggestion.addProperty("AddDate", WebServiceStub.now());
			stub.table("suggestions").add(suggestion);
			return status("y");
		});
		stub.route("get_my_msg_list", r -> {
			JsonArray messages = stub.filter("messages", m -> m.get("UserId").getAsInt() == r.num("userid"));
			JsonArray newestFirst = new JsonArray();
			for (int i = messages.size() - 1; i >= 0; i--) {
				newestFirst.add(messages.get(i));
			}
			return WebServiceStub.page(newestFirst, r);
		});
		stub.route("news.aspx", r -> {
			JsonObject message = stub.find("messages", "Id", r.num("id"));
			return message == null ? "<html><body><p>消息不存在</p></body></html>"
					: "<html><body><h3>" + message.get("Title").getAsString() + "</h3><p>"
							+ message.get("Content").getAsString() + "</p></body></html>";
		});
		stub.route("action.aspx", r -> {
			StringBuilder page = new StringBuilder("<html><body><h3>悠学宝功能介绍</h3><ul>");
			for (JsonElement help : stub.table("helps")) {
				page.append("<li>").append(help.getAsJsonObject().get("title").getAsString()).append("</li>");
			}
			return page.append("</ul></body></html>").toString();
		});
	}

	static JsonObject status(String status) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		return reply;
	}

	/** A new six-digit code when the phone may have one, else status n. */
	private static JsonObject code(boolean allowed) {
		JsonObject reply = status(allowed ? "y" : "n");
		reply.addProperty("code", allowed ? String.format("%06d", RANDOM.nextInt(1000000)) : "");
		return reply;
	}

	private static String update(WebServiceStub stub, Request r, String field, String value) {
		JsonObject user = stub.find("users", "Id", r.num("user_id"));
		if (user == null) {
			return "n";
		}
		user.addProperty(field, value);
		return "y";
	}
}
