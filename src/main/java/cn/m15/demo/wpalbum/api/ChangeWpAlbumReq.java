package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import org.json.JSONException;
import org.json.JSONObject;

/** Another album with its wallpapers: GET /album/change?req_count=N&last_id=M answers one album. */
public class ChangeWpAlbumReq extends BaseRequest<WpAlbumDetail> {

    public static class Params {
        /** How many albums have been received so far. */
        public int mReqCount;
        /** The id of the album shown now, 0 before the first. */
        public int mLastId;
    }

    private Params mParams;

    public ChangeWpAlbumReq(Context context, ParseJsonResponseListener.ResultListener<WpAlbumDetail> resultListener,
                            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, resultListener, errorListener);
    }

    public ChangeWpAlbumReq setRequestParams(Params params) {
        mParams = params;
        return this;
    }

    @Override
    protected String getPath() {
        return "/album/change?req_count=" + mParams.mReqCount + "&last_id=" + mParams.mLastId;
    }

    @Override
    protected WpAlbumDetail parse(String body) throws JSONException {
        return new WpAlbumDetail(new JSONObject(body));
    }
}
