/*
 * Hosts one conversation and turns user input into EventBus posts. The fragment, placed inside the
 * SwipeRefreshLayout, shows the messages. This activity posts MeSendEvent for text, photos and
 * videos, SmoothPrivateLetterEvent when the input is tapped, and ReLoadPrivateLetterEvent on
 * pull-down. It handles CloseKeyboardEvent, ReSendMessageEvent and ReLoadPrivateLetterEvent
 * between the end of onCreate and onDestroy. Photos return through CameraAlbumHelper's request
 * codes and are compressed on a worker thread before posting; videos return from TakeVideoActivity
 * as a key plus a preview image path.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.network.im.WebSocketClient;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.network.response.model.MetaData;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import java.io.File;

/**
 * One private-letter conversation: PrivateLetterFragment shows the messages, the bar below sends
 * a text, a photo or a recorded video. Pulling the list down reconnects and fetches what was
 * missed.
 */
public class PrivateLetterActivity extends BaseActivity {
    /**
     * Kept so a confirmed resend can reach its adapter.
     */
    private PrivateLetterFragment fragment;
    private EditText input;
    private CameraAlbumHelper albumHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letter);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("intent_pl_username"));
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fragment = new PrivateLetterFragment();
        // Added into the refresh layout, so the message list is the swipe target. The commit runs
        // later, so the fragment's view does not exist yet here.
        getSupportFragmentManager().beginTransaction().add(R.id.private_letter_refresh, fragment).commit();
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.private_letter_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout travels with the event, so the handler can stop its spinner.
                EventBus.getDefault().post(new ReLoadPrivateLetterEvent(refreshLayout));
            }
        });
        albumHelper = new CameraAlbumHelper(this);
        input = (EditText) findViewById(R.id.private_letter_input);
        // The keyboard comes up on a tap, so the newest message is scrolled into view.
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SmoothPrivateLetterEvent());
            }
        });
        findViewById(R.id.private_letter_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first: "  hi " is sent as "hi", and whitespace-only input sends nothing
                // and stays in the box.
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    EventBus.getDefault().post(new MeSendEvent(text, null));
                    input.setText("");
                }
            }
        });
        findViewById(R.id.private_letter_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked or taken photo comes back through onActivityResult under the helper's
                // request codes.
                albumHelper.getCameraAlbumImage(800, null);
            }
        });
        findViewById(R.id.private_letter_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answered in onActivityResult under TAKE_VIDEO_WITH_DATA.
                startActivityForResult(new Intent(PrivateLetterActivity.this, TakeVideoActivity.class), Constants.TAKE_VIDEO_WITH_DATA);
            }
        });
        // Registered last, after input exists, since the keyboard handler reads it.
        EventBus.getDefault().register(closeKeyboardSubscription);
        EventBus.getDefault().register(reSendSubscription);
        EventBus.getDefault().register(reLoadSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(closeKeyboardSubscription);
        EventBus.getDefault().unregister(reSendSubscription);
        EventBus.getDefault().unregister(reLoadSubscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or video screen ends here with nothing sent.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA) {
            // The camera result needs no data Intent; the photo is read from the helper's temp
            // file.
            sendImage(albumHelper.getTempFile());
        } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA && data != null) {
            // The gallery answers with a Uri, which is resolved to a file path before compressing.
            sendImage(new File(ImageUtil.getImageAbsolutePath(data.getData())));
        } else if (requestCode == Constants.TAKE_VIDEO_WITH_DATA && data != null) {
            Attachment attachment = new Attachment();
            attachment.type = "video";
            attachment.key = data.getStringExtra(Constants.TAKE_VIDEO_KEY);
            attachment.path = data.getStringExtra(Constants.TAKE_VIDEO_IMAGE);
            // The video's size is its preview's.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads the preview's size without loading its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(attachment.path, options);
            // The arguments go height first, then width.
            attachment.metadata = new MetaData(options.outHeight, options.outWidth);
            EventBus.getDefault().post(new MeSendEvent(null, attachment));
        }
    }

    /**
     * Compresses the photo into the message folder, under the key it is sent with, off the main
     * thread.
     */
    private void sendImage(final File source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread and read on the UI thread only after runOnUiThread,
                // once filling is done.
                final Attachment attachment = new Attachment();
                attachment.type = "image";
                // The same generated name serves as the stored file name and as the key sent with
                // the message.
                attachment.key = SDCardUtil.getFileName() + ".jpg";
                File file = new File(SDCardUtil.createDirs(Constants.MESSAGE_SAVE_DIR), attachment.key);
                attachment.path = file.getPath();
                // The metadata returned here decides below whether the photo is sent at all.
                attachment.metadata = SDCardUtil.copyImageFile(source, file, 800, 800, 307200);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null metadata or a null width both count as a failed copy: a toast is
                        // shown and nothing is posted.
                        if (attachment.metadata == null || attachment.metadata.width == null) {
                            ToastUtil.show(R.string.dialog_upload_img_album_error);
                        } else {
                            EventBus.getDefault().post(new MeSendEvent(null, attachment));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hides the soft keyboard that belongs to the input's window.
     */
    private Subscription<CloseKeyboardEvent> closeKeyboardSubscription = new Subscription<CloseKeyboardEvent>() {
        @Override
        public void handleMessage(CloseKeyboardEvent event) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    };

    private Subscription<ReSendMessageEvent> reSendSubscription = new Subscription<ReSendMessageEvent>() {
        @Override
        public void handleMessage(final ReSendMessageEvent event) {
            // Nothing is resent unless the user confirms. The message in the event goes straight
            // to the fragment's adapter.
            new AlertDialog.Builder(PrivateLetterActivity.this)
                    .setMessage(R.string.resend_message)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.adapter.send(event.message);
                        }
                    })
                    .setNegativeButton(R.string.back, null).show();
        }
    };

    /**
     * Pushes may have been missed while the connection was down: connecting again fetches the
     * messages newer than the stored ones, which reach this chat as they come.
     */
    private Subscription<ReLoadPrivateLetterEvent> reLoadSubscription = new Subscription<ReLoadPrivateLetterEvent>() {
        @Override
        public void handleMessage(ReLoadPrivateLetterEvent event) {
            // The spinner is stopped right after connect is called, without waiting for the
            // connection or the fetched messages.
            WebSocketClient.getInstance().connect();
            event.layout.setRefreshing(false);
        }
    };
}
