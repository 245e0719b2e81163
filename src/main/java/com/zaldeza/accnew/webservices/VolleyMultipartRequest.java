package com.zaldeza.accnew.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A POST with a multipart/form-data body: one text part per getParams() entry, then one file part
 * per entry of getByteData() and of getDataParts(). Subclasses override whichever they need.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private final String boundary = "volley-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name. Null means none.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    /**
     * More file parts keyed by form field name, sent after those of getByteData(). Null means none.
     */
    protected Map<String, DataPart> getDataParts() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(bos, entry.getKey(), entry.getValue());
                }
            }
            writeDataParts(bos, getByteData());
            writeDataParts(bos, getDataParts());
            bos.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writeTextPart(ByteArrayOutputStream out, String name, String value) throws IOException {
        String encoding = getParamsEncoding();
        StringBuilder part = new StringBuilder();
        part.append(TWO_HYPHENS).append(boundary).append(LINE_END);
        part.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
        part.append("Content-Type: text/plain; charset=").append(encoding).append(LINE_END);
        part.append(LINE_END);
        part.append(value == null ? "" : value).append(LINE_END);
        out.write(part.toString().getBytes(encoding));
    }

    private void writeDataParts(ByteArrayOutputStream out, Map<String, DataPart> parts) throws IOException {
        if (parts == null) {
            return;
        }
        for (Map.Entry<String, DataPart> entry : parts.entrySet()) {
            DataPart dataPart = entry.getValue();
            if (dataPart == null) {
                continue;
            }
            String fileName = dataPart.fileName == null ? "" : dataPart.fileName;
            String type = URLConnection.guessContentTypeFromName(fileName);
            if (type == null) {
                type = "application/octet-stream";
            }
            StringBuilder header = new StringBuilder();
            header.append(TWO_HYPHENS).append(boundary).append(LINE_END);
            header.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                    .append("\"; filename=\"").append(fileName).append("\"").append(LINE_END);
            header.append("Content-Type: ").append(type).append(LINE_END);
            header.append(LINE_END);
            out.write(header.toString().getBytes("UTF-8"));
            if (dataPart.content != null) {
                out.write(dataPart.content);
            }
            out.write(LINE_END.getBytes("UTF-8"));
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the name it is sent under and its bytes.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
