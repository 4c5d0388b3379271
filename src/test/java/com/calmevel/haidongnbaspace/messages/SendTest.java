package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterActivity;
import com.calmevel.haidongnbaspace.model.message.TakeVideoActivity;
import com.calmevel.haidongnbaspace.network.im.FayeExtension;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import org.junit.Test;
import org.mariotaku.okfaye.Faye;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ws.WebSocketCall;
import stubserver.Store;

public class SendTest extends MessagesTest {

    /** A text, a photo and a recorded video reach the other user through the server; a failed send is resent. */
    @Test
    public void sendTextPhotoVideoAndResend() throws Exception {
        // Sends a text, a photo and a recorded video as user 2 in a chat with user 3, and counts
        // what user 3's own Faye connection receives to know each send reached the server. Each
        // step also checks what the server stored: the text, an uploaded image object, and a video
        // with its preview's width. A send made while the session token is missing from the store
        // fails; once the token is back, tapping the row's status resends it. The second test runs
        // the recorder screen alone and checks the path, preview and key it hands back.
        signIn("13800000002");
        String channel = conversation(user(2), user(3));
        // Listening starts before the chat opens, so no push is missed and the counts below start
        // at zero.
        List<String> pushes = listen(user(3));
        PrivateLetterActivity activity = open(channel, null);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.fragment_private_letter_rv);

        ((EditText) activity.findViewById(R.id.private_letter_input)).setText("今晚见");
        activity.findViewById(R.id.private_letter_send).performClick();
        waitFor(() -> pushes.size() == 1);
        assertTrue(pushes.get(0).contains("\"text\":\"今晚见\""));
        assertEquals("今晚见", server.store.messages.get(0).text);

        // Marks external storage as mounted before the photo path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.private_letter_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Answers the picker with a file URI of a real 64 by 48 JPEG so the app has an image it
        // can upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(activity.getCacheDir(), "photo.jpg")))));
        waitFor(() -> pushes.size() == 2);
        Store.Message photo = server.store.messages.get(1);
        assertEquals("image", photo.mediaType);
        assertTrue(ossObject(photo.attachmentKey).exists());

        activity.findViewById(R.id.private_letter_video).performClick();
        Intent take = shadowOf(activity).getNextStartedActivity();
        // An empty file is enough to stand for the video; only its upload under its name is
        // checked.
        File video = new File(Constants.MESSAGE_SAVE_DIR, "clip.mp4");
        new FileOutputStream(video).close();
        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra(Constants.TAKE_VIDEO_PATH, video.getPath())
                .putExtra(Constants.TAKE_VIDEO_IMAGE, jpeg(new File(Constants.MESSAGE_SAVE_DIR, "clip.jpg")).getPath())
                .putExtra(Constants.TAKE_VIDEO_KEY, "clip.jpg"));
        waitFor(() -> pushes.size() == 3);
        // The width comes from the 64 pixel wide preview JPEG handed back with the video.
        assertEquals("64", server.store.messages.get(2).width);
        assertTrue(ossObject("clip.mp4").exists());

        // Without a valid session the send fails; once the session works again a tap resends it.
        String token = PreferencesStore.getInstance().getSession().token;
        // Removing the token from the store makes the next request fail authentication; the
        // account id is kept so the same token can be put back below.
        String id = server.store.tokens.remove(token);
        ((EditText) activity.findViewById(R.id.private_letter_input)).setText("再发一次");
        activity.findViewById(R.id.private_letter_send).performClick();
        // The message that is still being sent sits at row 0, and that row's status view is where
        // the failure shows.
        TextView status = (TextView) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.private_letter_status);
        waitFor(() -> status.getText().toString().equals("发送失败，点击重发"));
        server.store.tokens.put(token, id);
        // Tapping the failure status asks to resend; after the confirm, the fourth push arrives
        // and the status is hidden.
        status.performClick();
        confirm();
        waitFor(() -> pushes.size() == 4 && status.getVisibility() == TextView.GONE);
        assertEquals("再发一次", server.store.messages.get(3).text);
    }

    /** The recorder returns the video's path, its preview and the key. */
    @Test
    public void recorderReturnsVideoPreviewAndKey() throws Exception {
        signIn("13800000002");
        TakeVideoActivity activity = Robolectric.buildActivity(TakeVideoActivity.class).setup().get();
        // The first tap starts recording and creates the file read by reflection below; the second
        // tap stops it and returns the result.
        activity.findViewById(R.id.take_video_record).performClick();
        File video = (File) get(activity, "videoFile");
        // Gives the shadow media retriever a frame at time zero for this path, from which the
        // preview image can be made.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.take_video_record).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(video.getPath(), result.getStringExtra(Constants.TAKE_VIDEO_PATH));
        assertTrue(new File(result.getStringExtra(Constants.TAKE_VIDEO_IMAGE)).exists());
        // The key is the video's file name with the .mp4 ending swapped for .jpg.
        assertEquals(video.getName().replace(".mp4", ".jpg"), result.getStringExtra(Constants.TAKE_VIDEO_KEY));
    }

    /** The other user's Faye connection: what it receives on its channel. */
    private List<String> listen(Store.Account user) throws Exception {
        // Copy-on-write, because the Faye client adds pushes from its own thread while the test
        // thread reads the size.
        List<String> pushes = new CopyOnWriteArrayList<>();
        OkHttpClient client = new OkHttpClient();
        Faye faye = Faye.create(client, WebSocketCall.create(client, new Request.Builder().url("ws://localhost:" + server.getPort() + "/faye").build()));
        FayeExtension extension = new FayeExtension();
        // A fresh token for the user goes into the extension, so the server accepts this
        // connection's subscription as that user.
        extension.accessToken = server.store.newToken(user);
        faye.setExtension(extension);
        faye.subscribe("/users/" + user.id, pushes::add);
        // The helper goes through every Faye client on the server, so it also sees this test-side
        // connection once it has subscribed.
        waitSubscribed(user);
        return pushes;
    }
}
