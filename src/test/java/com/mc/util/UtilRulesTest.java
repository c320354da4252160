/*
 * Checks the utility rules that requests rest on: the Sign value that AppDefs.getPostURL appends,
 * UTF-8 URL decoding, resolving a media URI to a file path, and HttpRequest.get's reply cache
 * together with ACache expiry. The cache test sends the same GET twice through one cache
 * directory. The first reply arrives asynchronously and is awaited with the base class's
 * waitUntil; the second is delivered during the call itself.
 */
package com.mc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.mc.cache.ACache;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.xinweibao.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules under every request: the signature that AppDefs.getPostURL appends, and the reply cache
 * of HttpRequest.get (ACache).
 */
public class UtilRulesTest extends AppTest {

	@Test
	public void signatureIsTheLowerCaseHexMd5OfTheBracketedUtf8Data() {
		// md5("[nickName=张三&width=720&online=true][YOUR_APP_CODE][YOUR_USER_INFO][YOUR_SIGN_KEY]"), UTF-8
		assertEquals(AppDefs.SETMYINFO + "?appCode=YOUR_APP_CODE&luser=YOUR_USER_INFO&Sign=51cfc76bc0b20e2ba0fcdb2d0c7d1e5f",
				AppDefs.getPostURL(AppDefs.SETMYINFO, "nickName=张三&width=720&online=true"));
	}

	@Test
	public void urlDecodingTurnsEscapesIntoTheirCharacters() {
		// A '+' decodes to a space, and each run of percent escapes decodes as UTF-8 bytes into
		// one character.
		assertEquals("太仓市 1", StrUtil.decodeUTF8("%E5%A4%AA%E4%BB%93%E5%B8%82+1"));
	}

	@Test
	public void aMediaUriWithoutARowHasNoPath() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The query for image row 999 finds nothing, so the path comes back null rather than
		// throwing.
		assertNull(FileUtils.UriToPath(activity, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
	}

	@Test
	public void cachedGetIsServedWithoutTheNetworkAndEntriesExpire() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getCacheDir(), "http");
		final List<String> replies = new ArrayList<String>();
		HttpRequestCallback<String> callback = new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				replies.add(result);
			}
		};
		HttpRequest fromNetwork = new HttpRequest(activity, callback);
		fromNetwork.setCache(dir);
		fromNetwork.get(AppDefs.GETAREA, "width=720&online=true", false);
		// get returns before the reply, so nothing has reached the callback yet.
		assertTrue(replies.isEmpty());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.size() == 1;
			}
		});
		assertTrue(replies.get(0), replies.get(0).contains("太仓市"));

		// A second request for the same URL answers at once, from the cache.
		HttpRequest cached = new HttpRequest(activity, callback);
		cached.setCache(dir);
		// Same URL, same parameters and same cache directory as the first request; the reply is
		// already counted when get returns, with no waiting.
		cached.get(AppDefs.GETAREA, "width=720&online=true", false);
		assertEquals(2, replies.size());
		assertEquals(replies.get(0), replies.get(1));

		ACache cache = ACache.get(dir);
		// Lifetime is 1 second; after sleeping 1100 ms the entry has expired and the read returns
		// null.
		cache.put("key", "值", 1);
		assertEquals("值", cache.getAsString("key"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("key"));
	}
}
