// Stand-in for the meeting module's helper (com.samuel.videomeetingjitsi), which no registry
// serves: only the member this project reads.
package com.samuel.videomeetingjitsi.autoservice;

public class VideoMeetingHelper {
    /** Code of the meeting the user is in (or last joined); empty when none. */
    public static String LAST_MEETING_CODE = "";
}
