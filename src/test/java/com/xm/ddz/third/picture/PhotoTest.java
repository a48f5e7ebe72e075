/*
 * Robolectric tests of the photo flow started by engine code 49 with a JSON request. PhotoActivity
 * shows a chooser and asks for an album pick or a camera capture, then for a crop. It uploads the
 * image with PUT to the test server and sends its address back to the engine. Activity results are
 * fed in by hand through answer(). Each test first clears the server's stored uploads and
 * registers a stub media provider.
 */
package com.xm.ddz.third.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.xm.ddz.AppHarness;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class PhotoTest extends AppHarness {

	/** The host's media provider: the camera's file output is scanned through it (targetSdk 22). */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns a file Uri for the path given as arg under EXTRA_STREAM. All other operations
		 * return nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Where the test server keeps uploaded files.
	 */
	static final File STORE = new File("target/server/photo");

	@Before
	public void mediaProvider() {
		new File(STORE, "a.png").delete();
		new File(STORE, "f.jpg").delete();
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	private String url() {
		return app.getString(PackageNameChange.getString("connecturl")) + "photo/";
	}

	private String json(String name, String format, String url) {
		// Fixed 64x64 size and quality 80. The format code ("1" or "2") and upload URL vary per
		// test.
		return "{\"PFileWidth\":64,\"PFileHeight\":64,\"CompressQuality\":80,\"CompressFormat\":\"" + format
				+ "\",\"UploadFilePath\":\"" + new File(app.getCacheDir(), "up") + "\",\"OssFlieName\":\"" + name
				+ "\",\"UploadUrl\":\"" + url + "\"}";
	}

	/** Code 49 from the engine; the PhotoActivity it opens, its chooser clicked at item. */
	private PhotoActivity open(String json, int item) {
		Cocos2dxMessages.GetMessageFromNativeHandle(49, json);
		idleFor(10);
		Intent intent = nextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		PhotoActivity photo = launch(PhotoActivity.class, intent);
		// A negative item leaves the chooser open without clicking.
		if (item >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			idleFor(10);
		}
		return photo;
	}

	/** Answers the request the activity made last; gives that request's intent. */
	private Intent answer(Activity a, int result, Intent data) {
		// Takes the latest startActivityForResult and delivers the given result to it.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(req.intent, result, data);
		return req.intent;
	}

	/**
	 * A picked-image result with a content Uri.
	 */
	private static final Intent PICKED = new Intent().setData(Uri.parse("content://pic/1"));

	private Intent crop() {
		// A crop result carrying a 64x64 bitmap as "data".
		return new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void albumPhotoUploadedAndAddressToEngine() throws Exception {
		launch(XMDdz.class);
		// Item 0 is the album, which asks with ACTION_GET_CONTENT. The crop request asks for a
		// 64-pixel output.
		PhotoActivity photo = open(json("a.png", "1", url()), 0);
		assertEquals(Intent.ACTION_GET_CONTENT, answer(photo, Activity.RESULT_OK, PICKED).getAction());
		Intent cropReq = answer(photo, Activity.RESULT_OK, crop());
		assertEquals("com.android.camera.action.CROP", cropReq.getAction());
		assertEquals(64, cropReq.getIntExtra("outputX", 0));
		String address = url() + "a.png";
		waitFor(() -> engine().contains("SendMessageToNativeAliyunPUrl(" + address + ")"));
		waitFor(photo::isFinishing);
		byte[] saved = Files.readAllBytes(new File(app.getCacheDir(), "up/a.png").toPath());
		assertArrayEquals(saved, Files.readAllBytes(new File(STORE, "a.png").toPath()));
		// Bytes 1 to 3 of a PNG file read "PNG", so format 1 writes PNG.
		assertEquals("PNG", new String(saved, 1, 3));
		assertTrue(server.requests.contains("PUT /photo/a.png"));
		// A finished request does not block the next one. Item 2 closes it.
		open(json("b.png", "1", url()), 2);
	}

	@Test
	public void cancelOrFailedUploadEndsWithoutAddress() throws Exception {
		launch(XMDdz.class);
		String json = json("c.png", "1", url());
		// Item 2 finishes at once, and cancelling at the first request from item 0 or 1 does too.
		assertTrue(open(json, 2).isFinishing());
		for (int camera = 0; camera < 2; camera++) {
			PhotoActivity photo = open(json, camera);
			answer(photo, Activity.RESULT_CANCELED, null);
			assertTrue(photo.isFinishing());
		}
		PhotoActivity photo = open(json, 0);
		answer(photo, Activity.RESULT_OK, PICKED);
		// Cancelling at the crop step also finishes.
		answer(photo, Activity.RESULT_CANCELED, null);
		assertTrue(photo.isFinishing());
		// The URL "bad:" makes the upload fail. The activity still finishes and no address reaches
		// the engine.
		PhotoActivity failed = open(json("c.png", "1", "bad:"), 0);
		answer(failed, Activity.RESULT_OK, PICKED);
		answer(failed, Activity.RESULT_OK, crop());
		waitFor(failed::isFinishing);
		idleFor(100);
		assertFalse(engine().toString().contains("AliyunPUrl"));
		open(json, 2);
	}

	@Test
	public void secondRequestWhileOpenIsDropped() throws Exception {
		launch(XMDdz.class);
		PhotoActivity photo = open(json("d.png", "1", url()), -1);
		// A second request while one is open starts nothing and keeps the first file name.
		Cocos2dxMessages.GetMessageFromNativeHandle(49, json("e.png", "1", url()));
		idleFor(10);
		assertNull(nextStartedActivity());
		assertFalse(photo.isFinishing());
		assertEquals("d.png", ThirdAliYunData.mThirdAliYunData.getOssFileName());
		// A PhotoActivity opened anyway finishes at once and closes the open one too.
		assertTrue(launch(PhotoActivity.class).isFinishing()); // opened anyway: both close
		assertTrue(photo.isFinishing());
	}

	@Test
	public void cameraPhotoSavedAsJpegUnlessFormatOne() throws Exception {
		launch(XMDdz.class);
		// Format "2" with item 1 asks for a camera capture. The uploaded file starts with the JPEG
		// marker FF D8.
		PhotoActivity photo = open(json("f.jpg", "2", url()), 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(photo, Activity.RESULT_OK, null).getAction());
		assertEquals(64, answer(photo, Activity.RESULT_OK, crop()).getIntExtra("outputY", 0));
		waitFor(photo::isFinishing);
		byte[] saved = Files.readAllBytes(new File(STORE, "f.jpg").toPath());
		assertEquals((byte) 0xFF, saved[0]);
		assertEquals((byte) 0xD8, saved[1]);
	}
}
