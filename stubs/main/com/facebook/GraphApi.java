/*
 * Stand-in for Facebook's SDK (sign-in, Graph API, dialogs), outside code the project cannot
 * carry. The Graph API, kept in memory: a POST to a path makes an object of the parameters
 * (with a new id) and adds it to that path's list; a GET answers an object by its id, or a
 * path's list as {"data": [...]}; a DELETE removes an object. Every call needs an open session.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphApi {

	private static final Map<String, Map<String, Object>> objects = new HashMap<String, Map<String, Object>>();
	private static final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	private static long lastId = 100000;

	public static synchronized Map<String, Object> request(Session session, String path, Bundle params, String httpMethod) throws FacebookException {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("An open session is required for " + path);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if ("POST".equals(httpMethod)) {
			String id = String.valueOf(++lastId);
			Map<String, Object> object = new LinkedHashMap<String, Object>();
			object.put("id", id);
			if (params != null) {
				for (String key : params.keySet()) {
					object.put(key, String.valueOf(params.get(key)));
				}
			}
			objects.put(id, object);
			if (!lists.containsKey(path)) {
				lists.put(path, new ArrayList<String>());
			}
			lists.get(path).add(id);
			answer.put("id", id);
		} else if ("DELETE".equals(httpMethod)) {
			if (objects.remove(path) == null) {
				throw new FacebookException("Unknown object " + path);
			}
			answer.put("success", true);
		} else if (objects.containsKey(path)) {
			answer.putAll(objects.get(path));
		} else if (lists.containsKey(path)) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (String id : lists.get(path)) {
				if (objects.containsKey(id)) {
					data.add(new LinkedHashMap<String, Object>(objects.get(id)));
				}
			}
			answer.put("data", data);
		} else {
			throw new FacebookException("Unknown path " + path);
		}
		return answer;
	}
}
