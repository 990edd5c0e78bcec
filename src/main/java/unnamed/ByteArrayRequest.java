package unnamed;

public class ByteArrayRequest extends BaseRequest<byte[]> {
    public final Object mLock;
    public VolleyResponse.Listener<byte[]> mListener;

    public ByteArrayRequest(int method, String url, VolleyResponse.Listener<byte[]> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mLock = new Object();
        this.mListener = listener;
    }

    public ByteArrayRequest(String url, VolleyResponse.Listener<byte[]> listener, VolleyResponse.ErrorListener errorListener) {
        this(0, url, listener, errorListener);
    }

    @Override
    public VolleyResponse<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            return VolleyResponse.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            return VolleyResponse.error(new VolleyError(e));
        }
    }

    @Override
    public void deliverResponse(byte[] bArr) {
        VolleyResponse.Listener listener;
        synchronized (this.mLock) {
            listener = this.mListener;
        }
        if (listener != null) {
            listener.onResponse(bArr);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this.mLock) {
            this.mListener = null;
        }
    }
}
