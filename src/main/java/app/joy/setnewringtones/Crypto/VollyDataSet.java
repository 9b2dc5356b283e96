package app.joy.setnewringtones.Crypto;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The app's Volley request: it delivers the response body as a String.
 */
public class VollyDataSet extends StringRequest {

    public VollyDataSet(Context context, int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
