package stubserver;

import java.util.HashMap;
import java.util.Map;

/** One call to the web-service replacement: its form fields and uploaded files. */
class Request {

	final Map<String, String> params = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	int num(String name) {
		String value = get(name);
		return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
	}
}
