/*
 * Robolectric tests of the screens reached from the main screen: Settings keeps the Hijri
 * adjustment between -2 and 2 and the main screen shows the saved value, the athaan choice is
 * saved and previewed, the sunrise sound is switched, and a madhab choice is saved and sent to
 * MyAlarmReceiver. infoScreen and WebViewActivity go back to the main screen, and each opening of
 * infoScreen advances a count that shows the interstitial on every fourth screen. openSettings and
 * assertOpensMainScreen hold the setup and check shared by these tests.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

import app.prayer.timing.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void soundsPlay() {
        // Every clip is reported as 2000 ms so the athaan preview can be created and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private Settings openSettings() {
        Intent intent = new Intent(context, Settings.class);
        intent.putExtra("sunrisecurrentview", "6:59");
        intent.putExtra("dateNextview", "17/12/2026");
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /**
     * Leaving a screen must start Salah_timings and finish the screen that was left.
     */
    private static void assertOpensMainScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Salah_timings.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hijriAdjustmentStaysWithinTwoDaysAndOkMovesTheMainScreensHijriDate() {
        TestClock.pinLocalTime(10, 0); // before Maghrib, so today's page adds no day of its own
        // The adjustment starts at 0 so the label read before is the unadjusted date.
        PreferenceHelper.putIntPref(context, "currentMonth", "adjustVal", 0);
        String before = MainScreenTest.text(MainScreenTest.page(MainScreenTest.start(), 0), R.id.id_hijri);

        Settings settings = openSettings();
        TextView offset = settings.findViewById(R.id.textView2);
        assertEquals("0", offset.getText().toString());
        // Four minus clicks from 0 stop at -2, and six plus clicks from -2 stop at 2.
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.button2).performClick();
        }
        assertEquals("-2", offset.getText().toString());
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.button1).performClick();
        }
        assertEquals("2", offset.getText().toString());
        assertEquals("3", ((TextView) settings.findViewById(R.id.textView3)).getText().toString());
        settings.findViewById(R.id.button2).performClick();
        // One minus click from 2 leaves 1, which OK saves.
        settings.findViewById(R.id.okbutton).performClick();
        assertEquals(1, PreferenceHelper.getIntPref(context, "currentMonth", "adjustVal"));
        assertOpensMainScreen(settings);

        String after = MainScreenTest.text(MainScreenTest.page(MainScreenTest.start(), 0), R.id.id_hijri);
        int dayBefore = Integer.parseInt(before.split(" - ")[0]);
        // A +1 adjustment moves the day by one, e.g. "14 - Rajab" to "15 - Rajab"; from the 29th
        // on the month may roll over, so only a change is checked there.
        if (dayBefore < 29) {
            assertEquals((dayBefore + 1) + before.substring(before.indexOf(" - ")), after);
        } else {
            assertFalse(before.equals(after));
        }
    }

    @Test
    public void athaanChoiceIsSavedAndPreviewedAndStopped() {
        Settings settings = openSettings();
        settings.findViewById(R.id.selectbt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second entry in the list is Hafil Thowheed; picking it saves it, shows it on the
        // button and closes the dialog.
        shadowOf((ListView) dialog.findViewById(R.id.athaanlist)).performItemClick(1);
        assertEquals("Hafil Thowheed", PreferenceHelper.getStringPref(context, "settings", "athaanType"));
        assertEquals("Hafil Thowheed", ((Button) settings.findViewById(R.id.selectbt)).getText().toString());
        assertFalse(dialog.isShowing());

        ImageView speaker = settings.findViewById(R.id.speaker);
        // The first click plays the chosen type's sound and shows the stop icon; the second stops
        // the player, sets mediaPlayer to null and shows the play icon.
        speaker.performClick();
        assertEquals(R.raw.thawheed, shadowOf(settings.mediaPlayer).getSourceResId());
        assertTrue(settings.mediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        MediaPlayer playing = settings.mediaPlayer;
        speaker.performClick();
        assertFalse(playing.isPlaying());
        assertNull(settings.mediaPlayer);
        assertEquals(R.drawable.play, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPreviewThatCannotBePreparedLeavesSettingsOpen() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null); // MediaPlayer.create gives null
        Settings settings = openSettings();
        settings.findViewById(R.id.speaker).performClick();
        assertNull(settings.mediaPlayer);
        // When the player cannot be created, the field stays null and Settings stays open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void sunriseAlarmSoundIsSwitchedFromSettings() {
        // With sunrise switched off the icon is speaker_off, and a click turns it on and shows
        // speaker_on.
        PreferenceHelper.putBooleanPref(context, "alarmsound", "sunrise", false);
        Settings settings = openSettings();
        ImageView icon = settings.findViewById(R.id.alarmSoundIcon);
        assertEquals(R.drawable.speaker_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(PreferenceHelper.getBooleanPref(context, "alarmsound", "sunrise"));
        assertEquals(R.drawable.speaker_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void madhabIsSavedAndAnnouncedAndHomeAndBackReturn() {
        Settings settings = openSettings();
        settings.findViewById(R.id.hanafiButton).performClick();
        assertEquals("Hanafi", PreferenceHelper.getStringPref(context, "settings", "MadhabCalc"));
        // The madhab change is sent as an explicit madhabChangedAction broadcast to
        // MyAlarmReceiver, the first broadcast the test sees.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(PrayerUtils.madhabChangedAction, broadcast.getAction());
        assertEquals(MyAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        settings.findViewById(R.id.homeicon).performClick();
        assertOpensMainScreen(settings);
        Settings again = openSettings();
        // Back, like the home icon, opens the main screen and finishes Settings.
        again.onBackPressed();
        assertOpensMainScreen(again);
    }

    @Test
    public void infoScreenGoesHomeAndOpensThePolicy() {
        infoScreen info = Robolectric.buildActivity(infoScreen.class).setup().get();
        info.findViewById(R.id.homeicon).performClick();
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(Salah_timings.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        info.findViewById(R.id.policy_Button).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsItsPageAndBackAndHomeReturn() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("http://app-publisher.example/pages/Privacy-Policy.html",
                shadowOf(web.webView).getLastLoadedUrl());
        web.onBackPressed();
        assertOpensMainScreen(web);

        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertOpensMainScreen(again);
    }

    @Test
    public void everyFourthScreenShowsTheInterstitial() {
        // Read first because the static count carries over from anything that ran before.
        int shown = InterstitialAd.shownCount;
        for (int screen = 1; screen <= 4; screen++) {
            Robolectric.buildActivity(infoScreen.class).setup();
            // The stored count runs 1, 2, 3 and then 0 on the fourth screen, and only that screen
            // raises the shown count by one.
            assertEquals(screen % 4, PreferenceHelper.getIntPref(context, "AdvertisementIntersistial", "advDisplyCount"));
            assertEquals(screen == 4 ? shown + 1 : shown, InterstitialAd.shownCount);
        }
    }
}
