/*
 * Edits a topic as a title plus a vertical list of blocks, where each block view carries its
 * TopicDraftContent as its tag. onCreateView seeds the blocks from a saved draft or by parsing an
 * edited topic's body lines, and blocks() reads them back in order, refreshing their text from the
 * EditTexts; getContent, getImages, findFirstAttachment, saveDraftContent and checkReady all work
 * from that list. Images and video links are inserted after the focused block, each followed by an
 * empty text block, and every text change reruns checkReady, which posts PublishBoardEvent only
 * when readiness flips.
 */
package com.calmevel.haidongnbaspace.model.boards;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.persistence.TopicDraftContent;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor of PublishBoardContentActivity: a title and a body of blocks (text, image, video
 * link), each view tagged with its TopicDraftContent. The body is sent as lines: text as typed, an
 * image as "![](url)" and a video link as "[video](url)".
 */
public class PublishBoardContentFragment extends BaseFragment {
    /**
     * Group 1 is the marker and group 2 the URL; matches() must cover the whole line, and the
     * greedy (.*) runs to the last ')'. Example: "![](a.png)" gives an image block with a.png,
     * while "see ![](a.png)" stays plain text.
     */
    private static final Pattern MARKER = Pattern.compile("(!\\[\\]|\\[video\\])\\((.*)\\)");

    private EditText title;
    private LinearLayout content;
    /**
     * The readiness last posted; it starts false, so nothing is posted until the content first
     * becomes publishable.
     */
    private boolean ready;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publish_board_content, container, false);
        title = (EditText) rootView.findViewById(R.id.publish_title);
        content = (LinearLayout) rootView.findViewById(R.id.publish_content);
        // A reopened draft keeps its blocks; an edited topic's body is read back from its lines.
        TopicDraft draft = (TopicDraft) getActivity().getIntent().getSerializableExtra("intent_draft");
        TopicDetailResponse topic = (TopicDetailResponse) getActivity().getIntent().getSerializableExtra("intent_topic_edit");
        List<TopicDraftContent> blocks = new ArrayList<>();
        if (draft != null) {
            title.setText(draft.title);
            blocks = draft.contents;
        } else if (topic != null) {
            title.setText(topic.title);
            // Consecutive lines without a marker are joined into one text block with "\n", the
            // reverse of how getContent writes them. Example: the lines "hi", "![](u)", "a", "b"
            // give text "hi", image u, then text "a\nb". Aspect is 0 here, so addBlock shows such
            // images square.
            for (String line : topic.body.split("\n")) {
                Matcher m = MARKER.matcher(line);
                TopicDraftContent last = blocks.isEmpty() ? null : blocks.get(blocks.size() - 1);
                if (m.matches()) {
                    blocks.add(block(m.group(1).equals("![]") ? "image" : "video", m.group(2), 0));
                } else if (last != null && last.type.equals("text")) {
                    last.content += "\n" + line;
                } else {
                    blocks.add(block("text", line, 0));
                }
            }
        }
        for (TopicDraftContent block : blocks) {
            addBlock(block, content.getChildCount());
        }
        // The body always ends with a text block to type in.
        if (blocks.isEmpty() || !blocks.get(blocks.size() - 1).type.equals("text")) {
            addBlock(block("text", "", 0), content.getChildCount());
        }
        title.addTextChangedListener(watcher);
        // Posts true at once if the reopened draft or edited topic already qualifies.
        checkReady();
        return rootView;
    }

    /**
     * Trimmed, so the 4-character rule in checkReady ignores leading and trailing spaces.
     */
    public String getTitle() {
        return title.getText().toString().trim();
    }

    /**
     * The body's lines, with local images named by the URL they are uploaded to.
     */
    public String getContent(STSResponse sts) {
        StringBuilder body = new StringBuilder();
        for (TopicDraftContent block : blocks()) {
            String line = block.content;
            // Blank blocks, including the empty trailing text block and an empty video field, are
            // skipped, and lines are joined with "\n" without a trailing newline.
            if (line.trim().isEmpty()) {
                continue;
            }
            if (block.type.equals("image")) {
                // An image already at an http URL is kept; a local path is replaced by the URL
                // built from the STS response, using the same startsWith("http") test as getImages
                // so the two agree on which images are uploaded.
                line = "![](" + (line.startsWith("http") ? line : SDCardUtil.buildUploadImageUrl(sts, line)) + ")";
            } else if (block.type.equals("video")) {
                line = "[video](" + line + ")";
            }
            body.append(body.length() == 0 ? "" : "\n").append(line);
        }
        return body.toString();
    }

    /**
     * Local paths of the images still to upload.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        for (TopicDraftContent block : blocks()) {
            // Each path listed here is one that getContent rewrites to an upload URL.
            if (block.type.equals("image") && !block.content.startsWith("http")) {
                images.add(block.content);
            }
        }
        return images;
    }

    /**
     * "type:url" of the first image or video link, or null.
     */
    public String findFirstAttachment() {
        for (TopicDraftContent block : blocks()) {
            // An empty video field is skipped; an image's content is its path or URL. Example
            // result: "image:/sdcard/a.jpg".
            if (!block.type.equals("text") && !block.content.isEmpty()) {
                return block.type + ":" + block.content;
            }
        }
        return null;
    }

    /**
     * Called from a worker thread; a file that does not decode as an image is left out.
     */
    public void addImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decoding bounds only gives the size without loading pixels; a non-positive size means
        // the file did not decode. Without an activity there is no UI thread to post to.
        if (options.outWidth <= 0 || options.outHeight <= 0 || getActivity() == null) {
            return;
        }
        // Width over height: a 1200x800 image gives 1.5, which addBlock uses as the view's aspect
        // ratio.
        final TopicDraftContent image = block("image", path, (float) options.outWidth / options.outHeight);
        // Views may only be changed on the UI thread, so the insertion is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insert(image);
            }
        });
    }

    public void addVideoEditText(String url) {
        // The link becomes an editable URL field; left empty it is ignored by getContent and
        // findFirstAttachment.
        insert(block("video", url, 0));
    }

    public TopicDraft saveDraftContent() {
        TopicDraft draft = new TopicDraft();
        draft.title = getTitle();
        draft.contents = blocks();
        return draft;
    }

    /**
     * Puts the block after the focused one (else at the end), with a text block after it.
     */
    private void insert(TopicDraftContent block) {
        // With nothing focused, indexOfChild returns -1 and the block is appended. Example: focus
        // in child 2 puts the new block at 3 and an empty text block at 4, which takes focus.
        int focused = content.indexOfChild(content.getFocusedChild());
        int index = focused < 0 ? content.getChildCount() : focused + 1;
        addBlock(block, index);
        addBlock(block("text", "", 0), index + 1).requestFocus();
        checkReady();
    }

    private View addBlock(TopicDraftContent block, int index) {
        View view;
        if (block.type.equals("image")) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            // Aspect 0, as for blocks parsed from a topic body, falls back to a square.
            image.setAspectRatio(block.aspect > 0 ? block.aspect : 1);
            image.setImageURI(block.content.startsWith("http") ? Uri.parse(block.content) : Uri.fromFile(new File(block.content)));
            view = image;
        } else {
            EditText text = new EditText(getContext());
            text.setText(block.content);
            if (block.type.equals("video")) {
                text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                text.setHint(R.string.video_url_hint);
            } else {
                text.setHint(R.string.publish_body_hint);
            }
            // Video fields share the watcher, so editing a link also rechecks readiness.
            text.addTextChangedListener(watcher);
            view = text;
        }
        // blocks() reads this tag back, so every child of content must carry one.
        view.setTag(block);
        content.addView(view, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static TopicDraftContent block(String type, String text, float aspect) {
        TopicDraftContent block = new TopicDraftContent();
        block.type = type;
        block.content = text;
        block.aspect = aspect;
        return block;
    }

    /**
     * The body's blocks in order, with the text of the editable ones.
     */
    private List<TopicDraftContent> blocks() {
        List<TopicDraftContent> blocks = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            TopicDraftContent block = (TopicDraftContent) view.getTag();
            // Image tags are returned unchanged; editable blocks have their tag's content updated
            // in place, so the list holds the tag objects themselves.
            if (view instanceof EditText) {
                block.content = ((EditText) view).getText().toString();
            }
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Publishable: a title of at least 4 characters and some body.
     */
    private void checkReady() {
        boolean body = false;
        for (TopicDraftContent block : blocks()) {
            // Any non-blank block counts, including an image path or a video link.
            body |= !block.content.trim().isEmpty();
        }
        // Posting only on a change keeps each keystroke from posting again. Example: title "abc"
        // with a body gives false; typing a fourth character flips ready to true and posts once.
        if ((getTitle().length() >= 4 && body) != ready) {
            ready = !ready;
            EventBus.getDefault().post(new PublishBoardEvent(ready));
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of the title or any block field.
            checkReady();
        }
    };
}
