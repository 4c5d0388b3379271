/*
 * Base classes for the app's activities, adding two things. The first picks the slide animation
 * when a screen opens or closes, based on the target class or on this activity's own class. The
 * second builds a topic toolbar menu whose items are shown according to the stored user's role
 * permissions for the topic's board and the topic's state. Subclasses call setMenu after their
 * toolbar exists.
 */
package com.calmevel.haidongnbaspace.controller;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.home.MenuSetEvent;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.model.home.TopicLoadImageActivity;
import com.calmevel.haidongnbaspace.model.home.WebViewActivity;
import com.calmevel.haidongnbaspace.model.message.TakeVideoActivity;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.ModifyNicknameActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileEditActivity;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.UserRolesResponse;
import com.calmevel.haidongnbaspace.utils.PermissionUtils;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition applies to the transition just requested, so it has to run
        // after super.startActivity.
        super.startActivity(intent);
        // The intent must name an explicit component, because getComponent() is dereferenced. Five
        // targets slide in from the bottom. Any other target slides in from the right, unless the
        // caller is MyProfileActivity or TopicLoadImageActivity; those two keep the default
        // transition.
        if (LoginHomeActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            MyProfileEditActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            MoveTopicActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            WebViewActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            PublishBoardContentActivity.class.getName().equals(intent.getComponent().getClassName())) {
            overridePendingTransition(R.anim.start_slide_in_bottom, 0);
        } else {
            if (!(this instanceof MyProfileActivity) && !(this instanceof TopicLoadImageActivity))
                overridePendingTransition(R.anim.start_slide_in_right, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // These six screens slide out to the bottom when they close. HomeActivity keeps the
        // default exit, and every other activity slides out to the left.
        if (this instanceof LoginHomeActivity ||
            this instanceof ModifyNicknameActivity ||
            this instanceof MyProfileEditActivity ||
            this instanceof TakeVideoActivity ||
            this instanceof WebViewActivity ||
            this instanceof PublishBoardContentActivity) {
            overridePendingTransition(0, R.anim.finish_slide_out_bottom);
        } else {
            if (!(this instanceof HomeActivity))
                overridePendingTransition(0, R.anim.finish_slide_out_left);
        }
    }

    /**
     * The listener is set before the menu is inflated, and no item visibility is changed here.
     */
    protected void setMenu(MyToolbar toolbar, int menuRes, Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
        toolbar.inflateMenu(menuRes);
    }

    /**
     * This method only ever sets items visible. Whatever the menu resource leaves hidden stays
     * hidden unless a check below shows it.
     */
    protected void setMenu(MyToolbar toolbar, int menuRes, MenuSetEvent event, Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
        toolbar.inflateMenu(menuRes);

        // Both stored objects are dereferenced, so a session and a roles record must already be
        // saved.
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        UserRolesResponse rolesResponse = PreferencesStore.getInstance().getUserRoles();

        // Each role list is checked against the topic's board, so the same user can get different
        // menus on different boards.
        boolean destroy_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.destroy_topic);
        boolean destroy_own_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.destroy_own_topic);
        boolean update_own_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.update_own_topic);
        boolean move_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.move_topic);
        boolean close_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.close_topic);
        boolean open_topic = PermissionUtils.checkPermission(event.boardId, rolesResponse.open_topic);

        // Exactly one of starred or unstarred is made visible, whichever undoes the current
        // favorite state.
        if (event.favorited) {
            toolbar.getMenu().findItem(R.id.action_unstarred).setVisible(true);
        } else {
            toolbar.getMenu().findItem(R.id.action_starred).setVisible(true);
        }

        // On the user's own topic, the own-topic permissions decide delete and edit. On someone
        // else's topic only destroy_topic matters, and edit is never shown.
        if (userInfo.id.equals(event.ownId)) {
            if (destroy_own_topic)
                toolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
            if (update_own_topic)
                toolbar.getMenu().findItem(R.id.action_edit).setVisible(true);
        } else {
            if (destroy_topic)
                toolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
        }
        if (move_topic)
            toolbar.getMenu().findItem(R.id.action_move).setVisible(true);
        // The close and open permissions each show the action that reverses the current state. For
        // example, a user with only open_topic looking at a topic that is not closed gets
        // action_close.
        if (close_topic) {
            if (event.closed) {
                toolbar.getMenu().findItem(R.id.action_open).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.action_close).setVisible(true);
            }
        }
        if (open_topic) {
            if (event.closed) {
                toolbar.getMenu().findItem(R.id.action_open).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.action_close).setVisible(true);
            }
        }

        // The share icon is tinted menu_gray with SRC_ATOP, which recolors its opaque pixels.
        Drawable icon = toolbar.getMenu().findItem(R.id.action_share).getIcon();
        icon.setColorFilter(getResources().getColor(R.color.menu_gray), PorterDuff.Mode.SRC_ATOP);
    }
}
