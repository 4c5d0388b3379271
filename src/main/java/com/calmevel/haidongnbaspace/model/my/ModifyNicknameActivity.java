/*
 * Completes a registration by collecting a nickname, an optional password and an optional avatar,
 * then sending them with a RegistrationsRequest taken from the launching intent. onCreate reads
 * that request, prefills the name and avatar from its params, and shows the password field only
 * for phone-number registrations. Each nickname edit passes local length rules and, for 2 to 15
 * characters, a server check, which together set the usernameAvailable flag that commit requires.
 * The avatar is picked through CameraAlbumHelper, finished in onActivityResult, and kept as
 * compressed bytes until commit adds them to the request. A successful reply saves the session and
 * opens HomeActivity.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.NicknameRequest;
import com.calmevel.haidongnbaspace.network.request.RegistrationsRequest;
import com.calmevel.haidongnbaspace.network.response.NicknameResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.facebook.drawee.view.SimpleDraweeView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ModifyNicknameActivity extends BaseActivity {

    private EditText nickname;
    private EditText pwd;
    private SimpleDraweeView avatar;
    private ImageView check;
    /**
     * Set true only by a server reply that confirms the text currently in the field; commit
     * refuses to send while it is false.
     */
    private boolean usernameAvailable;
    private MyButton commit;
    private CameraAlbumHelper albumHelper;
    /**
     * Comes from the intent extra and may be null; commit adds the username, password and avatar
     * to this same object before sending it.
     */
    private RegistrationsRequest request;
    /**
     * Stays null until a crop finishes; commit attaches an avatar only when this is non-null.
     */
    private byte[] avatarByte;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field hides the check icon entirely, instead of showing it in the light
            // tint.
            if (editable.length() == 0) {
                commit.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC);
                check.setVisibility(View.INVISIBLE);
                usernameAvailable = false;
            } else if (editable.length() < 2) {
                commit.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC);
                check.setColorFilter(getResources().getColor(R.color.light));
                check.setVisibility(View.VISIBLE);
                usernameAvailable = false;
            } else if (editable.length() > 15) {
                commit.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC);
                check.setColorFilter(getResources().getColor(R.color.light));
                check.setVisibility(View.VISIBLE);
                usernameAvailable = false;
            } else {
                checkNickname(editable.toString());
            }
        }
    };
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Both the plain Enter key (IME_NULL) and the Done action submit. Returning true
            // consumes every editor action, including ones that do not submit.
            if (i == EditorInfo.IME_NULL || i == EditorInfo.IME_ACTION_DONE) {
                commit();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        // The same helper starts the picker here and handles the crop steps in onActivityResult.
        albumHelper = new CameraAlbumHelper(this);
        View pwdContainer = findViewById(R.id.activity_modify_pwd_container);
        findViewById(R.id.activity_modify_avatar_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumHelper.getCameraAlbumImage(300, null);
            }
        });
        // If the extra is missing, nothing is prefilled and commit sends nothing.
        request = (RegistrationsRequest) getIntent().getSerializableExtra("intent_register_type");

        ImageView icon = (ImageView) findViewById(R.id.close_icon);
        avatar = (SimpleDraweeView) findViewById(R.id.activity_modify_nickname_avatar);
        icon.setColorFilter(getResources().getColor(R.color.light));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        check = (ImageView) findViewById(R.id.activity_modify_nickname_check);
        check.setColorFilter(getResources().getColor(R.color.light));
        check.setVisibility(View.INVISIBLE);
        nickname = (EditText) findViewById(R.id.activity_modify_nickname_edit);
        pwd = (EditText) findViewById(R.id.activity_modify_nickname_pwd);
        pwd.setOnEditorActionListener(editorActionListener);
        commit = (MyButton) findViewById(R.id.activity_modify_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        if (request != null) {
            if (request.getParams().containsKey("phone_number")) {
                // Only phone registrations need a password; commit checks pwd.isShown, so this
                // visibility decides whether a password is sent.
                pwdContainer.setVisibility(View.VISIBLE);
            } else {
                pwdContainer.setVisibility(View.GONE);
            }
            if (request.getParams().containsKey("username")) {
                nickname.setText(request.getParams().get("username"));
                // Puts the cursor after the prefilled name.
                nickname.setSelection(nickname.length());
            }
            if (request.getParams().containsKey("avatar_url")) {
                avatar.setImageURI(request.getParams().get("avatar_url"));
            }
        }

        // The watcher is added after the prefill, so setText above does not start a check; a
        // prefilled name stays unconfirmed until the user edits it.
        nickname.addTextChangedListener(textWatcher);
    }

    /**
     * The parameter hides the nickname field, which is why the reply reaches the EditText through
     * ModifyNicknameActivity.this.
     */
    private void checkNickname(String nickname) {
        NicknameRequest request = new NicknameRequest();
        request.addParams("username", nickname);
        new RequestLogic.Builder().setTaskId("validates_nickname").setRequest(request)
                .setListener(new KoalaTaskListener<NicknameResponse>() {
                    @Override
                    protected void onResponse(NicknameResponse result) {
                        // A reply for a name since edited is stale and changes nothing.
                        if (!nickname.equals(ModifyNicknameActivity.this.nickname.getText().toString())) {
                            return;
                        }
                        // When the response code is non-zero, the flag and the tints are left as
                        // they were, but the icon is still made visible below.
                        if (result.respCode == 0) {
                            if (result.validate) {
                                check.setColorFilter(getResources().getColor(R.color.focus));
                                commit.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);
                                usernameAvailable = true;
                            } else {
                                check.setColorFilter(getResources().getColor(R.color.light));
                                commit.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC);
                                usernameAvailable = false;
                                // This reply's error is read from result.code, while the
                                // registration reply reads respError.code.
                                ToastUtil.show(ShowError.showError(result.code));
                            }
                        }
                        check.setVisibility(View.VISIBLE);
                    }
                }).build().execute();
    }

    private void commit() {
        if (!usernameAvailable) {
            ToastUtil.show("username unavailable");
            return;
        }

        if (request != null) {
            // The name is read from the field at commit time, so it replaces any username that
            // came with the intent.
            request.addParams("username", nickname.getText().toString());
            // isShown is false when the container is GONE, so a non-phone registration sends no
            // password.
            if (pwd.isShown()) {
                request.addParams("password", pwd.getText().toString());
            }
            if (avatarByte != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), avatarByte);
                request.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", requestBody));
            }
            new RequestLogic.Builder().setTaskId("RegisterRequest").setRequest(request)
                    .setListener(new KoalaTaskListener<SessionResponse>() {
                        @Override
                        protected void onResponse(SessionResponse result) {
                            if (result.respCode == 0) {
                                PreferencesStore.getInstance().saveSession(result);
                                Intent intent = new Intent();
                                // The "MyFragment" extra goes to HomeActivity along with the new
                                // session.
                                intent.putExtra("MyFragment", "MyFragment");
                                intent.setClass(ModifyNicknameActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.show(ShowError.showError(result.respError.code));
                            }
                        }
                    }).build().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results go straight to cropping. Gallery results are cropped only when data is
        // present, and the crop result loads the cropped file.
        if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA) {
            albumHelper.startCrop(data, true);
        } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA) {
            if (data != null) {
                albumHelper.startCrop(data, false);
            }
        } else if (requestCode == CameraAlbumHelper.PHOTO_CUT_DATA) {
            Uri file = albumHelper.getCropTempUri();
            if (file != null) {
                // The preview and the stored bytes both come from the same cropped file; the bytes
                // wait in avatarByte until commit.
                avatar.setImageURI(file);
                avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(ImageUtil.getImageAbsolutePath(file)), 100);
            }
        }
    }
}
