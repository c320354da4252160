/*
 * Wraps an asynchronous HTTP client so callers can POST form fields, POST fields plus one file, or
 * GET a URL, with every outcome delivered as a String (or null) to the one callback given at
 * construction. One progress dialog is built in the constructor, shared by every request on the
 * instance, shown when isShow is true and dismissed inside the response handlers. GET can use an
 * optional disk cache: call setCache first, then get returns a stored entry without touching the
 * network, saves successful bodies, and falls back to the cache on failure. POST and upload never
 * read or write the cache.
 */
package com.mc.httputils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.cache.ACache;
import com.mc.view.CustomProgressDialog;
import com.mc.xinweibao.MainApp;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.Header;

public class HttpRequest {
	
	private Context context;
	
	/**
	 * Receives every result: the decoded body on HTTP 200, null or a cached string on failure, or
	 * a cached string straight from get.
	 */
	private HttpRequestCallback callback;
	
	private boolean isCache;
	
	/**
	 * Stays null until setCache is called; while null, get always goes to the network and a failed
	 * GET reports null.
	 */
	private ACache aCache;
	
	private CustomProgressDialog mpDialog;
	
	/**是否设置缓存*/
	public void setCache(File file){
		// From here on, get stores and looks up entries keyed by the full request string, the URL
		// plus "?" plus the query.
		aCache=ACache.get(file);
		
	}
	
	public HttpRequest(Context context,HttpRequestCallback callback) {
		this.callback=callback;
		this.context=context;
		mpDialog=CustomProgressDialog.createDialog(context);
		mpDialog.setMessage("加载中\n...");
		mpDialog.setCancelable(true);
		// The listener is empty, so cancelling only hides the dialog; the request keeps running
		// and the callback still fires.
		mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
	}
	
	
	/**
	 * key and value are parallel arrays: value[i] is sent under key[i], after the fixed "width"
	 * and "online" fields.
	 */
	public void postForString(final String url,String[] key,Object value[],final boolean isShow){
		Log.d("haijiang", "--postUrl-->"+url);
		AsyncHttpClient client=new AsyncHttpClient();
		if(isShow){
			mpDialog.show();
		}
		RequestParams params=new RequestParams();
		params.put("width", MainApp.width+"");
		params.put("online","true");
		// If value is shorter than key, or key is null, the exception is caught and printed, and
		// the request still goes out with whatever fields were added before it.
		try {
			for(int i=0;i<key.length;i++){
				params.put(key[i], value[i]);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 response with a body is decoded, using the platform default charset.
				if (statusCode==HttpURLConnection.HTTP_OK&&responseBody!=null) {
					String result=new String(responseBody);
					Log.d("haijiang", result);
					if (isShow&&mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(result);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("haijiang", "-fail->"+error.getMessage()+"--->"+statusCode);
				if (isShow&&mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
					// Null tells the callback the POST failed; no cached value is tried here.
					callback.onResult(null);
			}
		});
		
	}
	
	
	/**
	 * 提交数据到URL，并且上传一个指定的文件到URL
	 * @param url
	 * @param key
	 * @param value
	 * @param imgkey
	 * @param img
	 */
	public void upLoadFile(final String url,String key[],Object value[],final String imgkey,File img,final boolean isShow){
		// Builds the same fields as postForString and then attaches the file as a multipart part
		// named by imgkey.
		Log.d("haijiang", "--postUrl-->"+url);
		AsyncHttpClient client=new AsyncHttpClient();
		if(isShow){
			mpDialog.show();
		}
		
		RequestParams params=new RequestParams();
		params.put("width", MainApp.width+"");
		params.put("online","true");
		try {
			for(int i=0;i<key.length;i++){
				params.put(key[i], value[i]);
			}
			// The file goes in after the field loop, so an exception in that loop also leaves the
			// file out; if put throws (for example, a missing file), the request is sent without
			// it.
			params.put(imgkey, img,"image/png|image/gif|image/jpeg|image/jpg");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==HttpURLConnection.HTTP_OK&&responseBody!=null) {
					String result=new String(responseBody);
					Log.d("haijiang", result);
					if (isShow&&mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(result);
				}
				
			}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e("haijiang", "-fail->"+error.getMessage()+"--->"+statusCode);
			if (isShow&&mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			callback.onResult(null);				
			}
		});
	}
	
	
	public void get(final String url,final String value,final boolean isShow){
		
		if (aCache!=null) {
			//判断缓存里面是否有数据
			String rString=aCache.getAsString(url+"?"+value);
			if (rString!=null) {
				
				// On a cache hit the callback runs synchronously before get returns, with no
				// dialog and no network call.
				callback.onResult(rString);
				return;
			}
		}
		
		AsyncHttpClient client=new AsyncHttpClient();
		if(isShow){
			mpDialog.show();
		}
		Log.d("haijiang", url+"?"+value);
		client.get(url+"?"+value, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==HttpURLConnection.HTTP_OK&&responseBody!=null) {
					String result=new String(responseBody);
					Log.d("haijiang", result);
					// The third argument is the lifetime in seconds, so 3600 keeps the entry for
					// one hour.
					if (aCache!=null) {
						//保存到缓存里面1小时
						aCache.put(url+"?"+value, result,3600);
					}
					
					if (isShow&&mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(result);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isShow&&mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				if (aCache!=null) {
					// Because a cache hit already returned early, this fallback finds a value only
					// if an entry for the key was stored after that check.
					callback.onResult(aCache.getAsString(url+"?"+value));
				}else {
					
					callback.onResult(null);
				}
			}
		});
	}
	

}
