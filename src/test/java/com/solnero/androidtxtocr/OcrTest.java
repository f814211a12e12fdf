/*
 * Robolectric tests that run OCR end to end against the shared backend: the camera screen with a
 * written JPEG as its photo, the picture picker fed by a registered media provider, the once-a-day
 * free trial on each path, and the error toasts. Photos and pictures are real JPEGs with a known
 * line of text, and results are read back from the result screen's list adapter as texts joined by
 * semicolons.
 */
package com.solnero.androidtxtocr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.ui.activity.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OCR of a photo or of picked pictures, the daily trial, and the failures the code reports. */
public class OcrTest extends AppTestBase {

    /**
     * Each string is drawn into a JPEG and must come back unchanged as the recognised text.
     */
    private static final String HELLO = "Hello OCR 2026";
    private static final String MORNING = "Good Morning 42";

    @Before
    public void setUp() {
        // FileProvider caches the roots of the previous test's application.
        ReflectionHelpers.<Map>getStaticField(FileProvider.class, "sCache").clear();
        // Mounted storage and the write permission let the camera flow use the external cache,
        // where takePhoto puts the photo file.
        ShadowEnvironment.setExternalStorageState("mounted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private static void writeJpeg(File file, String text) throws Exception {
        // 600 by 150 pixels with a 64 point font and the baseline at y 100.
        BufferedImage image = new BufferedImage(600, 150, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setFont(graphics.getFont().deriveFont(64f));
        graphics.drawString(text, 20, 100);
        ImageIO.write(image, "jpg", file);
    }

    /** Plays the camera: a photo of the text, garbage bytes (null) or nothing (""). */
    private static void takePhoto(Activity camera, String text) throws Exception {
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // The capture intent's output extra names the file; only its last path segment is used,
        // resolved in the activity's external cache directory.
        Uri output = capture.getParcelableExtra("output");
        File file = new File(camera.getExternalCacheDir(), output.getLastPathSegment());
        if (text == null) {
            Files.write(file.toPath(), new byte[9]);
        } else if (!text.isEmpty()) {
            writeJpeg(file, text);
        }
        // RESULT_OK is sent even when no file was written, which is how the empty-text case plays
        // a camera that saved nothing.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The device's pictures as MediaStore lists them. */
    private static void devicePictures(String... texts) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (String text : texts) {
            writeJpeg(new File(dir, text), text);
        }
        // Registered under the media authority, it answers every query with one _data row per
        // picture in the order given, ignoring projection, selection and sort order; _data is the
        // column that MediaStore.Images.Media.DATA names.
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                for (String text : texts) {
                    cursor.addRow(new Object[]{dir + "/" + text});
                }
                return cursor;
            }
        });
    }

    private static ViewGroup pictureGrid(Activity picker) throws Exception {
        ViewGroup grid = picker.findViewById(R.id.rv_image_select);
        // The grid fills asynchronously, so it is polled until the first child appears.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Kept so a test can recreate the result activity it opened.
     */
    private ActivityController<ScanerResultActivity> result;

    private String resultTexts(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent shown = shadowOf(from).getNextStartedActivity();
        assertEquals(ScanerResultActivity.class.getName(), shown.getComponent().getClassName());
        result = Robolectric.buildActivity(ScanerResultActivity.class, shown).setup();
        ListAdapter items = ((ListView) result.get().findViewById(R.id.lv_result)).getAdapter();
        String texts = "";
        for (int i = 0; i < items.getCount(); i++) {
            // Two results read as HELLO;MORNING; since each adapter item is a map whose text value
            // is followed by a semicolon.
            texts += ((Map) items.getItem(i)).get("text") + ";";
        }
        return texts;
    }

    /** The tip dialog's left button: 免费试用 on view 3, 取消 on view 2. */
    private static TextView tipCancelButton() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_cancel);
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static Activity open(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void photoIsRecognisedAndKeptInHistory() throws Exception {
        // With auth set, the confirm button goes straight to recognition with no trial dialog in
        // between.
        PROFILE.putAuth(true);
        Activity main = open(MainActivityNew.class);
        click(main, R.id.btn_camera_ocr);
        Activity camera = next(main, ScanCamreaActivity.class);
        takePhoto(camera, HELLO);
        click(camera, R.id.btn_sure_camrea);
        assertEquals(HELLO + ";", resultTexts(camera));
        waitFor(camera::isFinishing);
        // After the result shows, the camera screen finishes and main has switched to history with
        // the new entry first.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem());
        ListAdapter history = ((ListView) main.findViewById(R.id.lv_history)).getAdapter();
        assertEquals(HELLO, ((Map) history.getItem(0)).get("text"));
        // turning the device recreates the result screen
        result.recreate();
        // Idling after recreation must not add a second history row, so the count stays 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) main.findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    @Test
    public void pickedPicturesAreRecognised() throws Exception {
        devicePictures(HELLO, MORNING);
        PROFILE.putAuth(true);
        Activity main = open(MainActivityNew.class);
        click(main, R.id.btn_image_ocr);
        Activity picker = next(main, SelectimageActivity.class);
        ViewGroup grid = pictureGrid(picker);
        // Taps in grid order select both pictures, and the results come back in that order.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        click(picker, R.id.btn_sure_select);
        assertEquals(HELLO + ";" + MORNING + ";", resultTexts(next(picker, DisposeimageActivity.class)));
    }

    @Test
    public void oneCameraTrialADay() throws Exception {
        Activity camera = open(ScanCamreaActivity.class);
        // A cancelled capture leaves no photo, so the trial offer's left button leads only to the
        // no-photo toast and the camera trial stays unused.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(camera, R.id.btn_sure_camrea);
        tipCancelButton().performClick();
        waitForToast("请先拍照");
        assertFalse(PROFILE.isTCamreaTrial());
        click(camera, R.id.txt_remake_camrea);
        takePhoto(camera, HELLO);
        click(camera, R.id.btn_sure_camrea);
        // With a photo the left button is the trial button, and using it sets the camera trial
        // flag.
        assertEquals("免费试用", tipCancelButton().getText());
        tipCancelButton().performClick();
        assertTrue(PROFILE.isTCamreaTrial());
        resultTexts(camera);
        // A second confirm the same day shows the left button as cancel, as the trial is used up.
        click(camera, R.id.btn_sure_camrea);
        assertEquals("取消", tipCancelButton().getText());
    }

    @Test
    public void onePictureTrialADayAndAtMostFourPictures() throws Exception {
        devicePictures(HELLO, MORNING, "a", "b", "c");
        Activity picker = open(SelectimageActivity.class);
        // After the first picture is tapped, ticking the checkbox must raise a dialog with its
        // left button hidden and leave the box unticked.
        pictureGrid(picker).getChildAt(0).performClick();
        ((CheckBox) picker.findViewById(R.id.cb_select)).setChecked(true);
        assertEquals(View.GONE, tipCancelButton().getVisibility());
        assertFalse(((CheckBox) picker.findViewById(R.id.cb_select)).isChecked());
        click(picker, R.id.btn_sure_select);
        assertEquals("免费试用", tipCancelButton().getText());
        tipCancelButton().performClick();
        assertTrue(PROFILE.isTrial());
        resultTexts(next(picker, DisposeimageActivity.class));
        // A fresh picker on the same day finds the picture trial spent.
        picker = open(SelectimageActivity.class);
        pictureGrid(picker).getChildAt(0).performClick();
        click(picker, R.id.btn_sure_select);
        assertEquals("取消", tipCancelButton().getText());
    }

    @Test
    public void cameraFailures() throws Exception {
        PROFILE.putAuth(true);
        Activity camera = open(ScanCamreaActivity.class);
        // ACTION_IMAGE_CAPTURE throws SecurityException in an app that declares CAMERA without holding it
        String[] declared = camera.getPackageManager().getPackageInfo(camera.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Pins the declared permission list, with no CAMERA entry, so the capture intent can be
        // fired without holding that permission.
        assertEquals("[android.permission.INTERNET, android.permission.ACCESS_NETWORK_STATE, android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(declared));
        // An empty photo makes the capture fail and confirming then reports no photo; after a
        // retake with unreadable bytes confirming reports a processing failure, and with the
        // network removed it reports the network error.
        takePhoto(camera, "");
        waitForToast("拍照失败，请重试");
        click(camera, R.id.btn_sure_camrea);
        waitForToast("请先拍照");
        click(camera, R.id.txt_remake_camrea);
        takePhoto(camera, null);
        click(camera, R.id.btn_sure_camrea);
        waitForToast("处理失败");
        shadowOf((ConnectivityManager) camera.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(camera, R.id.btn_sure_camrea);
        waitForToast("网络错误，请检查网络！");
    }
}
