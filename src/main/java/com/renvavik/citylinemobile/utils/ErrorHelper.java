/*
 * Groups fixed error identifier strings; SESSION_ALREADY_OPEN_ERROR is camel case while the others
 * are lowercase snake case, so each spelling must be kept exactly.
 */
package com.renvavik.citylinemobile.utils;

public class ErrorHelper {

    public static final String NO_SERVER_AVAILABLE_ERROR = "no_server_available";
    public static final String ALREADY_AUTHENTICATED = "already_authenticated";
    public static final String AUTHENTICATION_FAILED_ERROR = "authentication_failed";
    public static final String AUTHENTICATION_NO_USER_ERROR = "authentication_no_user";
    public static final String SESSION_ALREADY_OPEN_ERROR = "sessionAlreadyRunningException";
}
