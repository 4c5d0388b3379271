/*
 * Lets a user write a topic for a board and publish it, whether it is a new topic, an edit of an
 * existing topic or a saved local draft reopened for more work. On create it requests STS
 * credentials and builds an OSS client from them, and it listens for PublishBoardEvent to enable
 * or grey out the commit button. A commit checks the create_topic permission. It then uploads each
 * fragment image to OSS on a background thread while a main-looper Runnable sums upload progress,
 * and after that publish sends either an update or a new-topic request with the title, the body
 * and the first attachment. Closing with a title or content offers to save a local draft in
 * TopicDatabase, and for reopened drafts it posts DraftUpdateEvent.
 */
package com.calmevel.haidongnbaspace.model.boards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.model.my.DraftUpdateEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.PublishTopicRequest;
import com.calmevel.haidongnbaspace.network.request.STSRequest;
import com.calmevel.haidongnbaspace.network.request.UpdateTopicRequest;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.network.response.UserRolesResponse;
import com.calmevel.haidongnbaspace.persistence.TopicDatabase;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.Logger;
import com.calmevel.haidongnbaspace.utils.PermissionUtils;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishBoardContentActivity extends BaseActivity {


    /**
     * Content fragment that supplies the title, body, image paths, attachments and draft content;
     * it is created and added in onCreate.
     */
    private PublishBoardContentFragment fragment;
    private ImageView commit;
    private CameraAlbumHelper albumHelper;
    /**
     * Draft from the "intent_draft" extra; when isDraft is set, its topicId and draftId decide
     * whether publishing updates a topic and which stored draft is replaced.
     */
    private TopicDraft oldDraft;
    /**
     * Used for the permission check, the new-topic request and the request task id; onCreate fills
     * it from the edited topic, the draft or the plain extras, in that order.
     */
    private String boardId;
    private String boardName;
    /**
     * Read from "intent_draft_status"; true selects the paths that update or delete oldDraft
     * instead of adding a new draft.
     */
    private boolean isDraft;

    private ProgressBar progressBar;
    /**
     * Changed only by the PublishBoardEvent subscription and starts false, so commit does nothing
     * until an event marks the content ready.
     */
    private boolean readyToCommit;
    /**
     * Built in requestSTS and stays null until the STS request succeeds.
     */
    private OSS client;
    /**
     * Keyed by OSS object key and written by the progress callbacks on the upload thread while
     * progressChecker reads it on the main looper, which is why it is a concurrent map.
     */
    private Map<String, Progress> uploadProgress;
    /**
     * STS result that gives the bucket, the directory and the credentials; it is also passed to
     * the fragment and SDCardUtil so that local image paths become uploaded URLs.
     */
    private STSResponse response;
    /**
     * Topic from the "intent_topic_edit" extra; non-null means this screen edits that topic and
     * publish sends an update.
     */
    private TopicDetailResponse detailResponse;
    /**
     * Set by the background upload loop on a non-200 result or an exception and cleared at each
     * commit; progressChecker reads it.
     */
    private boolean uploadInterrupt;
    /** Set from a commit until its topic is published or it fails, so a second tap does nothing. */
    private boolean publishing;
    private ImageButton insertVideo;
    /**
     * Set in publish only when the fragment reports an attachment; otherwise the earlier value, or
     * null, is sent with the request.
     */
    private String attachment_url;
    private String attachment_type;
    /**
     * Draft built by the close button and handed to showDialog.
     */
    private TopicDraft newDraft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadProgress = new ConcurrentHashMap<String, Progress>();

        this.oldDraft = (TopicDraft) getIntent().getSerializableExtra("intent_draft");
        this.isDraft = getIntent().getBooleanExtra("intent_draft_status", false);
        this.detailResponse = (TopicDetailResponse) getIntent().getSerializableExtra("intent_topic_edit");
        // Board source by priority: editing a topic takes its board, a reopened draft takes the
        // draft's board, and a fresh post takes the board id and toolbar title extras.
        if (detailResponse != null) {
            boardId = detailResponse.board.id;
            boardName = detailResponse.board.name;
        } else if (oldDraft != null) {
            boardId = oldDraft.boardId;
            boardName = oldDraft.boardName;
        } else {
            boardId = getIntent().getStringExtra("intent_board_id");
            boardName = getIntent().getStringExtra("intent_toolbar_titile");
        }
        setContentView(R.layout.activity_board_post);
        insertVideo = (ImageButton) findViewById(R.id.activity_publish_topic_select_video);
        insertVideo.setOnClickListener(insertVideoClick);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        findViewById(R.id.toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveDraft returns null when both the title and the first content block are
                // empty; then the screen just closes, and otherwise the keyboard is hidden before
                // the save prompt appears.
                newDraft = saveDraft();
                if(newDraft!=null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    showDialog(newDraft);
                }else{
                    finish();
                }
            }
        });

        ((ImageView) findViewById(R.id.toolbar_close_icon)).setColorFilter(getResources().getColor(R.color.light));

        findViewById(R.id.toolbar_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readyToCommit) {
                    UserRolesResponse userRoles = PreferencesStore.getInstance().getUserRoles();
                    // Checks this board against the create_topic roles kept in preferences; only a
                    // permitted user reaches the upload and publish path.
                    boolean permission = PermissionUtils.checkPermission(boardId, userRoles.create_topic);
                    if (permission) {
                        publishPosts();
                    } else {
                        ToastUtil.show(R.string.no_premission_to_reply);
                    }

                } else {
                    // When not ready, only a title shorter than 4 characters gets a toast; other
                    // not-ready states give no feedback.
                    if (fragment.getTitle().length() < 4) {
                        ToastUtil.show(R.string.input_text_less);
                    }
                }
            }

        });
        findViewById(R.id.activity_publish_topic_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked or captured image comes back through onActivityResult, which
                // compresses it and adds it to the fragment.
                albumHelper.getCameraAlbumImage(800, null);
            }
        });
        albumHelper = new CameraAlbumHelper(this);

        commit = (ImageView) findViewById(R.id.toolbar_commit_icon);
        commit.setColorFilter(getResources().getColor(R.color.gray));

        MyTextView boardTitle = (MyTextView) findViewById(R.id.toolbar_board_title);
        boardTitle.setText(boardName);

        // The fragment is added under its class name as tag; commitAllowingStateLoss lets the add
        // go through even if state was already saved.
        fragment = (PublishBoardContentFragment) Fragment.instantiate(MainApplication.getApp(), PublishBoardContentFragment.class.getName());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, PublishBoardContentFragment.class.getName()).show(fragment).commitAllowingStateLoss();

        // The subscription is paired with the unregister in onDestroy; STS is requested at once so
        // the OSS client can exist before the user commits.
        EventBus.getDefault().register(subscription);
        this.readyToCommit = false;
        requestSTS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(subscription);
    }

    /**
     * Last reported sent and total byte counts for one uploaded object.
     */
    class Progress {
        long currentSize;
        long totalSize;

    }

    /**
     * Bound to the main looper so progressChecker can update progressBar and call publish on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Polls every 10 ms on the main looper while images upload. It acts only once every image has
     * reported progress at least once, that is, once the map holds one entry per image. It
     * publishes when the summed sent bytes equal the summed total bytes. A failed upload (non-200
     * or an exception) sets uploadInterrupt, which stops the polling and tells the user.
     */
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if (!uploadInterrupt) {
                if (uploadProgress.size() == fragment.getImages().size()) {
                    long currentSize = 0L;
                    long totalSize = 0L;
                    for (Progress progress : uploadProgress.values()) {
                        currentSize += progress.currentSize;
                        totalSize += progress.totalSize;
                    }
                    // The sums match only when each started upload has reported its full size; for
                    // example, 600 of 600 and 400 of 400 give 1000 == 1000.
                    if (currentSize == totalSize) {
                        publish();
                        Logger.v("123", "finish upload");
                        progressBar.setProgress(100);
                        return;
                    } else {
                        Logger.v("123", "progress p = " + currentSize + " & c = " + totalSize);
                        // Percentage of summed bytes: 150 sent of 600 total gives 150 * 100 / 600
                        // = 25.
                        int progress = (int) (currentSize * 100 / totalSize);
                        progressBar.setProgress(progress);
                    }
                }
                // Keeps polling until all uploads finish or one fails.
                handler.postDelayed(progressChecker, 10);
            } else {
                publishing = false;
                ToastUtil.show(R.string.error_internal);
            }
        }
    };

    /**
     * Starts a commit: it resets the failure flag and the progress map, then runs the uploads or
     * the direct publish on the logic helper's background thread.
     */
    private void publishPosts() {
        // Returns silently until requestSTS has succeeded, because both the OSS client and the
        // bucket names come from that response, and while an earlier commit is still publishing.
        if (this.response == null || publishing) {
            return;
        }
        publishing = true;
        uploadInterrupt = false;
        uploadProgress.clear();
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                List<String> images = fragment.getImages();
                if (images.size() == 0) {
                    publish();
                } else {
                    // Only uploads need the checker, which publishes once they are done.
                    handler.postDelayed(progressChecker, 10);
                    for (String img : images) {
                        // Object key is the STS directory plus "/images/" plus the local file
                        // name; for example, dir "u1" and "/cache/abc.jpg" give
                        // "u1/images/abc.jpg".
                        PutObjectRequest put = new PutObjectRequest(response.oss_bucket_name, response.oss_dir_name + "/images/" + new File(img).getName(), img);
                        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                                // The first callback for a key creates its entry, so the map's
                                // size counts uploads that have reported at least once, which is
                                // what progressChecker compares with the image count.
                                Progress progress = uploadProgress.get(putObjectRequest.getObjectKey());
                                if (progress == null) {
                                    progress = new Progress();
                                    uploadProgress.put(putObjectRequest.getObjectKey(), progress);
                                }
                                progress.currentSize = currentSize;
                                progress.totalSize = totalSize;

                            }
                        });


                        try {
                            // putObject blocks until this image is sent, so images upload one
                            // after another; after a failure the loop still goes on to the next
                            // image.
                            PutObjectResult result = client.putObject(put);
                            if (result.getStatusCode() != HttpURLConnection.HTTP_OK) {
                                uploadInterrupt = true;
                            }
                        } catch (ClientException | ServiceException e) {
                            e.printStackTrace();
                            uploadInterrupt = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds and sends the topic request; it is called by progressChecker on the main looper after
     * uploads, or directly on the background thread when there are no images.
     */
    private void publish() {
        String title = fragment.getTitle();
        // The fragment builds the body with the STS response.
        String content = fragment.getContent(response);
        BaseRequest request;
        // An edited topic updates by its own id, a reopened draft of a topic updates by the draft's
        // topicId, and anything else is published as a new topic in boardId.
        if (detailResponse != null) {
            request = new UpdateTopicRequest(detailResponse.id);
        } else {
            if (isDraft && oldDraft.topicId != null) {
                request = new UpdateTopicRequest(oldDraft.topicId);
            } else {
                request = new PublishTopicRequest(boardId);
            }
        }
        request.addParams("title", title);
        request.addParams("body", content);


        String attachment = fragment.findFirstAttachment();
        if (attachment != null) {
            // The attachment string is "type:url", split at the first ':'. For example,
            // "image:a.jpg" gives type "image" and url "a.jpg".
            attachment_type = attachment.substring(0, attachment.indexOf(':'));
            String url = attachment.substring(attachment.indexOf(':') + 1);
            // A path that does not start with "http" is treated as a local image and turned into
            // its uploaded URL with the STS response.
            if (!url.startsWith("http")) {
                url = SDCardUtil.buildUploadImageUrl(response, url);
            }
            attachment_url = url;
        }

        request.addParams("attachment_url", attachment_url);
        request.addParams("attachment_type", attachment_type);

        // Task id is "boards" plus the board id, and the response is parsed as
        // TopicDetailResponse.
        new RequestLogic.Builder().setTaskId("boards" + boardId).setRequest(request)
                .setListener(new KoalaTaskListener<TopicDetailResponse>() {
                    @Override
                    protected void onResponse(TopicDetailResponse result) {
                        // respCode 0 means success, and the screen then finishes; any other code
                        // clears publishing so the user can commit again, and shows the server
                        // error.
                        if (result.respCode == 0) {
                            if (detailResponse != null) {
                                EventBus.getDefault().post(new TopicUpdateEvent(result));
                                ToastUtil.show(R.string.update_success);
                            } else {
                                if (isDraft) {
                                    // A published draft is deleted locally and draft lists are
                                    // told to refresh; topic lists too when it was a new topic.
                                    TopicDatabase.removeDraft(oldDraft.draftId);
                                    EventBus.getDefault().post(new DraftUpdateEvent());
                                    // A draft without a topicId was never published, so topic
                                    // lists are told about a new topic as well.
                                    if (oldDraft.topicId == null) {
                                        EventBus.getDefault().post(new PublishTopicSuccessEvent(result));
                                    }
                                    ToastUtil.show(R.string.publish_success);
                                } else {
                                    EventBus.getDefault().post(new PublishTopicSuccessEvent(result));
                                    ToastUtil.show(R.string.publish_success);
                                }
                            }
                            Logger.i("123", "publish ok");

                            finish();
                        } else {
                            publishing = false;
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }


    /**
     * Fetches temporary OSS credentials; on failure nothing is stored, so publishPosts keeps
     * returning early.
     */
    private void requestSTS() {
        STSRequest request = new STSRequest();
        new RequestLogic.Builder().setTaskId("aliyun_sts_token").setRequest(request)
                .setListener(new KoalaTaskListener<STSResponse>() {
                    @Override
                    protected void onResponse(STSResponse result) {
                        if (result.respCode == 0) {
                            response = result;
                            String endpoint = "http://oss-" + response.oss_area + ".aliyuncs.com";
                            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(response.access_key_id, response.access_key_secret, response.security_token);
                            client = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
                        }

                    }
                }).build().execute();
    }

    /**
     * Opens the video URL dialog.
     */
    View.OnClickListener insertVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            insertVideoDialog();
        }
    };

    /**
     * Each event sets readyToCommit and tints the commit icon to match: focus colour when ready,
     * gray otherwise.
     */
    private Subscription<PublishBoardEvent> subscription = new Subscription<PublishBoardEvent>() {
        @Override
        public void handleMessage(PublishBoardEvent event) {
            if (event.ready) {
                commit.setColorFilter(getResources().getColor(R.color.focus));
                readyToCommit = true;
            } else {
                commit.setColorFilter(getResources().getColor(R.color.gray));
                readyToCommit = false;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and the album results both compress into the upload cache
        // off the main thread before adding the image to the fragment.
        if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA && resultCode == RESULT_OK) {
            // 请求拍照，压缩后保存缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The temp file from the camera is copied compressed into a new cache file,
                    // and that copy's path goes to the fragment.
                    File cameraImage = new File(SDCardUtil.getUploadTopicImageCache(), SDCardUtil.getFileName());
                    SDCardUtil.copyImageFile(albumHelper.getTempFile(), cameraImage, 800, 800, 307200);
                    fragment.addImage(cameraImage.getPath());

                }
            }).start();
        } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA && data != null) {
            // 请求相册，压缩后保存缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The album Uri is resolved to a file path through ImageUtil before copying.
                    Uri originalUri = data.getData();
                    File destinationFile = new File(SDCardUtil.getUploadTopicImageCache(), SDCardUtil.getFileName());
                    SDCardUtil.copyImageFile(new File(ImageUtil.getImageAbsolutePath(originalUri)), destinationFile, 800, 800, 307200);
                    fragment.addImage(destinationFile.getPath());
                }
            }).start();
        }
    }

    /**
     * Collects the fragment's draft and tags it with the board; it carries over the topicId from
     * the reopened draft or the edited topic, so publishing that draft later updates the topic and
     * does not create a new one.
     */
    private TopicDraft saveDraft() {
        TopicDraft draft = fragment.saveDraftContent();
        draft.boardId = boardId;
        draft.boardName = boardName;
        if (isDraft) {
            draft.topicId = oldDraft.topicId;
        } else {
            if (detailResponse != null) {
                draft.topicId = detailResponse.id;
            }
        }
        boolean isTitleEmpty = StringUtils.isEmpty(draft.title);
        //判断内容是否为空
        boolean isContentEmpty = false;
        // Only the first content block is checked; with an empty contents list isContentEmpty
        // stays false, so an empty title with no blocks still returns a draft.
        if (!draft.contents.isEmpty()) {
            isContentEmpty = StringUtils.isEmpty(draft.contents.get(0).content);
        }
        //标题和内容都是空时不保存草稿
        if (isTitleEmpty && isContentEmpty) {
            draft = null;
        }
        return draft;
    }

    /**
     * Asks whether to keep the draft: the positive button stores it and finishes, and the negative
     * button finishes without storing.
     */
    private void showDialog(final TopicDraft draft) {
        new AlertDialog.Builder(this).setTitle(R.string.draft_not_save).setMessage(R.string.ask_save_draft).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!isDraft) { //正常发页面
                    // A stored draft with the same topicId is replaced, so editing one topic twice
                    // keeps a single draft; a null topicId never matches and always adds a new
                    // draft.
                    List<TopicDraft> topicDrafts = TopicDatabase.getAllDraft();
                    for (TopicDraft topicDraft : topicDrafts) {
                        if (draft.topicId != null && draft.topicId.equals(topicDraft.topicId) ) {
                            TopicDatabase.removeDraft(topicDraft.draftId);
                            TopicDatabase.addDraft(draft);
                            ToastUtil.show(R.string.save_draft);
                            finish();
                            return;
                        }
                    }
                    TopicDatabase.addDraft(draft); //第一次保存草稿
                    ToastUtil.show(R.string.save_draft);
                    dialogInterface.dismiss();
                    finish();
                } else { //草稿编辑页面
                    // Reusing the old draftId makes updateDraft overwrite the record the user
                    // opened.
                    draft.draftId = oldDraft.draftId;
                    TopicDatabase.updateDraft(draft);
                    EventBus.getDefault().post(new DraftUpdateEvent());
                    ToastUtil.show(R.string.save_draft);
                    dialogInterface.dismiss();
                    finish();
                }
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Inflates the video URL dialog; any text, empty included, is passed to the fragment when the
     * positive button is tapped.
     */
    private void insertVideoDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_insert_video,
                (ViewGroup) findViewById(R.id.layout_insert_video));
        final EditText et_video_url = (EditText) layout.findViewById(R.id.et_video_url);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton(R.string.sure, null)
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();

        // getButton returns the positive button only after show(), so its listener is attached
        // here rather than through the builder.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = et_video_url.getText().toString();
                fragment.addVideoEditText(url);
                alertDialog.dismiss();
            }
        });
    }

}
