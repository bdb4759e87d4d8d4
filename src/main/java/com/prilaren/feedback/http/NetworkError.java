package com.prilaren.feedback.http;

/**
 * Why a request made through {@link HttpManager} failed. The text that comes with it in
 * {@link HttpManager.Callback#onError} holds the details.
 */
public enum NetworkError {
    /**
     * The request could not be built, e.g. the url is not a valid http(s) url.
     */
    INVALID_REQUEST,
    /**
     * No answer arrived: no connection, timeout or cancel.
     */
    CONNECTION_FAILED,
    /**
     * The server answered with a status outside 200..299, or with no body.
     */
    BAD_RESPONSE
}
