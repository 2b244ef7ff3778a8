/*
 * Holds one process-wide Jackson ObjectMapper and writes objects to JSON text. It also builds
 * small code/msg maps, where code 0 means success and 1 means failure. toJson and ApiClient both
 * use the same mapper.
 */
package com.melvenia.loginsdk.net;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能：序列化工具
 */
public final class JsonUtil {
	private static ObjectMapper mapper;

	/**
	 * Creates the mapper on first call, under the class lock so only one is made. The smart flag
	 * does not change the result: every caller gets the same instance.
	 */
	public static synchronized ObjectMapper getMapper(boolean smart) {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return mapper;
	}

	private static HashMap failure() {
		return buildResult(1, "failure");
	}

	private static HashMap failureWithMessage(String msg) {
		return buildResult(1, msg);
	}

	private static HashMap success() {
		return buildResult(0, "success");
	}

	private static HashMap successWithMessage(String msg) {
		return buildResult(0, msg);
	}

	/**
	 * Example: buildResult(1, "failure") gives {code=1, msg=failure}.
	 */
	private static HashMap buildResult(int code, String msg) {
		HashMap jsonMap = new HashMap();
		jsonMap.put("code", code);
		jsonMap.put("msg", msg);
		return jsonMap;
	}

	/**
	 * Writes obj through a generator on a StringWriter and returns the text. On IOException it
	 * prints the trace and returns an empty string, so callers cannot tell a failure from empty
	 * output.
	 */
	private static String toJson(Object obj) {
		ObjectMapper mapper = getMapper(false);
		StringWriter sw = new StringWriter();
		JsonGenerator jg = null;
		try {
			jg = mapper.getJsonFactory().createJsonGenerator(sw);
			jg.writeObject(obj);
			jg.flush();
			jg.close();
			return sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

}
