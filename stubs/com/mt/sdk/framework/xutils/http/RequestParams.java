/* Stand-in for the maker's framework (outside code): base class of HTTP request parameters. */
package com.mt.sdk.framework.xutils.http;

/**
 * Base of request parameter classes. A subclass names its URL with
 * {@link com.mt.sdk.framework.xutils.http.annotation.HttpRequest}; its non-null instance fields
 * are sent as form fields.
 */
public class RequestParams {
}
