/*
 * Sends one HTTP GET or POST with form-encoded parameters on an AsyncTask and hands the response
 * code and body to a callback. get() or post() records the method, and load() passes mData through
 * the padData hook and dataAsString. It then starts a new OpenConnectionTask with the URL, method
 * and encoded string. The task opens, configures, writes and reads the connection off the main
 * thread. onPostExecute then calls detach() and either success or failure on the main thread.
 * failure shows a dialog whose button calls retry(), which repeats the last method with whatever
 * mUrl and mData hold at that moment.
 */
package com.fendevik.ef_android_framework.utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fendevik.common.EFConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EFAsyncLoader {
    
    /* Enums */
    private enum EFAsyncLoaderMethod {
        /**
         * GET sends the encoded data as a query string, while POST writes it as the request body.
         */
        GET,
        POST
    };
    
    /* Interfaces */
    public interface EFAsyncLoaderCallback {
        void success(int responseCode, String responseBody);
        void failure();
    };
    
    /* Protected Attributes */
    protected String mUrl;
    /**
     * In dataAsString a null value is skipped, an ArrayList becomes one key[] pair per element, a
     * Boolean becomes 1 or 0, and anything else uses toString().
     */
    protected HashMap<String,Object> mData;
    protected EFAsyncLoaderCallback mCallback;
    
    /* Private Attributes */
    private EFAsyncLoaderMethod mLastRequestMethod;
    
    /* Accessors */
    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String url) {
        mUrl = url;
    }
    public HashMap<String, Object> getData() {
        return mData;
    }
    public void setData(HashMap<String, Object> data) {
        mData = data;
    }
    public EFAsyncLoaderCallback getCallback() {
        return mCallback;
    }
    public void setCallback(EFAsyncLoaderCallback callback) {
        mCallback = callback;
    }
    
    /* Subclassable methods */
    
    protected void detach() { }
    
    /**
     * Only forwards to the callback, so subclasses can filter or reroute results before the
     * callback sees them.
     */
    protected void success(int responseCode, String responseBody) {
        if (this.mCallback != null)
        	mCallback.success(responseCode, responseBody);
    }
    
    /**
     * Runs on the main thread from onPostExecute, which the dialog needs. The callback hears about
     * the failure before the dialog appears, and pressing OK calls retry(), so each retry that
     * fails shows a new dialog.
     */
    protected void failure(int responseCode, String responseBody) {
    	if (this.mCallback != null)
    		this.mCallback.failure();
        
        AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
        alertDialog.setTitle("Connection Lost");
        alertDialog.setMessage("The connection to the server has been lost. Please check your internet connection and try again.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retry();
            }
        });
        alertDialog.show();
    }
    
    /**
     * If neither get() nor post() has run, mLastRequestMethod is null and nothing happens.
     */
    protected void retry() {
        if (mLastRequestMethod == EFAsyncLoaderMethod.GET) {
            this.get();
        } else if (mLastRequestMethod == EFAsyncLoaderMethod.POST) {
            this.post();
        }
    }
    
    /**
     * Hook for subclasses to add parameters; the default returns the map unchanged, which may be
     * null.
     */
    protected HashMap<String, Object> padData(HashMap<String, Object> data) {
        return data;
    }
    
    /* Loading */
    
    protected void load() {
        HashMap<String,Object> data = this.padData(mData);
        // dataString stays null when there is no data or encoding fails; then GET adds no query
        // and POST writes no body.
        String dataString = null;
        
        if (data != null) {
            try {
                dataString = this.dataAsString(data);
            } catch (UnsupportedEncodingException ex) {
                Log.e(getClass().getName(), "Invalid data parameters.", ex);
            }
        }
        
        // The argument order must match the casts in doInBackground: String URL, method, String
        // data. Each load creates a new task because an AsyncTask instance can execute only once.
        new OpenConnectionTask().execute(mUrl, mLastRequestMethod, dataString);
    }
    
    public void get() {
        mLastRequestMethod = EFAsyncLoaderMethod.GET;
        this.load();
    }
    
    public void post() {
        mLastRequestMethod = EFAsyncLoaderMethod.POST;
        this.load();
    }
    
    /* Utilities */
    
    protected String encode(String string) throws UnsupportedEncodingException {
        return URLEncoder.encode(string, "UTF-8");
    }
    
    /**
     * Example: {"q":"a b", "tags":[x,y], "on":true} encodes to q=a+b, tags[]=x, tags[]=y and on=1,
     * joined by '&'. The order follows HashMap iteration, so it is not fixed.
     */
    protected String dataAsString(HashMap<String, Object> data) throws UnsupportedEncodingException {
        ArrayList<String> dataPairs = new ArrayList<String>();
        
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            
            if (value == null) {
                Log.w(getClass().getName(), "dataAsString skip NULL for key: " + key);
            } else if (value instanceof ArrayList) {
                ArrayList<String> valueArray = (ArrayList<String>) value;
                for (Object obj : valueArray) {
                    // The brackets are appended after encoding the key, so they reach the server
                    // literally as key[].
                    dataPairs.add(this.encode(key) + "[]=" + this.encode(obj.toString()));
                }
            } else if (value instanceof Boolean) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.encode(key));
                stringBuilder.append("=");
                stringBuilder.append(((Boolean)value) ? "1" : "0");
                dataPairs.add(stringBuilder.toString());
            } else {
            	dataPairs.add(this.encode(key) + "=" + this.encode(value.toString()));
            }
        }
        
        // An empty map gives an empty string rather than null, so GET still appends a bare '?'.
        return TextUtils.join("&", dataPairs);
    }
    
    /*****************************   AsyncTask   ******************************/
    
    class OpenConnectionTask extends AsyncTask<Object,Void,Boolean> {
        
        private String mTaskUrl;
        private EFAsyncLoaderMethod mTaskMethod;
        private String mTaskData;
        private int mTaskResponseCode;
        private String mTaskResponseBody;
        
        /**
         * The order matters: setDoOutput in configureConnection must come before getOutputStream,
         * and the response code is read before the body.
         */
        @Override
        protected Boolean doInBackground(Object... args) {
            Boolean result = false;
            HttpURLConnection connection = null;
            
            mTaskUrl = (String) args[0];
            mTaskMethod = (EFAsyncLoaderMethod)args[1];
            mTaskData = (String)args[2];
            
            try {
                connection = this.openConnection(mTaskUrl, mTaskMethod, mTaskData);
                this.configureConnection(connection, mTaskMethod, mTaskData);
                this.writeToConnection(connection, mTaskMethod, mTaskData);
                // The code is stored before the body is read. HttpURLConnection's getInputStream
                // throws for statuses of 400 and above, so in that case failure still receives the
                // real code, for example 401. It stays 0 if the request fails before any response
                // arrives.
                mTaskResponseCode = this.responseCodeFromConnection(connection);
                mTaskResponseBody = this.readFromConnection(connection);
                
                Log.i(this.getClass().getName(), "Loaded: " + mTaskUrl + " | " + Integer.toString(mTaskResponseCode) + " | " + mTaskResponseBody);
                // Any status whose body stream opens counts as success, so the callback may
                // receive non-200 codes below 400.
                result = true;
            }
            catch(IOException ex) {
                Log.e(this.getClass().getName(), "Error loading: " + mTaskUrl + " | " + Integer.toString(mTaskResponseCode) + " | " + mTaskResponseBody, ex);
                result = false;
            }
            finally {
                // Runs on both success and IOException; connection is null if openConnection
                // itself threw.
                this.closeConnection(connection);
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            // Runs before either outcome, so subclasses can tear down loading UI whether the
            // request succeeded or not.
            EFAsyncLoader.this.detach();
            if (result) {
                EFAsyncLoader.this.success(mTaskResponseCode, mTaskResponseBody);
            } else {
                EFAsyncLoader.this.failure(mTaskResponseCode, mTaskResponseBody);
            }
        }
        
        /************ Utility Methods ************/
         
        protected HttpURLConnection openConnection(String url, EFAsyncLoaderMethod method, String data) throws IOException {
            if (method == EFAsyncLoaderMethod.GET && data != null) {
                url = url + "?" + data;
            }
            
            URL jsonUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)jsonUrl.openConnection();
            return connection;
        }
        
        protected void configureConnection(HttpURLConnection connection, EFAsyncLoaderMethod method, String data) {
            if (method == EFAsyncLoaderMethod.POST) {
                // Enabling output turns the request into a POST.
                connection.setDoOutput(true);
                if (data != null) {
                    connection.setFixedLengthStreamingMode(data.length());
                }
            }
        }
        
        protected void writeToConnection(HttpURLConnection connection, EFAsyncLoaderMethod method, String data) throws IOException {
            // Only a POST with data opens the output stream, and closing the writer flushes its
            // buffered text before the response is read.
            if (method == EFAsyncLoaderMethod.POST && data != null) {
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                
                outputWriter.write(data);
                
                outputWriter.close();
                outputStream.close();
            }
        }
        
        protected int responseCodeFromConnection(HttpURLConnection connection) throws IOException {
            int responseCode = connection.getResponseCode();
            return responseCode;
        }
        
        /**
         * Decodes with the platform default charset, and readLine drops line terminators, so a
         * multi-line body comes back joined onto a single line.
         */
        protected String readFromConnection(HttpURLConnection connection) throws IOException {
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader inputReader = new BufferedReader(inputStreamReader);
            
            StringBuilder inputString = new StringBuilder();
            String inputLine;
            while ((inputLine = inputReader.readLine()) != null) {
                inputString.append(inputLine);
            }
            
            return inputString.toString();
        }
        
        protected void closeConnection(HttpURLConnection connection) {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
