// Stand-in for the meeting module's Jitsi meeting screen (com.samuel.videomeetingjitsi), which no
// registry serves: the project only checks whether an activity is this screen.
package com.samuel.videomeetingjitsi.videocall;

import androidx.appcompat.app.AppCompatActivity;

public class JitsiMeetActivity extends AppCompatActivity {
}
