/*
 * Requests one page of albums and parses the JSON array body into WpAlbum models, in array order.
 * setRequestParams must come before execute, because BaseRequest reads getPath when execute runs.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** One page of the album list: GET /albums?page=N answers a JSON array, empty past the end. */
public class GetAlbumsRequest extends BaseRequest<ArrayList<WpAlbum>> {

    /**
     * 0 until setRequestParams is called, which asks for the first page.
     */
    private int mPage;

    public GetAlbumsRequest(Context context, ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>> resultListener,
                            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, resultListener, errorListener);
    }

    public GetAlbumsRequest setRequestParams(int page) {
        mPage = page;
        return this;
    }

    @Override
    protected String getPath() {
        return "/albums?page=" + mPage;
    }

    @Override
    protected ArrayList<WpAlbum> parse(String body) throws JSONException {
        // A body that is not a JSON array throws JSONException, which is delivered as BAD_JSON; an
        // empty array gives an empty list.
        JSONArray array = new JSONArray(body);
        ArrayList<WpAlbum> albums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            albums.add(new WpAlbum(array.getJSONObject(i)));
        }
        return albums;
    }
}
