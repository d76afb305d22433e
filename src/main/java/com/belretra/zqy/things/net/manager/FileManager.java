/*
 * Uploads a file path, a byte array or a compressed bitmap as multipart POSTs through one
 * AsyncHttpClient, and reports the reply to the FileManagerDelegate given to the constructor. Each
 * upload stores its RequestHandle in handle, which cancel uses, so only the most recent upload can
 * be cancelled. On success, every overload parses the reply with uploadRes and passes the
 * resulting path, which may be empty, to fileUploadSuccess. Failures go to fileUploadFail. The
 * path and byte-array uploads also forward progress, but the bitmap upload does not.
 */
package com.belretra.zqy.things.net.manager;

import android.graphics.Bitmap;
import android.util.Log;

import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts files with AsyncHttpClient and reports every outcome but a cancelled one through the delegate. The delegate
 * must be non-null, because each callback calls it without a check.
 */
public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    private FileManagerDelegate mDelegate;
    private AsyncHttpClient client;
    private RequestHandle handle;
    /**
     * The byte-array upload appends its command directly to this string, so the command text
     * becomes the value after tradecode=.
     */
    public static final String V_DOMAIN = "http://news.example/phpdir/trade_hz.php?tradecode=";

    /**
     * The bitmap upload sends its type argument as the Type form field.
     */
    public static final int AVATAR = 1;
    public static final int CONVERSATION_IAMGE = 2;
    public static final int CONVERSATION_VOICE = 3;

    public interface FileManagerDelegate {
        public void fileUploadSuccess(String serverPath);

        public void fileUploadFail();
        
        public void onProgress(int bytesWritten, int totalSize);
    }

    public FileManager(FileManagerDelegate delegate) {
        this.mDelegate = delegate;
        client = new AsyncHttpClient();
        client.setTimeout(20000);// 超时时间设置成20秒
    }

    /**
     * 上传文件
     * 
     * @param path
     * @param type
     * @throws Exception
     */
    public void fileUpload(String path, int type) throws Exception {

        String command = "/upload.do";
        StringBuffer sb = new StringBuffer("http://api.example/app");
        sb.append(command);

        Log.w("fileUpload", "file path  ====== " + sb.toString());

        RequestParams params = new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the path does not exist,
        // which leaves fileUpload through its throws clause before anything is posted.
        params.put("File", new File(path));
        handle = client.post(sb.toString(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                String serverPath = "";
                try {
                    // A JSONException from uploadRes is only printed, and fileUploadSuccess is
                    // still called, with an empty path, so an empty path must be treated as no
                    // usable upload.
                    serverPath = uploadRes(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "response ====== " + StringUtil.unicode2Str(response));
                mDelegate.fileUploadSuccess(serverPath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mDelegate.fileUploadFail();
                Log.w(TAG, "response ======失败 ");
            }
            
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                mDelegate.onProgress(bytesWritten, totalSize);
                Log.w(TAG, "response ======嫉妒");
            }
        });
    }

    /***
     * 搜索物品分享 浏览数图片上传
     * 
     * @param file
     * @throws Exception
     */
    public void fileUpload(byte[] file) throws Exception {
        String command = "upload.do";
        // Example: the URL becomes V_DOMAIN followed by upload.do with no slash, ending in
        // tradecode=upload.do; the empty append below leaves it unchanged.
        StringBuffer sb = new StringBuffer(V_DOMAIN);
        sb.append(command);
        sb.append("");
        Log.w("fileUpload", "file path  ====== " + sb.toString());
        RequestParams params = new RequestParams();
        params.put("File", new ByteArrayInputStream(file));
        handle = client.post(sb.toString(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                String serverPath = "";
                try {
                    serverPath = uploadRes(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "response ====== " + StringUtil.unicode2Str(response));
                mDelegate.fileUploadSuccess(serverPath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mDelegate.fileUploadFail();
            }
            
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                mDelegate.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * 个人头像上传
     * 
     * @param bitmap
     * @param type
     * @throws Exception
     */
    public void fileUpload(Bitmap bitmap, int type) throws Exception {

        String command = "/upload.do";
        StringBuffer sb = new StringBuffer("http://api.example/app");
        sb.append(command);
        sb.append("");
        Log.w("fileUpload", "file path  ====== " + sb.toString());
        RequestParams params = new RequestParams();
        params.put("Type", String.valueOf(type));
        // Name is the current time in milliseconds, so two bitmaps posted within the same
        // millisecond get the same name.
        params.put("Name", String.valueOf(System.currentTimeMillis()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output, and the whole image is held in memory as a
        // byte array before posting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        params.put("File", new ByteArrayInputStream(out.toByteArray()));
        // There is no onProgress override here, so the delegate gets no progress calls for bitmap
        // uploads.
        handle = client.post(sb.toString(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                String serverPath = "";
                try {
                    serverPath = uploadRes(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "response ====== " + StringUtil.unicode2Str(response));
                mDelegate.fileUploadSuccess(serverPath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mDelegate.fileUploadFail();
            }
        });
    }

    /**
     * Returns the path field only when result parses to 0; the fallback of "-1" makes a reply
     * without result give an empty string. For example, {"result":"0","path":"a/b.jpg"} yields
     * a/b.jpg, while {"result":"2","path":"x"} yields an empty string.
     */
    private String uploadRes(String response) throws JSONException {
        StringBuffer serverPath = new StringBuffer();
        Log.i(TAG, "response ========= " + response);
        JSONObject json = new JSONObject(response);
        String status = JSONUtil.getValue(json, "result", "-1");
        JSONUtil.getValue(json, "message", "");
        if (Integer.parseInt(status) == 0) {
            String url = JSONUtil.getValue(json, "path", "");
            serverPath.append(url);
        }
        return serverPath.toString();
    }

    /**
     * clearBasicAuth runs even when nothing has been posted; cancel(true) asks the library to
     * interrupt a running request and is skipped when no upload has started.
     */
    public void cancel() {
        client.clearBasicAuth();
        if (handle != null) handle.cancel(true);
    }
}
