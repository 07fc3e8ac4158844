/*
 * Settings screen for the day offset, the notification sound, the sunrise alarm sound and the
 * madhab. The arrow buttons move the offset between -2 and 2, and OK saves it under "adjustVal" in
 * "currentMonth". The sound type is saved as soon as it is picked and can be previewed through the
 * activity's own MediaPlayer, which the speaker, dialog, home and back handlers all share. The
 * madhab is saved on each radio change and announced to MyAlarmReceiver by broadcast. Leaving
 * through home, back or OK starts Salah_timings and finishes this activity.
 */
package com.pellania.singaporePrayerTimings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import app.prayer.timing.PreferenceHelper;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Settings extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    ImageView speakerIcon, alarmSoundIcon, homeIcon;
    Button increaseButton, decreaseButton, okButton;
    RadioGroup madhabGroup;
    RadioButton shaafiButton, hanafiButton;
    private Button sunriseTimeButton;
    TextView prevDayText, dayText, nextDayText;
    Button athaanButton;
    /**
     * These start from the "sunrisecurrentview" extra or the current time. onCreate then replaces
     * the hour and minute with the time from PrayerUtils.toMillisBeforeWindow, and the time picker
     * opens at them.
     */
    private int sunriseHour;
    private int sunriseMinute;
    private int day;
    private int month;
    private int year;
    long timeMillis;

    /**
     * Limits for the centre value. The side labels show one step beyond, so at 2 the right label
     * reads 3.
     */
    int minDayOffset = -2;
    int maxDayOffset = 2;
    /**
     * Holds the centre label text read at the start of each click; OK saves this value.
     */
    String selectedValue = "-1";
    Calendar calendar = Calendar.getInstance();
    String athaanType = "";
    List<String> athaanNames = new ArrayList<String>();
    /**
     * Drawable names resolved at run time with getIdentifier, used for the sunrise alarm icon.
     */
    String speakerOnDrawable = "@drawable/speaker_on";
    String speakerOffDrawable = "@drawable/speaker_off" ;

    Dialog athaanDialog;
    /**
     * Preview player; null when no preview exists or after one has finished.
     */
    MediaPlayer mediaPlayer;
    private AdView adView;

    /**
     * PrayerUtils.isActivityVisible is true only while this screen is in the foreground. onRestart and onResume
     * set it, and onPause clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PrayerUtils.isActivityVisible = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrayerUtils.isActivityVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrayerUtils.isActivityVisible = true;
    }

    @Override
    public void onClick(View v) {
        // This runs before any branch, so every click, radio button clicks included, parses the
        // centre label. The label is only ever set from int values, so the parse always sees a
        // number.
        selectedValue = String.valueOf(dayText.getText());
        int daytxt = Integer.parseInt(selectedValue);
        if (v == homeIcon) {
            if(mediaPlayer !=null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            Intent i = new Intent(Settings.this, Salah_timings.class);
            startActivity(i);
            finish();
        }

        if (v == increaseButton) {
              // Example: centre 1 becomes 2, with labels 1, 2, 3; a further tap at 2 changes
              // nothing.
              if (daytxt < maxDayOffset) {
                daytxt = daytxt + 1;
                prevDayText.setText(String.valueOf(daytxt-1));
                dayText.setText(String.valueOf(daytxt));
                nextDayText.setText(String.valueOf(daytxt+1));
            }
        }

        if (v == decreaseButton) {
            // The same shift downward, stopping at -2.
            if (daytxt > minDayOffset) {
                daytxt = daytxt - 1;
                prevDayText.setText(String.valueOf(daytxt-1));
                dayText.setText(String.valueOf(daytxt));
                nextDayText.setText(String.valueOf(daytxt+1));
            }
        }

        if (v == okButton) {
            // The saved value is the one read at the top of this click. It matches the centre
            // label because OK itself changes no label. onCreate reads it back to set the initial
            // labels.
            PreferenceHelper.putIntPref(Settings.this, "currentMonth", "adjustVal",Integer.parseInt(selectedValue.trim()));
            Intent i = new Intent(Settings.this, Salah_timings.class);
            startActivity(i);
            finish();
        }

        if (v == athaanButton) {
            showAthaanDialog();
        }

        if (v == speakerIcon) {
            // When a preview is playing, a tap stops and releases it and drops the player, so the
            // next tap starts a new preview of the current selection.
            if(mediaPlayer!=null) {
                if (mediaPlayer.isPlaying()) {
                    int speakerResourceId = getResources().getIdentifier("@drawable/play", null, getPackageName());
                    speakerIcon.setImageDrawable(getResources().getDrawable(speakerResourceId));
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else {
                    // A player that exists but is not playing is replaced with a new preview of
                    // the current button text.
                    playAthaan(athaanButton.getText().toString());
                }
            } else{
                mediaPlayer = null;
                playAthaan(athaanButton.getText().toString());
            }
        }

        if (v == alarmSoundIcon) {
            // Toggles the flag stored under "sunrise" in "alarmsound", and the icon shows the new
            // state; for example, a stored true becomes false with the off icon.
            boolean playSound = PreferenceHelper.getBooleanPref(Settings.this, "alarmsound", "sunrise");
            if(playSound){
                int speakerResourceId = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                alarmSoundIcon.setImageDrawable(getResources().getDrawable(speakerResourceId));
                PreferenceHelper.putBooleanPref(Settings.this, "alarmsound", "sunrise", false);
            } else{
                int speakerResourceId = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                alarmSoundIcon.setImageDrawable(getResources().getDrawable(speakerResourceId));
                PreferenceHelper.putBooleanPref(Settings.this, "alarmsound", "sunrise", true);
            }
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing Salah_timings in the task
     * instead of stacking another copy on top of this one.
     */
    private void openHome(){
        finish();
        Intent intent = new Intent(Settings.this, Salah_timings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.numpicker);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The application object must be a PayerTimes; its showInterstitial runs each time this
        // screen is created.
        PayerTimes app = (PayerTimes) getApplicationContext();
        app.showInterstitial(Settings.this);

        adView = findViewById(R.id.adView);
        AdManager.loadBanner(adView);

        // The last saved offset, shown as the centre label below.
        int currentDayOffset = PreferenceHelper.getIntPref(Settings.this, "currentMonth", "adjustVal");

        // The extras are "sunrisecurrentview" as hour:minute (for example "6:58" gives 6 and 58)
        // and "dateNextview" as day/month/year with a 1-based month. Only the first key is
        // checked, so both must be present together.
        if (getIntent().getExtras().containsKey("sunrisecurrentview")) {
            String sunrisetime = getIntent().getExtras().get("sunrisecurrentview").toString();
            sunrisetime = sunrisetime.trim();
            String str[] = sunrisetime.split(":");
            sunriseHour = Integer.parseInt(str[0]);
            sunriseMinute = Integer.parseInt(str[1]);
            String sdate = getIntent().getExtras().get("dateNextview").toString();
            sdate = sdate.trim();
            String sArray[] = sdate.split("/");
            day = Integer.parseInt(sArray[0]);
            month = Integer.parseInt(sArray[1]);
            year = Integer.parseInt(sArray[2]);

        } else {
            // Without those extras, the current time and date are used. Calendar.MONTH counts from
            // 0, so 1 is added to match the extras' form.
            sunriseHour = calendar.get(Calendar.HOUR_OF_DAY);
            sunriseMinute = calendar.get(Calendar.MINUTE);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        }


         // month-1 turns the 1-based month back into Calendar's 0-based one. The result is loaded
         // into calendar and the hour and minute are read again, so the picker starts from the
         // shifted time rather than the raw one.
         timeMillis = PrayerUtils.toMillisBeforeWindow(day, month-1, year, sunriseHour, sunriseMinute, 0);
         PrayerUtils.toMillis(day, month-1, year, sunriseHour, sunriseMinute, 0);
        calendar.setTimeInMillis(timeMillis);
        sunriseHour = calendar.get(Calendar.HOUR_OF_DAY);
        sunriseMinute = calendar.get(Calendar.MINUTE);
        speakerIcon = findViewById(R.id.speaker);
        increaseButton = findViewById(R.id.button1);
        decreaseButton = findViewById(R.id.button2);
        okButton = findViewById(R.id.okbutton);
        prevDayText = findViewById(R.id.textView1);
        dayText = findViewById(R.id.textView2);
        nextDayText = findViewById(R.id.textView3);
        prevDayText.setText(String.valueOf(currentDayOffset-1));
        dayText.setText(String.valueOf(currentDayOffset));
        nextDayText.setText(String.valueOf(currentDayOffset+1));
        athaanButton = findViewById(R.id.selectbt);
        homeIcon=(ImageView) findViewById(R.id.homeicon);
        alarmSoundIcon = findViewById(R.id.alarmSoundIcon);
        // The icon matches the stored flag on entry: on when true, off otherwise.
        alarmSoundIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(PreferenceHelper.getBooleanPref(Settings.this, "alarmsound", "sunrise") ? speakerOnDrawable : speakerOffDrawable, null, getPackageName())));
        madhabGroup = findViewById(R.id.madhabGroup);
        shaafiButton = findViewById(R.id.shaafiButton);
        hanafiButton = findViewById(R.id.hanafiButton);

        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        athaanButton.setOnClickListener(this);
        speakerIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        alarmSoundIcon.setOnClickListener(this);

        // These clicks reach onClick but match none of its branches; madhab saving happens in
        // onCheckedChanged.
        shaafiButton.setOnClickListener(this);
        hanafiButton.setOnClickListener(this);
        athaanNames = loadAthaanNames();
        athaanType = PreferenceHelper.getStringPref(Settings.this, "settings", "athaanType");
        // An empty stored type takes the first list entry, Haram Shareef, and saves it, so
        // AthaanService reads the same value the button shows.
        if (athaanType.equals("")) {
            athaanButton.setText(athaanNames.get(0));
            athaanType = athaanNames.get(0);
            PreferenceHelper.putStringPref(Settings.this, "settings", "athaanType", athaanNames.get(0));
        } else {
            athaanButton.setText(athaanType);
        }

        PrayerUtils.madhab = PreferenceHelper.getStringPref(Settings.this, "settings", "MadhabCalc");

        // Any value other than Shaafi or Hanafi falls back to Shaafi, which is also saved.
        if (PrayerUtils.madhab.equals("Shaafi")) {
            shaafiButton.setChecked(true);
        } else if (PrayerUtils.madhab.equals("Hanafi")) {
            hanafiButton.setChecked(true);
        } else {
            shaafiButton.setChecked(true);
            PrayerUtils.madhab = "Shaafi";
            PreferenceHelper.putStringPref(Settings.this, "settings", "MadhabCalc", "Shaafi");
        }

        // The listener is set after the initial setChecked calls, so restoring the stored choice
        // does not save it again or send the madhab broadcast.
        madhabGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 999 yields a dialog: a time picker at the stored hour and minute, in
        // 12-hour mode because of the false argument.
        if (id != 999) {
            return null;
        }
        return new TimePickerDialog(this, timeSetListener, sunriseHour, sunriseMinute, false);
    }

    private void showAthaanDialog() {
        // A new Dialog is built on each call, so the field points to the latest one, which the
        // handlers below dismiss.
        athaanDialog = new Dialog(this);
        athaanDialog.setTitle("Select Notification Type");
        athaanDialog.setContentView(R.layout.select);
        // Outside taps do not close the dialog; it closes only through the back button or a
        // selection.
        athaanDialog.setCanceledOnTouchOutside(false);
        final ListView listView = athaanDialog.findViewById(R.id.athaanlist);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, athaanNames));
        Button backButton = athaanDialog.findViewById(R.id.backathaan);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                athaanDialog.dismiss();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                String selectedAthaan = listView.getItemAtPosition(position).toString();
                athaanButton.setText(selectedAthaan);
                // A playing preview is stopped and dropped so it does not keep playing the old
                // sound after the choice changes.
                if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Saved at once, with no separate confirm step; AthaanService reads this key on
                // its next start.
                PreferenceHelper.putStringPref(Settings.this, "settings", "athaanType", selectedAthaan);
                athaanDialog.dismiss();
            }

        });

        athaanDialog.show();
    }

    /**
     * Order matters: entry 0 is the default type used in onCreate.
     */
    private ArrayList<String> loadAthaanNames() {
        ArrayList<String> lstNames = new ArrayList<String>();
        lstNames.add("Haram Shareef");
        lstNames.add("Hafil Thowheed");
        lstNames.add("Hafil Ahmed Salih");
        lstNames.add("Hafil Hasan");
        lstNames.add("Thakbeer");

        lstNames.add("Alert Sound");
        lstNames.add("Beep Sound");
        return lstNames;

    }

    /**
     * Pads one digit with a leading zero by string concatenation: 7 gives "07", 12 gives "12".
     */
    private static String formatTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        } else {
            return 0 + String.valueOf(value);
        }
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // store the data in one string and set it to text
            sunriseHour = hourOfDay;
            sunriseMinute=minute;
            // Stored as "HH:mm" under "sunrise" in "settings"; for example, 6:05 gives "06:05".
            String timeStr = formatTwoDigits(sunriseHour) + ":" + formatTwoDigits(sunriseMinute);
            sunriseTimeButton.setText(formatTwoDigits(sunriseHour)+":"+ formatTwoDigits(sunriseMinute));
            PreferenceHelper.putStringPref(Settings.this, "settings", "sunrise",timeStr);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow returns home, and the call then still passes to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                openHome();
                break;
        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Maps the seven names from loadAthaanNames to raw sounds. An unmatched name creates nothing
     * and leaves mediaPlayer as it was.
     */
    private void playAthaan(String athName) {
        if (athName.equals("Thakbeer")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.thakbeer);
        } else if (athName.equals("Haram Shareef")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.adhan);
        } else if (athName.equals("Alert Sound")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.notification);
        } else if (athName.equals("Beep Sound")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        } else if (athName.equals("Hafil Thowheed")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.thawheed);
        } else if (athName.equals("Hafil Hasan")) {
            mediaPlayer = MediaPlayer.create(this, R.raw.hasan);
        }else if(athName.equals("Hafil Ahmed Salih")){
            mediaPlayer = MediaPlayer.create(this, R.raw.ahmed_salih);
        }
        // The stop icon is shown before the null check, whether or not a player was created.
        int resourceId = getResources().getIdentifier("@drawable/stop", null, getPackageName());
        speakerIcon.setImageDrawable(getResources().getDrawable(resourceId));
        // MediaPlayer.create returns null if the resource cannot be prepared, so start and the
        // completion listener are set only on a real player.
        if(mediaPlayer!=null){
            mediaPlayer.start();
            // On completion the player is released and the reference cleared, so the next speaker tap
            // starts playback again instead of stopping.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    int resourceId = getResources().getIdentifier("@drawable/play", null, getPackageName());
                    mp.release();
                    mediaPlayer = null;
                    speakerIcon.setImageDrawable(getResources().getDrawable(resourceId));

                }
            });
        }


    }

    @Override
    public void onBackPressed() {
        // Back frees the preview, then returns to Salah_timings the same way the home icon does.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        Intent i = new Intent(Settings.this, Salah_timings.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Intent startNotify;
        // The choice is saved to "MadhabCalc" in "settings". Then, on every change, an explicit
        // broadcast with PrayerUtils.madhabChangedAction goes to MyAlarmReceiver.
        if (checkedId == shaafiButton.getId()) {
            PreferenceHelper.putStringPref(Settings.this, "settings", "MadhabCalc", "Shaafi");

        } else if (checkedId == hanafiButton.getId()) {
            PreferenceHelper.putStringPref(Settings.this, "settings", "MadhabCalc", "Hanafi");

        }
        startNotify = new Intent(this, MyAlarmReceiver.class);
        startNotify.setAction(PrayerUtils.madhabChangedAction);
        this.sendBroadcast(startNotify);

    }
}
