/*
 * Covers the two media viewers for private letters. The image screen saves a copy to the picture
 * directory. The video screen plays from MESSAGE_SAVE_DIR and downloads the file first when it is
 * not there. Stored credentials that have long expired make the download renew them before it
 * fetches v2.mp4 from the stub object storage.
 */
package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterImageActivity;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterVideoActivity;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.network.response.model.MetaData;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

public class MediaTest extends MessagesTest {

    /** An image shows full screen and saves; a video downloads (after renewing expired credentials) and plays. */
    @Test
    public void imageSavesAndVideoPlaysFromDownload() throws Exception {
        signIn("13800000002");
        File picture = jpeg(new File(Constants.MESSAGE_SAVE_DIR, "p2.jpg"));
        PrivateLetterImageActivity image = Robolectric.buildActivity(PrivateLetterImageActivity.class,
                new Intent().putExtra("intent_img_path", picture.getPath())).setup().get();
        // Counting files before and after the click allows for whatever is already in the
        // directory.
        int saved = SDCardUtil.getSaveImageDir().list().length;
        image.findViewById(R.id.save_img).performClick();
        assertEquals(saved + 1, SDCardUtil.getSaveImageDir().list().length);

        // A video played from its stored copy and closed before the next one opens.
        File stored = new File(Constants.MESSAGE_SAVE_DIR, "v3.mp4");
        // An empty v3.mp4 in the save directory lets the viewer play the stored copy without a
        // download. The key v3.jpg leads to it, the same way v2.jpg leads to v2.mp4 below.
        new FileOutputStream(stored).close();
        Attachment closed = new Attachment();
        closed.key = "v3.jpg";
        closed.metadata = new MetaData(48, 64);
        ActivityController<PrivateLetterVideoActivity> first = Robolectric.buildActivity(PrivateLetterVideoActivity.class,
                new Intent().putExtra("intent_video_attachment", closed)).setup();
        VideoView closedView = (VideoView) first.get().findViewById(R.id.video_view);
        // The first screen is destroyed before the second opens. Its VideoView is kept to check
        // later that it still points at v3.mp4.
        first.pause().stop().destroy();

        new FileOutputStream(ossObject("v2.mp4")).close();
        STSResponse expired = new STSResponse();
        // An expiration far in the past makes the saved credentials count as expired.
        expired.expiration = "2000-01-01T00:00:00Z";
        PreferencesStore.getInstance().saveSTSResponse(expired);
        Attachment attachment = new Attachment();
        attachment.key = "v2.jpg";
        attachment.metadata = new MetaData(48, 64);
        PrivateLetterVideoActivity video = Robolectric.buildActivity(PrivateLetterVideoActivity.class,
                new Intent().putExtra("intent_video_attachment", attachment)).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        // Waiting for the view to become visible gives the download time to finish before the file
        // and URI are checked.
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        File downloaded = new File(Constants.MESSAGE_SAVE_DIR, "v2.mp4");
        assertTrue(downloaded.exists());
        // Both views must hold file URIs of local copies rather than remote addresses.
        assertEquals("file://" + downloaded.getPath(), shadowOf(view).getVideoURIString());
        assertEquals("file://" + stored.getPath(), shadowOf(closedView).getVideoURIString());
    }
}
