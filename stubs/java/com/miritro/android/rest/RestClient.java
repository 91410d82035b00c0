/*
 * Stand-in for the REST client library that the app was built with, which no registry serves.
 * Written from the app's calls only: a GET with query parameters and headers, sent by Apache
 * httpclient on a background thread, whose outcome is posted through the caller's Handler.
 */
package com.miritro.android.rest;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RestClient {

    public enum RequestMethod { GET }

    public interface OnRequestFinishListener {
        void onRequestFinishWithError(Exception exception);

        void onRequestFinish(RequestMethod requestMethod, HttpResponse response, String responseData, String url);
    }

    /**
     * Plain http only: the app's addresses are all http, and building httpclient's default TLS
     * factory fails where Android's own older org.apache.http.conn.ssl classes come first.
     */
    private static final Registry<ConnectionSocketFactory> HTTP_ONLY = RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();

    private final String mUrl;
    private final Handler mHandler;
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> mHeaders = new ArrayList<NameValuePair>();
    private OnRequestFinishListener mListener;

    public RestClient(String url, Handler handler) {
        mUrl = url;
        mHandler = handler;
    }

    public void addParam(String name, String value) {
        mParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new BasicNameValuePair(name, value));
    }

    public void setOnRequestFinishListener(OnRequestFinishListener listener) {
        mListener = listener;
    }

    /**
     * A 2xx answer goes to onRequestFinish with its UTF-8 body; an I/O failure or any other status
     * goes to onRequestFinishWithError.
     */
    public void execute(final RequestMethod method) {
        final String url = mParams.isEmpty() ? mUrl : mUrl + "?" + URLEncodedUtils.format(mParams, "UTF-8");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (CloseableHttpClient client = HttpClients.custom()
                        .setConnectionManager(new BasicHttpClientConnectionManager(HTTP_ONLY)).build()) {
                    HttpGet request = new HttpGet(url);
                    for (NameValuePair header : mHeaders) {
                        request.addHeader(header.getName(), header.getValue());
                    }
                    final HttpResponse response = client.execute(request);
                    final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    final int status = response.getStatusLine().getStatusCode();
                    if (status < 200 || status > 299) {
                        throw new IOException("HTTP " + status + " from " + url);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRequestFinish(method, response, body, url);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRequestFinishWithError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
