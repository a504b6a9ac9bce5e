/*
 * Runs the firmware-update flows against an AppServer that serves files from a per-test temporary
 * folder. Each test writes the bound band's type and version into the "setting" preferences, then
 * drives a set-up screen, UploadUtil or DownloadUtil and checks the outcome: the offer dialog's
 * text, which update activity starts, the downloaded bytes, and the toasts. A download counts as
 * right only when the saved file equals the four bytes written in setUp.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apps.utils.DownloadUtil;
import apps.utils.PublicData;
import apps.utils.UploadUtil;
import apps.utils.UrlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	/**
	 * A fresh folder for each test; the server's files and the "out" folder of the download test
	 * live in it.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();
	private AppServer server;
	private SharedPreferences setting;

	@Before
	public void setUp() throws Exception {
		// The server serves what lies in the folder root, so firmware files must be written there;
		// the URL at the end of the download test shows the path "/firmware/<name>".
		server = AppServer.start(files.getRoot());
		// Downloaded copies are compared with these four bytes, and the download test later
		// overwrites them with a different byte to check that nothing is saved a second time.
		Files.write(new File(files.getRoot(), "Nordic_1.3.zip").toPath(), new byte[]{1, 2, 3, 4});
		Host.phone();
		setting = Host.app().getSharedPreferences("setting", 0);
	}

	/**
	 * The screens read these three keys: the bound id, the device type (which decides the server
	 * entry that is asked) and the band's current version, which is compared with the server's.
	 */
	private void bind(String deviceType, String softVersion) {
		setting.edit().putString("CURRENT_BIND_ID_ITEM", "SN1").putString("CURRENT_BIND_DEVICE_ITEM", deviceType)
				.putString("SOFT_VERSION", softVersion).commit();
	}

	/**
	 * Null until a toast is shown after the last ShadowToast.reset().
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setUpScreenOffersNewerFirmwareAndOpensTheUpdateScreenOfItsType() {
		bind("ifone", "1.2");
		server.setFirmware("ifone", "1.3", "Nordic_1.3.zip");
		SetUpDeviceActivity1 screen = Robolectric.buildActivity(SetUpDeviceActivity1.class).setup().get();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New firmware version: 1.3", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for either outcome, so a started activity cannot hang the wait; the assertion then
		// requires the screen to finish once the download is saved.
		assertTrue(Host.idleUntil(() -> shadowOf(screen).getNextStartedActivity() != null || screen.isFinishing()));
		assertTrue(screen.isFinishing());
		assertArrayEquals(new byte[]{1, 2, 3, 4}, read(new File(screen.getFilesDir(), "Nordic_1.3.zip")));

		// The test checks only the toast text that the handler shows for this message code.
		screen.mHandler.sendEmptyMessage(554553);
		Host.idle();
		assertEquals("ReWrite WatchID Success!", toast());
	}

	@Test
	public void olderBandTypeIsOfferedItsServerVersionAndOpensUpdateFirmwareActivityButNotOnEqualVersion() {
		bind("LITE WWW", "1.1");
		server.setFirmware("LITE WWW", "1.4", "Nordic_1.3.zip");
		SetUpDeviceActivity1 screen = Robolectric.buildActivity(SetUpDeviceActivity1.class).setup().get();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New firmware version: 1.4", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
		// For this older type the plain UpdateFirmwareActivity starts, not DfuUpdateFirmware.
		assertEquals(UpdateFirmwareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new byte[]{1, 2, 3, 4}, read(new File(screen.getFilesDir(), "Nordic_1.3.zip")));

		// The second half needs a clean dialog record, or the earlier offer would still be found.
		ShadowAlertDialog.reset();
		bind("LITE WWW", "1.4");
		Robolectric.buildActivity(SetUpDeviceActivity1.class).setup();
		// A condition that is never met makes the loop run to its limit, so any late offer would
		// have shown up before the null check.
		Host.idleUntil(() -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void l38iCheckDownloadsAnOlderBandsFirmwareAndOpensDfu() {
		bind("ifone", "1.2");
		server.setFirmware("L88", "1.3", "Nordic_1.3.zip");
		SetUpDeviceL38iActivity screen = Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get();
		screen.findViewById(cn.selnorex.pedometer.activity_l88.R.id.btn_update).performClick();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("A new firmware is ready. Download it now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// On this dialog the negative button starts the download, as the assertions after it show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idleUntil(screen::isFinishing));
		Intent dfu = shadowOf(screen).getNextStartedActivity();
		assertEquals(DfuUpdateFirmware.class.getName(), dfu.getComponent().getClassName());
		// The update screen finds the file under this name; after a failed download it stays "",
		// as the next test checks.
		assertEquals("Nordic_1.3.zip", PublicData.nordicZipName);
		assertArrayEquals(new byte[]{1, 2, 3, 4}, read(new File(screen.getFilesDir(), "Nordic_1.3.zip")));
	}

	@Test
	public void l38iCheckSaysNewestOnEqualVersionAndFailsOnServerErrorOrBadJson() {
		bind("ifone", "1.3");
		server.setFirmware("L88", "1.3", "Nordic_1.3.zip");
		SetUpDeviceL38iActivity screen = Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get();
		new UploadUtil(screen).goToUpdateAgainCheck();
		assertTrue(Host.idleUntil(() -> toast() != null));
		assertEquals("The band has the newest version", toast());

		ShadowToast.reset();
		// With the L88 entry removed and the bound type set to "LITE", the check ends in the
		// failure toast and not in an offer.
		server.setFirmware("L88", null, null);
		server.setFirmware("ifone", "1.3", "x");
		setting.edit().putString("CURRENT_BIND_DEVICE_ITEM", "LITE").commit();
		new UploadUtil(screen).goToUpdateAgainCheck();
		assertTrue(Host.idleUntil(() -> toast() != null));
		assertEquals("Setting failed", toast());

		ShadowToast.reset();
		// A server that answers with an error gives the same failure toast as the case above.
		server.broken = true;
		new UploadUtil(screen).goToUpdateAgainCheck();
		assertTrue(Host.idleUntil(() -> toast() != null));
		assertEquals("Setting failed", toast());
	}

	@Test
	public void refusedDownloadOpensNothingAndNoBandBoundOffersNothing() {
		bind("ifone", "1.2");
		// No file of this name is written to the folder, so the download fails: the screen stays
		// open, no file name is kept and a network-error toast is shown.
		server.setFirmware("L88", "1.3", "Missing.zip");
		SetUpDeviceL38iActivity screen = Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get();
		new UploadUtil(screen).goToUpdateAgainCheck();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(() -> false);
		assertFalse(screen.isFinishing());
		assertEquals("", PublicData.nordicZipName);
		assertEquals("Network error", toast());

		ShadowAlertDialog.reset();
		// With an empty bound id, neither goToUpdate nor startUpdate offers anything.
		setting.edit().putString("CURRENT_BIND_ID_ITEM", "").commit();
		new UploadUtil(screen).goToUpdate();
		new UploadUtil(screen).startUpdate();
		Host.idleUntil(() -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadHelpersReportCompareAndSaveOnce() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		server.broken = true;
		DownloadUtil.isHaveNewFirmWare(Host.app(), handler);
		// The broken server yields two messages, which the list records as 1 and 4.
		assertTrue(Host.idleUntil(() -> got.size() == 2));
		server.broken = false;
		DownloadUtil.isHaveNewFirmWare(Host.app(), handler);
		// Runs the loop to its limit; the working server adds only the one message 1, giving [1,
		// 4, 1].
		assertFalse(Host.idleUntil(() -> got.size() > 3));
		assertEquals("[1, 4, 1]", got.toString());

		// With the band at 1.2 and no server version stored, no update is needed; an equal 1.2
		// needs none; 1.3 needs one; a current major of 2 against the server's 1.3 needs none, so
		// the major number decides before the minor.
		setting.edit().putInt("CURRENT_VER_MAJOR_ITEM", 1).putInt("CURRENT_VER_MINOR_ITEM", 2).commit();
		assertFalse(DownloadUtil.mIsNeedUpdate(Host.app()));
		setting.edit().putInt("SERVER_FW_MAJOR_VER", 1).putInt("SERVER_FW_MINOR_VER", 2).commit();
		assertFalse(DownloadUtil.mIsNeedUpdate(Host.app()));
		setting.edit().putInt("SERVER_FW_MINOR_VER", 3).commit();
		assertTrue(DownloadUtil.mIsNeedUpdate(Host.app()));
		setting.edit().putInt("CURRENT_VER_MAJOR_ITEM", 2).commit();
		assertFalse(DownloadUtil.mIsNeedUpdate(Host.app()));

		File out = files.newFolder("out");
		String url = "http://localhost:" + AppServer.PORT + "/firmware/Nordic_1.3.zip";
		DownloadUtil.downloadFileAndSave(url, out.getPath(), "fw.zip");
		// The second download after this change still leaves 1, 2, 3, 4 in fw.zip, so an existing
		// file is not saved again.
		Files.write(new File(files.getRoot(), "Nordic_1.3.zip").toPath(), new byte[]{9});
		DownloadUtil.downloadFileAndSave(url, out.getPath(), "fw.zip");
		assertArrayEquals(new byte[]{1, 2, 3, 4}, read(new File(out, "fw.zip")));
		// A name the server lacks and a response cut off partway both leave no file behind.
		DownloadUtil.downloadFileAndSave(url + ".none", out.getPath(), "none.zip");
		assertFalse(new File(out, "none.zip").exists());
		server.cut = true;
		DownloadUtil.downloadFileAndSave(url, out.getPath(), "cut.zip");
		assertFalse(new File(out, "cut.zip").exists());
	}

	@Test
	public void serverAddressesComeFromServerProperties() {
		assertEquals("http://localhost:18080/common/api/upload_fw_version", UrlUtil.getUploadFwVerStr(Host.app()));
		assertEquals("http://localhost:18080/common/api/get_firmware_info", UrlUtil.getCheckFirewareStr(Host.app()));
		assertEquals("http://localhost:18080/selnorex/api/sport-info/target/", UrlUtil.getDownloadFwVerStr(Host.app()));
		// The last address is a format string whose %1$s reuses the first argument.
		assertEquals("http://localhost:18080/common/api/check_version?deviceName=%s&deviceType=%1$s&version=%s",
				UrlUtil.getDownLoadServerUrl(Host.app()));
	}

	/**
	 * Returns null on any failure, so a missing file fails assertArrayEquals instead of throwing.
	 */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
	}
}
