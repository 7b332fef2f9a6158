/*
 * Exercises ChatActivity against a LollyServer, switching the signed-in account between a host and
 * a user as each case needs. AppChat supplies sign-in, opening a chat, sending, waiting for sends
 * and reading a peer's inbox from the server. The helpers here read photo payloads, find visible
 * row views, drive the camera and crop screens to send a photo, and confirm the unlock dialog.
 * pricedPhoto leaves a priced photo from a new host in the user's conversation and signs the user
 * back in, so the unlock tests start on the buyer's side. IM state is cleared before the server
 * starts, and AppChat cleans up after the class.
 */
package com.mimelor.lolly.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.lolly.AppChat;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.Emoji;
import com.mimelor.lolly.util.EmojiUtil;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.pay.activity.RechangeTypeActivity;
import com.mimelor.lolly.user.activity.CropPhotoActivity;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;
import com.zenlenix.account.AccountSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Chat: texts, emoji and photos sent, messages received and paged back, a paid photo unlocked. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AppChat.clearIm();
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppChat.cleanUp(server);
    }

    static JSONObject data(Message m) {
        // The cast fails for any message that is not a PhotoMessage, so callers pass only photo
        // messages.
        return ((PhotoMessage) m.getContent()).getJsonObject().getJSONObject("data");
    }

    /** The row views holding a visible view of the id. */
    static List<View> rows(ChatActivity chat, int id) {
        List<View> found = new ArrayList<>();
        RecyclerView rv = AppChat.chatList(chat);
        // Only the RecyclerView's attached children are searched, so rows scrolled off screen are
        // not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                found.add(v);
            }
        }
        return found;
    }

    /** The host sends the user a photo priced 40 from its chat screen; then the user is signed in again. */
    static String pricedPhoto(String user) throws Exception {
        String host = AppChat.signIn(server, server.seedHost("Kim", 20));
        ChatActivity hostChat = AppChat.openChat(user);
        // The file is kept so the upload can read it; the price 40 is what the unlock tests
        // compare balances against.
        sendPhoto(hostChat, 40, true);
        AppChat.awaitSent(hostChat);
        // Signing the user in again puts the session back on the receiving side.
        AppChat.signIn(server, user);
        return host;
    }

    static void confirm() throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.await(() -> true);
    }

    static String text(Message m) {
        return ((TextMessage) m.getContent()).getContent();
    }

    /** As a host: camera, the photo taken, cropped with a price, handed back to the chat. */
    static void sendPhoto(ChatActivity chat, int price, boolean fileKept) throws Exception {
        // Granting the permissions first lets the camera click go straight to the camera screen.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_send_msg_camera).performClick();
        // The camera screen is only recorded, so its result is supplied below.
        Intent take = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The name is unique per call, since one test sends two photos in a row.
        File photo = new File(chat.getCacheDir(), "taken" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 200 by 100 PNG, so the crop screen has an image to load.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chat reads the taken photo's path from the photoPath extra.
        shadowOf(chat).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("photoPath", photo.getPath()));
        Intent cropIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The crop screen is built from the very intent the chat started, so it sees the photo
        // path the chat passed on.
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cropIntent).setup().visible().get();
        ((EditText) crop.findViewById(R.id.et_crop_price)).setText(String.valueOf(price));
        crop.findViewById(R.id.tv_crop_done).performClick();
        // With fileKept false the photo is deleted before the crop result reaches the chat, so the
        // later upload finds no file.
        if (!fileKept) {
            assertTrue(photo.delete());
        }
        // Handing back the crop screen's own result intent carries the price typed above.
        shadowOf(chat).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    @Test
    public void textIsShownSentAndRelayedToThePeer() throws Exception {
        String host = server.seedHost("Hana", 20);
        String me = AppChat.signIn(server, server.seedUser("Ann", 100));
        ChatActivity chat = AppChat.openChat(host);

        // Only whitespace: it is not sent, which is why the peer ends up with two messages.
        AppChat.send(chat, "   ");
        AppChat.send(chat, "hello Hana");
        AppChat.send(chat, "how are you");
        AppChat.awaitSent(chat);

        assertTrue(AppChat.texts(AppChat.chatList(chat)).containsAll(java.util.Arrays.asList("hello Hana", "how are you")));
        assertEquals(0, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_error));
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_chat_msg)).getText().toString());
        List<Message> peer = AppChat.inbox(server, host, me);
        assertEquals(2, peer.size());
        // the two sends run side by side, so either may reach the peer first
        assertTrue(java.util.Arrays.asList(text(peer.get(0)), text(peer.get(1))).containsAll(java.util.Arrays.asList("hello Hana", "how are you")));
        assertEquals(Message.MessageDirection.RECEIVE, peer.get(0).getMessageDirection());
    }

    /** The server refuses a text to a user it does not know: the row shows the error mark; a tap sends it anew. */
    @Test
    public void refusedTextShowsErrorAndIsResentOnTap() throws Exception {
        AppChat.signIn(server, server.seedUser("Ben", 0));
        // 999999 is an id the server was never given, so the server refuses the text.
        ChatActivity chat = AppChat.openChat("999999");

        AppChat.send(chat, "anyone?");
        AppChat.awaitSent(chat);
        assertEquals(1, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_error));

        int before = AppChat.chatList(chat).getAdapter().getItemCount();
        // The single row is child 0, and tapping its error mark sends the text again.
        AppChat.chatList(chat).getChildAt(0).findViewById(R.id.id_iv_error).performClick();
        AppChat.awaitSent(chat);
        // The resend reuses its row instead of adding one, and the history still holds a single
        // message.
        assertEquals(before, AppChat.chatList(chat).getAdapter().getItemCount());
        assertEquals(1, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                "999999", -1, 10).size());
    }

    @Test
    public void emojiPanelInsertsCodesThatAreSentAsText() throws Exception {
        String host = server.seedHost("Ida", 20);
        String me = AppChat.signIn(server, server.seedUser("Cid", 0));
        ChatActivity chat = AppChat.openChat(host);

        chat.findViewById(R.id.fl_send_msg_emoji).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_under_input).getVisibility());
        View pager = chat.findViewById(R.id.pager_chat_face);
        AppLogin.await(() -> pager.findViewById(R.id.gridview) != null);
        GridView grid = pager.findViewById(R.id.gridview);
        List<Emoji> emoji = EmojiUtil.getInstance().getEmojiList();
        // The clicks insert emoji 0, 1 and 1 again, appending their codes to the input in that
        // order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1);
        EditText input = chat.findViewById(R.id.edit_chat_msg);
        String typed = emoji.get(0).getContent() + emoji.get(1).getContent() + emoji.get(1).getContent();
        assertEquals(typed, input.getText().toString());
        // The last grid cell deletes, so the text gets shorter.
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
        assertTrue(input.getText().length() < typed.length());
        input.setText(emoji.get(0).getContent() + " ok");

        // With the panel open, back closes the panel and leaves the activity running.
        chat.onBackPressed();
        assertFalse(chat.isFinishing());
        assertEquals(View.GONE, chat.findViewById(R.id.ll_under_input).getVisibility());
        chat.findViewById(R.id.btn_send_msg_send).performClick();
        AppChat.awaitSent(chat);

        assertEquals(emoji.get(0).getContent() + " ok", text(AppChat.inbox(server, host, me).get(0)));
    }

    @Test
    public void hostSendsPricedAndFreePhotosThatReachThePeer() throws Exception {
        String user = server.seedUser("Dee", 0);
        String host = AppChat.signIn(server, server.seedHost("Eva", 20));
        ChatActivity chat = AppChat.openChat(user);

        // One photo priced 30 and one free, both with their files kept.
        sendPhoto(chat, 30, true);
        sendPhoto(chat, 0, true);
        AppChat.awaitSent(chat);

        assertEquals(0, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_error));
        assertEquals(2, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_photo));
        // Only the priced photo shows a lock state.
        assertEquals(1, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_tv_lock_state));
        // the priced photo is not bought yet
        assertEquals(chat.getString(R.string.text_not_viewed), ((TextView) rows(chat, R.id.id_tv_lock_state).get(0)).getText().toString());
        List<Message> peer = AppChat.inbox(server, user, host);
        assertEquals(2, peer.size());
        // the two sends run side by side, so either may reach the peer first
        JSONObject first = data(peer.get(0));
        JSONObject second = data(peer.get(1));
        // Arrival order is not fixed, so the two payloads are told apart by their price.
        JSONObject priced = first.getIntValue("p") > 0 ? first : second;
        JSONObject free = priced == first ? second : first;
        assertEquals(30, priced.getIntValue("p"));
        assertTrue(priced.getIntValue("rid") > 0);
        // The priced payload has a positive rid and no o key; the free one has o under the
        // server's photo path for this host.
        assertFalse(priced.containsKey("o"));
        assertEquals(0, free.getIntValue("p"));
        assertTrue(free.getString("o").startsWith(server.url("photo/" + host + "/")));
    }

    /** A photo whose file is gone by the time it is uploaded is marked failed and never sent. */
    @Test
    public void photoThatCannotBeUploadedIsMarkedFailed() throws Exception {
        String user = server.seedUser("Fay", 0);
        String host = AppChat.signIn(server, server.seedHost("Gil", 20));
        ChatActivity chat = AppChat.openChat(user);

        sendPhoto(chat, 10, false);
        AppLogin.await(() -> AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_error) == 1);

        // The failed photo never reached the user.
        assertTrue(AppChat.inbox(server, user, host).isEmpty());
    }

    @Test
    public void receivedMessagesShowAndOlderOnesArePagedBack() throws Exception {
        String host = server.seedHost("Flo", 20);
        String other = server.seedHost("Gus", 20);
        String me = AppChat.signIn(server, server.seedUser("Hal", 0));
        // Sends the 25 texts m0 to m24 before the chat opens.
        for (int i = 0; i < 25; i++) {
            server.sendText(host, me, "m" + i);
        }
        AppLogin.await(() -> true);
        ChatActivity chat = AppChat.openChat(host);
        RecyclerView rv = AppChat.chatList(chat);
        // The first page holds 20 messages, m24 among them, plus one more adapter item.
        assertEquals(20 + 1, rv.getAdapter().getItemCount());
        assertTrue(AppChat.texts(rv).contains("m24"));

        // Scrolling to the top pages back the remaining 5, giving 25 plus one.
        rv.scrollToPosition(0);
        AppLogin.await(() -> rv.getAdapter().getItemCount() == 25 + 1);
        rv.scrollToPosition(0);
        AppLogin.await(() -> AppChat.texts(rv).contains("m0"));

        // A text from another host must not join this chat, while one from this host is appended:
        // 26 plus one.
        server.sendText(other, me, "elsewhere");
        server.sendText(host, me, "live");
        AppLogin.await(() -> rv.getAdapter().getItemCount() == 26 + 1);
        AppLogin.await(() -> AppChat.texts(rv).contains("live"));
        assertFalse(AppChat.texts(rv).contains("elsewhere"));
    }

    @Test
    public void pricedPhotoIsUnlockedForItsPriceAndTheSellerIsTold() throws Exception {
        // A balance of 100 against the price of 40 set in pricedPhoto.
        String me = server.seedUser("Ivy", 100);
        String host = pricedPhoto(me);
        ChatActivity chat = AppChat.openChat(host);
        // The pay pane shows while the photo is locked.
        AppLogin.await(() -> rows(chat, R.id.id_pane_pay).size() == 1);

        rows(chat, R.id.id_tv_unlock).get(0).performClick();
        confirm();
        AppLogin.await(() -> rows(chat, R.id.id_pane_pay).isEmpty());
        assertEquals(chat.getString(R.string.text_unlockd), ((TextView) rows(chat, R.id.id_tv_lock_state).get(0)).getText().toString());

        // 100 minus 40 leaves 60, both at the server and in the locally held user.
        assertEquals(60, server.balanceOf(me));
        assertEquals(60, ((UserBean) AccountSdk.getInstance().getLoginUser()).getBalance());
        // The seller's copy of the message gains an ic field in its extra; the test waits for it,
        // then reads it as 1.
        AppLogin.await(() -> String.valueOf(AppChat.inbox(server, host, me).get(0).getExtra()).contains("\"ic\""));
        assertEquals(1, com.google.gson.JsonParser.parseString(AppChat.inbox(server, host, me).get(0).getExtra())
                .getAsJsonObject().get("ic").getAsInt());
    }

    /**
     * Too low a balance offers a recharge instead; a balance the app holds as enough but the server
     * does not is refused there. The photo stays locked and nothing is charged.
     */
    @Test
    public void unlockNeedsEnoughBalanceOnTheDeviceAndAtTheServer() throws Exception {
        // A balance of 10 is below the price of 40.
        String me = server.seedUser("Lu", 10);
        String host = pricedPhoto(me);
        ChatActivity chat = AppChat.openChat(host);
        AppLogin.await(() -> rows(chat, R.id.id_pane_pay).size() == 1);

        // Clears earlier starts so the next started activity is the one the unlock causes.
        shadowOf(chat.getApplication()).clearNextStartedActivities();
        rows(chat, R.id.id_tv_unlock).get(0).performClick();
        confirm();
        assertEquals(RechangeTypeActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        ((UserBean) AccountSdk.getInstance().getLoginUser()).setBalance(100);
        rows(chat, R.id.id_tv_unlock).get(0).performClick();
        confirm();
        // The sleep gives the refused request time to come back before the checks.
        Thread.sleep(300);
        AppLogin.await(() -> true);

        // The pay pane stays and the server balance is unchanged at 10.
        assertEquals(1, rows(chat, R.id.id_pane_pay).size());
        assertEquals(10, server.balanceOf(me));
    }
}
