package com.calmevel.haidongnbaspace.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.model.my.MyFragment;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The My tab's tests: screens driven by id, and the SMS codes read from the stub server's log.
 */
public abstract class MyTabTest extends AppTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void captureLog() {
        out = System.out;
        System.setOut(new PrintStream(log, true));
    }

    @After
    public void restoreLog() {
        System.setOut(out);
    }

    /** The last SMS code the server logged for the phone, waiting for one. */
    protected String code(String phone) throws Exception {
        String line = "SMS code for " + phone;
        logged(line);
        return log.toString().replaceAll("(?s).*" + line + " \\(\\w+\\): (\\d+).*", "$1");
    }

    /** Waits for a line of the server's log. */
    protected void logged(String line) throws Exception {
        waitFor(() -> log.toString().contains(line));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The My tab in a plain host activity, as HomeActivity shows it. */
    protected static RecyclerView myTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        return (RecyclerView) host.findViewById(R.id.fragment_my_rv);
    }

    /** Hands the activity a cropped avatar, as the crop screen leaves it in the crop file. */
    protected static void cropAvatar(Activity a) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it read, i.e. an earlier test's external storage
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        try (FileOutputStream out = new FileOutputStream(new File(SDCardUtil.getPhotoCache(), "temp.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).callOnActivityResult(CameraAlbumHelper.PHOTO_CUT_DATA, Activity.RESULT_OK, null);
    }
    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent started(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
