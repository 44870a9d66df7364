package cn.m15.demo.wpalbum.api.base;

/** The callbacks of a request whose JSON response is parsed into a model (see BaseRequest). */
public class ParseJsonResponseListener {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public interface ApiErrorListener {
        /** className is the failed request's class name. */
        void onError(String className, ApiError error);
    }
}
