package com.tordaria.ingosdk.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;

import com.tordaria.ingosdk.android.util.FilesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The A2iA check-validation service as a client uses it: bind, set the params folder, have it read the check images,
 * validate, and read the result from the broadcast and the output file.
 */
@RunWith(RobolectricTestRunner.class)
public class A2iaServiceTest
{
	/** The broadcasts the client received. */
	private final List<Intent> results = new ArrayList<>();
	/** The application, the client's context. */
	private final Application app = RuntimeEnvironment.getApplication();
	/** The bound service. */
	private A2iaServiceRemoteInterface service;

	/**
	 * Binds the service found through the manifest, as a client would, and listens for its result.
	 */
	@Before
	public void bind()
	{
		// Resolving through the package manager fails the test if A2iaService is missing from the
		// manifest.
		ResolveInfo info = app.getPackageManager().resolveService(new Intent(app, A2iaService.class), 0);
		assertNotNull("A2iaService is in the manifest", info);
		ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		Intent intent = new Intent().setComponent(name);
		// bindService only delivers a binder registered for the component. This one comes from a
		// service built and created here.
		shadowOf(app).setComponentNameAndServiceForBindService(name,
				Robolectric.buildService(A2iaService.class, intent).create().get().onBind(intent));
		// Registered before any validation so that no result broadcast is missed. It is not
		// exported, so only broadcasts from this app arrive.
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent result)
			{
				results.add(result);
			}
		}, new IntentFilter("com.tordaria.ingosdk.android.A2iaIntent"), Context.RECEIVER_NOT_EXPORTED);
		app.bindService(intent, new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder binder)
			{
				service = A2iaServiceRemoteInterface.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName)
			{
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
		// onServiceConnected runs on the main looper, so it is idled before service is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("bound", service);
	}

	/**
	 * A front and a different back of a check, both light paper with little ink, pass: the success broadcast, and the
	 * output says so.
	 */
	@Test
	public void validatesFrontAndBackOfCheck() throws Exception
	{
		// The front has bars at 20%, 50% and 85% of its height and the back one at 50%, so the two
		// differ.
		assertEquals("accepted", validate(check(0.2f, 0.5f, 0.85f), check(0.5f)));
		// After an accepted run, the written input files no longer exist.
		assertFalse(FilesUtil.getFrontCheckFile(app).exists());
		assertFalse(FilesUtil.getBackCheckFile(app).exists());
	}

	/**
	 * A missing back, a back that is no check, and the front given again as the back each fail, saying why.
	 */
	@Test
	public void rejectsMissingOrNonCheckImages() throws Exception
	{
		byte[] front = check(0.2f, 0.5f, 0.85f);
		assertEquals("rejected: no back image", validate(front, null));
		// 900/900 is 1.00. The 1600x720 sides are about 2.22, inside 1.8 to 2.8.
		assertEquals("rejected: the back image is 900x900, aspect ratio 1.00 is not a check's (1.8 to 2.8)",
				validate(front, jpeg(900, 900, 0.5f)));
		// The very same bytes given twice are caught as one image.
		assertEquals("rejected: the back image is the front image", validate(front, front));
	}

	/**
	 * Writes the images as the capture does, has the service read and validate them, and waits for its broadcast.
	 *
	 * @return "accepted" on the success broadcast, else "rejected: " and the reasons of the output written
	 */
	private String validate(byte[] front, byte[] back) throws Exception
	{
		FilesUtil.writeFrontCheckBytes(app, front);
		if (back != null)
		{
			FilesUtil.writeBackCheckBytes(app, back);
		}
		service.setParamsFolder(app.getFilesDir().getPath());
		service.readFrontBytes(0);
		service.readBackBytes(0);
		// Cleared just before validateImages, so only this run's broadcast is counted.
		results.clear();
		service.validateImages();
		// Polls for at most 1000 × 10 ms, about 10 s, idling the main looper each time so the
		// broadcast is delivered.
		for (int i = 0; i < 1000 && results.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one broadcast per validation.
		assertEquals(1, results.size());
		String message = FilesUtil.readA2iaOutputWrapper(app).message;
		if (results.get(0).getBooleanExtra("com.tordaria.ingosdk.android.A2iaIntent.extra.success", false))
		{
			assertTrue(message, message.startsWith("Check images accepted: front 1600x720, back 1600x720"));
			return "accepted";
		}
		return message.replace("Check images rejected", "rejected");
	}

	/**
	 * A 1600x720 check side.
	 */
	private static byte[] check(float... bars)
	{
		return jpeg(1600, 720, bars);
	}

	/**
	 * A JPEG of white paper with black lines a hundredth of its height high at the given tops (fractions of the height).
	 */
	private static byte[] jpeg(int width, int height, float... bars)
	{
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.WHITE);
		for (float top : bars)
		{
			// Whole rows are filled, since the indexes are row × width. For top 0.5 and height 720
			// that is rows 360 to 366: (0.51 × 720) truncates to 367, exclusive.
			Arrays.fill(pixels, (int) (top * height) * width, (int) ((top + 0.01f) * height) * width, Color.BLACK);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 is lossy, so the decoded pixels are not exactly the ones drawn.
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
