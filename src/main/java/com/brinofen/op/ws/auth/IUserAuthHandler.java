/*
 * Declares one operation that takes a method name and string parameters and returns a string.
 */
package com.brinofen.op.ws.auth;

import java.util.Map;

public interface IUserAuthHandler {
    String execute(String method, Map<String, String> params);
}
