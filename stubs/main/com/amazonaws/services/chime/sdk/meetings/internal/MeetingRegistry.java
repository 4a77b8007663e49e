// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): the meeting
// service itself, in this process. Not part of the SDK's API; the join server and tests use it.
package com.amazonaws.services.chime.sdk.meetings.internal;

import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The meetings of this process. A meeting is made once per external meeting id and region; each
 * attendee the service issues has an id and a join token, and only a session holding both joins.
 * Sessions joined to one meeting see each other's roster and video tiles.
 */
public final class MeetingRegistry {
    static final Object LOCK = new Object();

    private static final Map<String, Room> roomsByMeetingId = new HashMap<>();
    private static final Map<String, String> meetingIdByExternalIdAndRegion = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int lastTileId = 0;

    private MeetingRegistry() {
    }

    static final class Room {
        final Meeting meeting;
        final Map<String, Attendee> attendees = new HashMap<>();
        final List<DefaultAudioVideoFacade> present = new ArrayList<>();

        Room(Meeting meeting) {
            this.meeting = meeting;
        }
    }

    /** The meeting for this external id in this region, made on the first request. */
    public static Meeting meetingFor(String externalMeetingId, String mediaRegion) {
        synchronized (LOCK) {
            String key = externalMeetingId + "\n" + mediaRegion;
            String meetingId = meetingIdByExternalIdAndRegion.get(key);
            if (meetingId == null) {
                meetingId = UUID.randomUUID().toString();
                // Media URLs here use an inprocess scheme that names no network host, unlike the
                // meeting service, whose placement points at its media servers.
                String base = "inprocess://meetings/" + meetingId + "/";
                Meeting meeting = new Meeting(meetingId, externalMeetingId, mediaRegion,
                        new MediaPlacement(base + "audio", base + "audio-fallback", base + "signaling", base + "turn"));
                roomsByMeetingId.put(meetingId, new Room(meeting));
                meetingIdByExternalIdAndRegion.put(key, meetingId);
            }
            return roomsByMeetingId.get(meetingId).meeting;
        }
    }

    /** A new attendee of the meeting, with a fresh id and join token. */
    public static Attendee newAttendee(Meeting meeting, String externalUserId) {
        synchronized (LOCK) {
            Room room = roomsByMeetingId.get(meeting.getMeetingId());
            if (room == null) {
                throw new IllegalArgumentException("no such meeting: " + meeting.getMeetingId());
            }
            byte[] token = new byte[24];
            random.nextBytes(token);
            StringBuilder joinToken = new StringBuilder();
            for (byte b : token) {
                joinToken.append(String.format("%02x", b));
            }
            Attendee attendee = new Attendee(UUID.randomUUID().toString(), externalUserId, joinToken.toString());
            room.attendees.put(attendee.getAttendeeId(), attendee);
            return attendee;
        }
    }

    /** Forgets every meeting (between tests). Sessions still joined are not told. */
    public static void reset() {
        synchronized (LOCK) {
            roomsByMeetingId.clear();
            meetingIdByExternalIdAndRegion.clear();
            lastTileId = 0;
        }
    }

    static Room room(String meetingId) {
        return roomsByMeetingId.get(meetingId);
    }

    static int nextTileId() {
        return ++lastTileId;
    }
}
