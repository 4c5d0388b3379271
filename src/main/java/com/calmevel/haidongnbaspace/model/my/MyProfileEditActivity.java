/*
 * Lets the logged-in user edit their avatar, nickname and bio, starting from the session stored in
 * PreferencesStore. Every nickname edit is length-checked on the device, and names of 2 to 15
 * characters are also checked by the server; allowCommit holds the outcome. Picking an avatar goes
 * through CameraAlbumHelper: a camera or gallery result is cropped, and the crop is only previewed
 * at first. On commit, a cropped image is uploaded first, and only after that upload succeeds are
 * the username and bio sent. Each success is saved back to PreferencesStore, and the final one
 * closes the screen.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.AvatarRequest;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.NicknameRequest;
import com.calmevel.haidongnbaspace.network.request.UpdateUserInfoRequest;
import com.calmevel.haidongnbaspace.network.response.AvatarResponse;
import com.calmevel.haidongnbaspace.network.response.NicknameResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyToolbar;
import com.facebook.drawee.view.SimpleDraweeView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyProfileEditActivity extends BaseActivity {

    private CameraAlbumHelper albumHelper;
    private SimpleDraweeView avatar;
    private ImageView nicknameCheck;
    private EditText nickname;
    private EditText bio;
    /**
     * Checked by commitUserInfo. It starts true for the stored name, becomes false on a local
     * length failure or a server rejection, and becomes true again only when the server accepts a
     * name.
     */
    private boolean allowCommit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_edit);

        nicknameCheck = (ImageView) findViewById(R.id.activity_my_profile_modify_nickname_check);
        // Starts visible in the focus colour, because the stored nickname counts as valid.
        nicknameCheck.setColorFilter(getResources().getColor(R.color.focus));
        nicknameCheck.setVisibility(View.VISIBLE);

        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.my_edit_profile));

        // Any clicked menu item triggers commitUserInfo.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                commitUserInfo();
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_commit);

        // albumHelper is assigned later in onCreate, but a click can only come after onCreate
        // returns, so it is set by then.
        findViewById(R.id.my_profile_edit_avatar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumHelper.getCameraAlbumImage(300, null);
            }
        });

        avatar = (SimpleDraweeView) findViewById(R.id.my_profile_edit_avatar);
        nickname = (EditText) findViewById(R.id.my_profile_edit_nickname);
        bio = (EditText) findViewById(R.id.my_profile_edit_info);
        albumHelper = new CameraAlbumHelper(this);

        //init
        SessionResponse response = PreferencesStore.getInstance().getUserInfo();
        // A stored session with an avatar is required here; its fields fill all three inputs.
        avatar.setImageURI(response.avatar.url);

        // The name is set before the watcher is attached, so filling in the stored name sends no
        // server check.
        allowCommit = true;
        nickname.setText(response.username);
        nickname.setSelection(nickname.length());
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length rules: an empty field hides the icon, and 1 or more than 15 characters
                // shows it grey; both block commit. For 2 to 15 characters, allowCommit keeps its
                // old value until the server replies, so going from "a" to "ab" stays blocked
                // until then.
                if (editable.length() == 0) {
                    nicknameCheck.setVisibility(View.INVISIBLE);
                    allowCommit = false;
                } else if (editable.length() < 2) {
                    nicknameCheck.setColorFilter(getResources().getColor(R.color.light));
                    nicknameCheck.setVisibility(View.VISIBLE);
                    allowCommit = false;
                } else if (editable.length() > 15) {
                    nicknameCheck.setColorFilter(getResources().getColor(R.color.light));
                    nicknameCheck.setVisibility(View.VISIBLE);
                    allowCommit = false;
                } else {
                    checkNickname(editable.toString());
                }
            }
        });


        bio.setText(response.bio);
        bio.setSelection(bio.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored in every case.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                // Camera and gallery results both go to cropping; a gallery result without data is
                // skipped.
                case CameraAlbumHelper.CAMERA_PICK_WITH_DATA:
                    albumHelper.startCrop(data, true);
                    break;

                case CameraAlbumHelper.PHOTO_PICKED_WITH_DATA:
                    if (data != null) {
                        albumHelper.startCrop(data, false);
                    }
                    break;

                // Only previews the crop; commitUserInfo reads the same temp Uri again when it
                // uploads.
                case CameraAlbumHelper.PHOTO_CUT_DATA:
                    Uri file = albumHelper.getCropTempUri();
                    if (file != null) {
                        avatar.setImageURI(file);
                    }
                    break;
            }
        }
    }

    /**
     * Null bytes skip the upload and go straight to updateUser. An upload error shows a toast and
     * stops, so the name and bio are not sent.
     */
    private void commitAvatar(byte[] avatarByte) {
        if (avatarByte != null) {
            AvatarRequest avatarRequest = new AvatarRequest();
            final RequestBody body = RequestBody.create(MediaType.parse("image/*"), avatarByte);
            avatarRequest.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", body));

            new RequestLogic.Builder()
                    .setTaskId("set_avatar")
                    .setRequest(avatarRequest)
                    .setListener(new KoalaTaskListener<AvatarResponse>() {
                        @Override
                        protected void onResponse(AvatarResponse result) {
                            // The stored session gets the returned avatar before updateUser runs,
                            // and the helper cache is cleared after the upload has used it.
                            if (result.respCode == 0) {
                                SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
                                userInfo.avatar = result;
                                PreferencesStore.getInstance().saveUserInfo(userInfo);
                                albumHelper.clearCache();
                                updateUser();
                            } else {
                                ToastUtil.show(ShowError.showError(result.respError.code));
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            updateUser();
        }
    }

    /**
     * Sends the current text of both fields. On success the returned session replaces the stored
     * one and the screen closes; on error a toast is shown and the screen stays open.
     */
    private void updateUser() {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.addParams("username", nickname.getText().toString());
        request.addParams("bio", bio.getText().toString());
        new RequestLogic.Builder()
                .setTaskId("user")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            PreferencesStore.getInstance().saveUserInfo(result);
                            finish();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Asynchronous. A reply for a name since edited is dropped. Only a response with respCode 0
     * changes allowCommit; any other response just shows the icon.
     */
    private void checkNickname(String nickname) {
        // The parameter hides the nickname field, so the listener reaches the EditText through
        // MyProfileEditActivity.this.
        NicknameRequest request = new NicknameRequest();
        request.addParams("username", nickname);
        new RequestLogic.Builder()
                .setTaskId("validates_nickname")
                .setRequest(request)
                .setListener(new KoalaTaskListener<NicknameResponse>() {
                    @Override
                    protected void onResponse(NicknameResponse result) {
                        // A reply for a name since edited is stale and changes nothing.
                        if (!nickname.equals(MyProfileEditActivity.this.nickname.getText().toString())) {
                            return;
                        }
                        if (result.respCode == 0) {
                            // A rejection shows the error from result.code, not from respError.
                            if (result.validate) {
                                nicknameCheck.setColorFilter(getResources().getColor(R.color.focus));
                                allowCommit = true;
                            } else {
                                nicknameCheck.setColorFilter(getResources().getColor(R.color.light));
                                allowCommit = false;
                                ToastUtil.show(ShowError.showError(result.code));
                            }
                        }
                        nicknameCheck.setVisibility(View.VISIBLE);
                    }
                })
                .build()
                .execute();
    }

    /**
     * With a crop present, the image is decoded from its absolute path, compressed and uploaded
     * before updateUser. Without a crop, only the text fields are sent; while commit is blocked,
     * only the input-error toast is shown.
     */
    private void commitUserInfo() {
        if (allowCommit) {
            Uri file = albumHelper.getCropTempUri();
            if (file != null) {
                byte[] avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(ImageUtil.getImageAbsolutePath(file)), 100);
                commitAvatar(avatarByte);
            } else {
                updateUser();
            }
        } else {
            ToastUtil.show(getString(R.string.toast_input_error));
        }

    }


}
