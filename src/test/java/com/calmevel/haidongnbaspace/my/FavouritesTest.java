/*
 * Favourites two seeded topics for the user directly in the store, then opens, removes and reloads
 * them on the favourites screen. A tap opens the topic; a confirmed long press sends a delete to
 * the server and clears the star there. A new screen loaded from the server agrees, and a
 * recreated screen holds only one fragment.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.FavTopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

public class FavouritesTest extends MyTabTest {

    /** Favourites open a topic, and a removed one is unstarred and gone after a refresh. */
    @Test
    public void openAndRemoveFavourites() throws Exception {
        Store.Account me = signIn("13800000002");
        Store.Topic first = server.store.topics.get("4");
        Store.Topic second = server.store.topics.get("5");
        first.favoritedBy.add(me.id);
        second.favoritedBy.add(me.id);

        FavTopicActivity favourites = start(FavTopicActivity.class, new Intent());
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.rv_new);
        // The list is only touched once it has loaded and row 0 has a view holder bound.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is topic "5", the second favourite.
        assertEquals(second.id, started(favourites).getStringExtra("intent_topic_id"));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The delete request is confirmed from the server's log, which the base class captures
        // from standard output.
        logged("DELETE /v1/topics/" + second.id + "/favorite");
        assertFalse(second.favoritedBy.contains(me.id));

        RecyclerView refreshed = (RecyclerView) start(FavTopicActivity.class, new Intent()).findViewById(R.id.rv_new);
        waitFor(() -> refreshed.getAdapter().getItemCount() == 3);

        // turned, the screen keeps one list
        FavTopicActivity turned = Robolectric.buildActivity(FavTopicActivity.class, new Intent()).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }
}
