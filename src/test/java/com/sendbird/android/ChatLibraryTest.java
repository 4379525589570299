/*
 * Runs the chat library's query classes against a chat service through their callback interfaces,
 * and parses sample command strings and JSON into the library's model classes. Query answers
 * arrive on the main looper, so each test stores the callback's result in an AtomicReference and
 * polls it with await. Most error callbacks are left empty, so a failing call shows up as await
 * returning null after its time limit. All queries share the one client field, which JUnit creates
 * afresh for each test.
 */
package com.sendbird.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.sendbird.android.model.BroadcastMessage;
import com.sendbird.android.model.Channel;
import com.sendbird.android.model.FileLink;
import com.sendbird.android.model.Message;
import com.sendbird.android.model.MessageModel;
import com.sendbird.android.model.MessagingChannel;
import com.sendbird.android.model.ReadStatus;
import com.sendbird.android.model.SystemEvent;
import com.sendbird.android.model.SystemMessage;
import com.sendbird.android.model.TypeStatus;
import com.sendbird.android.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The chat client library's queries and models, against the chat service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatLibraryTest {
    private final SendBird.SendBirdClient client = new SendBird.SendBirdClient();

    /** Waits for an answer, which the library delivers on the main looper. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, roughly two seconds in all. Each pass idles the
        // main looper so a posted callback can run. A null return means no answer arrived in time.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private static Map<String, Integer> counters(Runnable call, AtomicReference<Map<String, Integer>> answer) throws Exception {
        // The reference is cleared first because await returns at once on any non-null value,
        // which would otherwise be the previous answer.
        answer.set(null);
        call.run();
        return await(answer);
    }

    private static ChannelMetaCounterQuery.ChannelMetaCounterQueryResult into(AtomicReference<Map<String, Integer>> answer) {
        return new ChannelMetaCounterQuery.ChannelMetaCounterQueryResult() {
            public void onResult(Map<String, Integer> result) { answer.set(result); }
            // The empty onError leaves the reference null, so an error makes the caller's await
            // time out.
            public void onError(SendBirdException e) { }
        };
    }

    @Test
    public void pagingThroughChannelsReachesTheLastPage() throws Exception {
        ChannelListQuery query = new ChannelListQuery(client).setQuery("news");
        // A page size of 1 forces one request per channel, so two matching channels take two
        // pages.
        query.setLimit(1);
        List<String> names = new ArrayList<>();
        while (query.hasNext()) {
            // Each page gets its own reference, so a wait never returns the page before it.
            AtomicReference<Collection<Channel>> page = new AtomicReference<>();
            query.next(new ChannelListQuery.ChannelListQueryResult() {
                public void onResult(Collection<Channel> channels) { page.set(channels); }
                public void onError(Exception e) { }
            });
            for (Channel channel : await(page)) {
                names.add(channel.getName());
            }
        }
        assertEquals(asList("Kottarakkara News", "Temple News"), names);
        // Two pages of one channel each leave the page count at 2 and hasNext false.
        assertEquals(2, query.getCurrentPage());
        assertFalse(query.hasNext());
    }

    @Test
    public void membersAreCountedAndListedAllOrOnlineOnly() throws Exception {
        AtomicReference<int[]> counts = new AtomicReference<>();
        new MemberCountQuery(client, "lapo.kottarakkara_news").get(new MemberCountQuery.MemberCountQueryResult() {
            // The three counts are packed into one array so a single reference can carry them.
            public void onResult(int members, int online, int accumulated) { counts.set(new int[]{members, online, accumulated}); }
            public void onError(SendBirdException e) { }
        });
        int[] answer = await(counts);
        assertEquals(3, answer[0]);
        assertEquals(2, answer[1]);
        assertEquals(6, answer[2]);

        // Runs the same list query with onlineOnly false, then true. Anu drops out of the online
        // list, and ravi and suma keep their order.
        for (boolean onlineOnly : new boolean[]{false, true}) {
            AtomicReference<Collection<MessagingChannel.Member>> members = new AtomicReference<>();
            new MemberListQuery(client, "lapo.kottarakkara_news", onlineOnly).get(new MemberListQuery.MemberListQueryResult() {
                public void onResult(Collection<MessagingChannel.Member> result) { members.set(result); }
                public void onError(SendBirdException e) { }
            });
            List<String> ids = new ArrayList<>();
            for (MessagingChannel.Member member : await(members)) {
                ids.add(member.getId());
            }
            assertEquals(onlineOnly ? asList("ravi", "suma") : asList("ravi", "anu", "suma"), ids);
        }
    }

    @Test
    public void metadataIsSetReadAndDeleted() throws Exception {
        ChannelMetaDataQuery query = new ChannelMetaDataQuery(client, "lapo.bus_times");
        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        ChannelMetaDataQuery.ChannelMetaDataQueryResult handler = new ChannelMetaDataQuery.ChannelMetaDataQueryResult() {
            public void onResult(Map<String, String> result) { answer.set(result); }
            public void onError(SendBirdException e) { }
        };
        query.set(Map.of("route", "Kottarakkara - Kollam", "stop", "KSRTC"), handler);
        // The set answer is only waited for, not checked. The handler and its reference are
        // reused, so the reference is cleared before each later call.
        await(answer);
        answer.set(null);
        query.get(asList("route", "fare"), handler);
        // Only stored keys come back. "fare" was never set, so the result holds "route" alone.
        assertEquals(Map.of("route", "Kottarakkara - Kollam"), await(answer));
        answer.set(null);
        query.delete(asList("route"), handler);
        // delete answers with the metadata that remains, here only "stop".
        assertEquals(Map.of("stop", "KSRTC"), await(answer));
    }

    @Test
    public void countersIncreaseAndDecrease() throws Exception {
        ChannelMetaCounterQuery query = new ChannelMetaCounterQuery(client, "lapo.jobs");
        AtomicReference<Map<String, Integer>> answer = new AtomicReference<>();
        counters(() -> query.set(Map.of("visits", 10, "likes", 1), into(answer)), answer);
        // increase adds to the stored count: 10 + 3 = 13, and "likes" stays at 1.
        assertEquals(Map.of("visits", 13, "likes", 1), counters(() -> query.increase("visits", 3, into(answer)), answer));
        // decrease subtracts from the current value: 13 − 5 = 8.
        assertEquals(Map.of("visits", 8, "likes", 1), counters(() -> query.decrease("visits", 5, into(answer)), answer));
        // get returns only keys that exist, so "shares" is absent.
        assertEquals(Map.of("likes", 1), counters(() -> query.get(asList("likes", "shares"), into(answer)), answer));
        // delete answers with what remains after removing "likes", which is "visits" at 8.
        assertEquals(Map.of("visits", 8), counters(() -> query.delete(asList("likes"), into(answer)), answer));
    }

    @Test
    public void anUnknownChannelReachesOnError() throws Exception {
        AtomicReference<SendBirdException> error = new AtomicReference<>();
        new MemberCountQuery(client, "lapo.nowhere").get(new MemberCountQuery.MemberCountQueryResult() {
            public void onResult(int members, int online, int accumulated) { }
            public void onError(SendBirdException e) { error.set(e); }
        });
        // The error message names the channel URL that was asked for.
        assertEquals("Channel not found: lapo.nowhere", await(error).getMessage());
    }

    /**
     * Sender JSON shared by several samples. Its guest_id "anu" is what getSenderId and getUserId
     * return.
     */
    private static final String SENDER = "\"user\":{\"id\":8,\"name\":\"Anu Mathew\",\"image\":\"\",\"guest_id\":\"anu\"}";

    @Test
    public void eachCommandKindParsesToItsModel() {
        // A command is a four-letter prefix followed by a JSON body, and MESG yields a Message
        // whose id is read from msg_id.
        MessageModel message = MessageModel.parse("MESG{\"msg_id\":41,\"ts\":1764000000000,\"channel_id\":1,"
                + "\"message\":\"ബസ് വൈകും\",\"is_op_msg\":false,\"is_guest_msg\":true," + SENDER + "}", true);
        assertEquals("ബസ് വൈകും", ((Message) message).getMessage());
        assertEquals("anu", ((Message) message).getSenderId());
        assertEquals(41, message.getMessageId());

        SystemMessage system = (SystemMessage) MessageModel.parse("SYSM{\"message\":\"Ravi joined\",\"cat\":10100}", false);
        assertEquals(SystemMessage.CATEGORY_CHANNEL_JOIN, system.getCategory());
        // The SYSM case was parsed with false as its second argument, and its isPast() is true.
        assertTrue(system.isPast());

        MessageModel file = MessageModel.parse("FILE{\"msg_id\":42,\"ts\":5,\"channel_id\":2}", true);
        assertTrue(file instanceof FileLink);
        assertEquals(2, file.getChannelId());
        MessageModel broadcast = MessageModel.parse("BRDM{\"msg_id\":43,\"ts\":6}", true);
        assertTrue(broadcast instanceof BroadcastMessage);
        assertEquals(6, broadcast.getTimestamp());

        // An unknown prefix such as PING yields null instead of throwing.
        assertNull(MessageModel.parse("PING{}", true));
    }

    @Test
    public void malformedMessagesGiveNull() {
        assertNull(MessageModel.parse("MESG{\"message\":\"hi\"}", true));           // no sender or flags
        assertNull(MessageModel.parse("MESG{\"message\":\"hi\",\"is_op_msg\":false,\"is_guest_msg\":false,"
                + "\"user\":{\"id\":1}}", true));                                 // sender without a name
        assertNull(MessageModel.parse("FILE[1,2]", true));                        // not an object
        // A body that is not JSON at all also yields null.
        assertNull(MessageModel.parse("BRDM not json", true));
    }

    @Test
    public void aMessageIsBlockedFromItsSendersBlockTimeOn() {
        // The two timestamps lie 2 ms apart around 1765000000000, with the same sender. isBlocked
        // therefore turns on the timestamp alone: false before that point and true after it.
        Message before = Message.build(JsonParser.parseString("{\"ts\":1764999999999,\"message\":\"hi\","
                + "\"is_op_msg\":false,\"is_guest_msg\":false," + SENDER + "}"));
        Message after = Message.build(JsonParser.parseString("{\"ts\":1765000000001,\"message\":\"hi\","
                + "\"is_op_msg\":false,\"is_guest_msg\":false," + SENDER + "}"));
        assertFalse(before.isBlocked());
        assertTrue(after.isBlocked());
    }

    @Test
    public void aMessagingChannelHoldsItsChannelMembersReadStatusAndLastMessage() {
        // The last message is itself a command string, carried as an escaped JSON string value and
        // parsed in turn. Its ts of 1764000000500 becomes the value of getLastMessageTimestamp.
        String lastMessage = "SYSM{\\\"message\\\":\\\"Welcome\\\",\\\"ts\\\":1764000000500}";
        MessagingChannel channel = MessagingChannel.build(JsonParser.parseString("{"
                + "\"channel\":{\"id\":2,\"channel_url\":\"lapo.bus_times\",\"name\":\"Bus Times\",\"created_at\":1764633600000},"
                + "\"members\":[{\"id\":7,\"guest_id\":\"ravi\",\"name\":\"Ravi\",\"image\":\"\"},"
                + "{\"id\":8,\"guest_id\":\"anu\",\"name\":\"Anu\",\"image\":\"\"}],"
                + "\"read_status\":[1764000000100,1764000000200],\"unread_message_count\":3,"
                + "\"last_message\":\"" + lastMessage + "\",\"channel_type\":5}"));
        // "lapo.bus_times" loses its "lapo." prefix and becomes "bus_times".
        assertEquals("bus_times", channel.getUrlWithoutAppPrefix());
        assertEquals(1764633600000L, channel.getCreatedAt());
        assertEquals(2, channel.getMemberCount());
        // read_status is matched to members by position. Anu is the second member, so she gets the
        // second value, 1764000000200.
        assertEquals(1764000000200L, channel.getLastReadMillis("anu"));
        assertEquals(3, channel.getUnreadMessageCount());
        assertEquals(1764000000500L, channel.getLastMessageTimestamp());
        assertTrue(channel.isMessagingChannel());

        // A read status shorter than the member list makes the whole channel null.
        assertNull(MessagingChannel.build(JsonParser.parseString("{\"channel\":{\"id\":2,\"channel_url\":\"u\",\"name\":\"n\"},"
                + "\"members\":[{\"id\":7,\"name\":\"Ravi\",\"image\":\"\"}],\"read_status\":[]}")));
    }

    @Test
    public void usersStatusesAndEventsBuildFromJson() {
        // User reads the guest_id, nickname, picture and is_online keys, and a null last_seen_at
        // comes back as 0.
        User user = User.build(JsonParser.parseString(
                "{\"id\":7,\"guest_id\":\"ravi\",\"nickname\":\"Ravi\",\"picture\":\"p.png\",\"is_online\":true,\"last_seen_at\":null}"));
        assertEquals("ravi", user.getId());
        assertTrue(user.isOnline());
        assertEquals(0, user.getLastSeenAt());
        // JSON lacking guest_id, nickname and picture yields null.
        assertNull(User.build(JsonParser.parseString("{\"id\":7,\"name\":\"Ravi\",\"image\":\"\"}")));

        ReadStatus read = ReadStatus.build(JsonParser.parseString("{" + SENDER + ",\"ts\":99}"));
        assertEquals("anu", read.getUserId());
        assertEquals(99, read.getTimestamp());
        // A TypeStatus without ts yields null, while statuses that include ts return it unchanged.
        assertNull(TypeStatus.build(JsonParser.parseString("{" + SENDER + "}")));
        assertEquals(100, TypeStatus.build(JsonParser.parseString("{" + SENDER + ",\"ts\":100}")).getTimestamp());

        SystemEvent event = SystemEvent.build(JsonParser.parseString(
                "{\"cat\":10201,\"channel_id\":3,\"data\":{\"user_id\":\"anu\",\"muted\":true}}"));
        assertEquals(SystemEvent.CATEGORY_USER_CHANNEL_MUTE, event.getCategory());
        // Data fields are read by key and typed by the getter. A key that is not present gives
        // null.
        assertEquals("anu", event.getDataAsString("user_id"));
        assertTrue(event.getDataAsBoolean("muted"));
        assertNull(event.getDataAsString("missing"));
        // Null data makes the whole event null.
        assertNull(SystemEvent.build(JsonParser.parseString("{\"data\":null}")));
    }
}
