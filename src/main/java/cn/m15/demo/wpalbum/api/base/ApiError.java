package cn.m15.demo.wpalbum.api.base;

/** Why a request to the album server failed. */
public class ApiError extends Exception {

    /** The server answered with an HTTP status other than OK. */
    public static final int HTTP_STATUS = 2001;
    /** Reading from the server failed. */
    public static final int IO = 2002;
    /** The response is not the JSON expected. */
    public static final int BAD_JSON = 2003;
    /** No network connection: nothing was sent. */
    public static final int NO_CONNECTION = 2005;

    public final int mErrorCode;

    public ApiError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }
}
