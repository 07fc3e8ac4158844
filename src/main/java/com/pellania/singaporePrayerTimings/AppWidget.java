/*
 * Runs a home-screen widget that shows the day's prayer times, a countdown to the next prayer, the
 * Hijri date and an alarm-sound icon for each prayer. On each accepted broadcast, updateWidget
 * reloads one month of times from a bundled JSON resource into a database table when the month has
 * changed or the table is empty. It then reads the rows back into parallel arrays, picks the next
 * prayer by comparing the current minute with each time, builds the countdown text and colours,
 * and pushes one RemoteViews to the first widget. The steps share state through instance and
 * static fields, so their order in updateWidget matters. Refresh is kept going by alarms that each
 * broadcast re-arms, plus a background update service started on enable or when missing.
 */
package com.pellania.singaporePrayerTimings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.PrayerTiming;
import app.prayer.timing.TimingDatabase;
import org.json.JSONObject;

public class AppWidget extends AppWidgetProvider {

	/**
	 * Static, so shared by every instance in the process; updateWidget sets them before any other
	 * method reads them. currentMonth is 1-based (Calendar.MONTH + 1), so callers of
	 * PrayerUtils.toMillis subtract 1 and monthName takes it as is.
	 */
	static int currentMonth,currentYear;
	/**
	 * nextDay is set in updateWidget to the day-of-month 24 hours from now.
	 */
	static int currentDay,nextDay;
	/**
	 * Scratch values that fillLists overwrites for each row; dateKey ends up as "day/month/year"
	 * from the stored strings.
	 */
	String dayNumber,monthNumber,yearNumber,dateKey;
    String subuhTime,sunriseTime, luharTime, asarTime, maghribTime, ishaTime;
	/**
	 * Parallel arrays rebuilt by fillLists, where the same index is the same table row; the rest
	 * of the class reads index 0 as today and index 1 as the following day.
	 */
	String[] dates, subuhTimes, sunriseTimes, luharTimes, asarTimes, maghribTimes, ishaTimes;

	/**
	 * Buffers that fillLists clears and refills on every call before converting them to the arrays
	 * above.
	 */
	ArrayList<String> subuhList = new ArrayList<>();
    ArrayList<String> sunriseList = new ArrayList<>();
    ArrayList<String> luharList = new ArrayList<>();
	ArrayList<String> asarList = new ArrayList<>();
	ArrayList<String> maghribList = new ArrayList<>();
	ArrayList<String> ishaList = new ArrayList<>();
	/**
	 * Rows returned by TimingDatabase.queryTimings; fillLists walks them in order.
	 */
	ArrayList<PrayerTiming> prayerTimesList = new ArrayList<>();
	ArrayList<String> dateKeys = new ArrayList<String>();
    
    /**
     * Created in loadPrayerTimes; fillLists appends to it and resets its length after each key, so
     * it must be non-null before fillLists runs.
     */
    StringBuilder keyBuilder;

	PrayerTiming prayerTimes;
	TimingDatabase databaseHelper;
	Context context;
	
	String nextPrayerText;
	
	/**
	 * After updateStateFlags, exactly one of these flags and isNextSunrise is true; the countdown
	 * text, the colours and the Hijri date each branch on that one flag.
	 */
	boolean isBeforeSubuh = false,isNextLuhar = false,isNextAsar = false,
			isNextMaghrib = false,isNextIsha = false,isAfterIsha = false;
	
	boolean isNextSunrise = false;

	/**
	 * Arms the periodic broadcast that drives onReceive; called from onEnabled, onReceive and
	 * onUpdate.
	 */
	private void scheduleAlarm(Context context) {

		// Each setAction call replaces the previous one, so the intent finally carries only
		// ACTION_APPWIDGET_UPDATE, which is one of the actions onReceive accepts.
		Intent intent = new Intent(context,AppWidget.class);
	    intent.setAction(Intent.ACTION_TIME_TICK);
	    intent.setAction(Intent.ACTION_TIME_CHANGED);
	    intent.setAction(Intent.ACTION_DATE_CHANGED);
	    intent.setAction(Intent.ACTION_TIMEZONE_CHANGED);
	    intent.setAction(PrayerUtils.madhabChangedAction);
	    intent.setAction(Intent.ACTION_BOOT_COMPLETED);
        intent.setAction(Intent.ACTION_SCREEN_OFF);
        intent.setAction(Intent.ACTION_SCREEN_ON);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		// Request code 0 with the same action and component yields the same PendingIntent on every
		// call, so rescheduling replaces the pending alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 ,intent ,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// From API 23 the alarm is a one-shot exact alarm that fires 6 seconds later even in idle
		// mode, so it keeps going only because each accepted broadcast calls scheduleAlarm again;
		// below that, one repeating alarm fires every 6 seconds starting now.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 6 * 1000,pendingIntent);
        }else{
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),
                    6 * 1000, pendingIntent);
        }
	}
	
	//launch intent to open the app
	private RemoteViews setLaunchIntent(RemoteViews rView,Context context) {
		// A tap anywhere on the widget background opens the Salah_timings activity.
		Intent i = new Intent(context, Salah_timings.class);
		PendingIntent launchIntent = PendingIntent.getActivity(context, 0,
				i, 0);
		rView.setOnClickPendingIntent(R.id.w_bgLayout, launchIntent);
		return rView;
	}
	
	/**
	 * Reads the state flags, so it must run after updateStateFlags.
	 */
	private void updateHijriDate(RemoteViews updateViews, Context context) {
		boolean nextDayHijri;
		
		// Once Isha is the next prayer or has passed, which covers the whole time after Maghrib
		// until midnight, the next day's Hijri date is requested.
		if(isNextIsha == true || isAfterIsha == true) {
			nextDayHijri = true;	
		}else {
			nextDayHijri = false;
		}
		
		System.out.println("nextDayHijri===="+nextDayHijri);

		String formattedDate = PrayerUtils.formatHijriDate(context, nextDayHijri);
        updateViews.setTextViewText(R.id.w_hijri, formattedDate);
	}

	/**
	 * Maps 1–12 to the lowercase month keys used at the top level of the JSON resource; any other
	 * number gives "", and the caller's getJSONObject then throws inside its try block.
	 */
	private String monthName(int monthNumber) {
		String monthName = "";

		if(monthNumber == 1) {
			monthName = "january";
		}

		if(monthNumber == 2) {
			monthName = "february";
		}

		if(monthNumber == 3) {
			monthName = "march";
		}

		if(monthNumber == 4) {
			monthName = "april";
		}

		if(monthNumber == 5) {
			monthName = "may";
		}

		if(monthNumber == 6) {
			monthName = "june";
		}

		if(monthNumber == 7) {
			monthName = "july";
		}

		if(monthNumber == 8) {
			monthName = "august";
		}

		if(monthNumber == 9) {
			monthName = "september";
		}

		if(monthNumber == 10) {
			monthName = "october";
		}

		if(monthNumber == 11) {
			monthName = "november";
		}

		if(monthNumber == 12) {
			monthName = "december";
		}

		return monthName;
	}

	/**
	 * Returns the epoch millis of subuh for the given day, 1-based month and year from the raw
	 * resource, or 0 if the lookup or parse fails.
	 */
	private long getSubuhMillis(int nextDay,int nextMonth,int nextYear) throws IOException {
        long subuhMillis = 0;
        // Uses the context field, which updateWidget sets before updateStateFlags can reach this
        // method.
        InputStream inputStream = context.getResources().openRawResource(R.raw.sgdata);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            int n;
            // Copies the whole resource into memory 1024 chars at a time, because JSONObject needs
            // the complete text.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }

        String jsonString = writer.toString();

        try {
            JSONObject doc = new JSONObject(jsonString);
            JSONObject pt = doc.getJSONObject(monthName(nextMonth));


            // Day keys are unpadded numbers such as "1" or "31", so Integer.toString gives the
            // right key.
            JSONObject date = pt.getJSONObject(Integer.toString(nextDay));

            String subuh = date.getString("subuh");
            String luhr = date.getString("Luhr");
            String asar = date.getString("Asr");
            String hanafi = date.getString("Hanafi");
            String maghrib = date.getString("Maghrib");
            String isha = date.getString("Isha");
            String ishaH = date.getString("IshaH");
            date.getString("sunrise");

            ArrayList<String> prayertimes = new ArrayList<String>();

            prayertimes.add(subuh);
            prayertimes.add(luhr);
            prayertimes.add(asar);
            prayertimes.add(hanafi);
            prayertimes.add(maghrib);
            prayertimes.add(isha);
            prayertimes.add(ishaH);

            String nextSubuh = prayertimes.get(0);

            String[] timeTokens = nextSubuh.split(":");

            // Writes the looked-up subuh time into subuhTimes[0]; this side effect is what the
            // after-Isha countdown and the widget's subuh row then show.
            subuhTimes[0] = nextSubuh;

            // The time string is "H:MM"; the tokens are trimmed because the stored values may
            // contain spaces.
            int startHour = Integer.valueOf(timeTokens[0].trim());
            int startMinute = Integer.valueOf(timeTokens[1].trim());

            // The month is passed zero-based to toMillis, and seconds are 0, so the result is on a
            // whole minute.
            subuhMillis = PrayerUtils.toMillis(nextDay, (nextMonth - 1),nextYear, startHour, startMinute, 0);
        } catch (Exception e) {
            // unreadable data: fall back to 0
        }

        return subuhMillis;
    }
	
	
    // load the current month's prayer times from the raw resource into the table
  	private void loadMonthTimings(
  			Context context,
  			boolean showDialog) throws IOException {
  		// One PrayerTiming object is refilled with each day's values and passed to insertTiming
  		// once per day.
  		prayerTimes = new PrayerTiming();
  		
  		InputStream inputStream = context.getResources().openRawResource(R.raw.sgdata);
  		Writer writer = new StringWriter();
  			char[] buffer = new char[1024];
  			try {
  				Reader reader = new BufferedReader(
  						new InputStreamReader(inputStream));
  				int n;
  				while ((n = reader.read(buffer)) != -1) {
  					writer.write(buffer, 0, n);
  				}
  			} finally {
  				inputStream.close();
  			}

  			String jsonString = writer.toString();
  			
  			try {
  				JSONObject doc = new JSONObject(jsonString);
  				JSONObject pt = doc.getJSONObject(monthName(currentMonth));

  				// The month object's entry count is used as the last day, so the loop expects keys
  				// "1" through that count with none missing.
  				int length = pt.length();

  				// The table is emptied first, so afterwards it holds only this month; an exception
  				// partway leaves only the days inserted before it.
  				databaseHelper.deleteAllTimings(); // clear All Timings from table

  				// loop to insert timings into table
  				for(int i = 1; i <= length; i++) {// day cannot be start with 0
  					String k = Integer.toString(i); // get day key
  					JSONObject date = pt.getJSONObject(k); 

  					// get all prayer timings
  					String subuh = date.getString("subuh"); 
  					String luhr = date.getString("Luhr"); 
  					String asar = date.getString("Asr");
  					String hanafi = date.getString("Hanafi");
  					String maghrib = date.getString("Maghrib");
  					String isha = date.getString("Isha"); 
  					String ishaH = date.getString("IshaH"); 
  					String sunrise = date.getString("sunrise"); 

  					// Month and year are stored as plain decimal strings, and fillLists joins them
  					// into the "day/month/year" keys that the after-Isha countdown splits on "/".
  					String mn = Integer.toString(currentMonth);
  					String yr = Integer.toString(currentYear);

  					/*
  					 * fill PrayerTiming(model) Table fields and finally insert into table
  					 */
  					prayerTimes.setDay(k);
  					prayerTimes.setMonth(mn);
  					prayerTimes.setYear(yr);

  					prayerTimes.setSubuh(subuh);
  					prayerTimes.setSunrise(sunrise);
  					prayerTimes.setLuhar(luhr);
  					prayerTimes.setAsar(asar);
  					prayerTimes.setAsarH(hanafi);
  					prayerTimes.setMagrib(maghrib);
  					prayerTimes.setIsha(isha);
  					prayerTimes.setIshaH(ishaH);
  					prayerTimes.setArea("kayalpatnam");
  					prayerTimes.setAddress("Kayalpatnam,Tuticorin,TamilNadu");
  					// Insert into table
  					databaseHelper.insertTiming(prayerTimes);
  				}
  				System.out.println("widget issue checking 2");
  			} catch(Exception e) {
  				e.printStackTrace();
  			}
	}
  	
  	/**
  	 * Builds the countdown text for the flag updateStateFlags chose, so it must run after that
  	 * method and after loadPrayerTimes has filled the arrays.
  	 */
  	private void updateNextPrayerText() {

  		Calendar currCal = Calendar.getInstance();
  		
  		int h = currCal.get(Calendar.HOUR_OF_DAY);
		int m = currCal.get(Calendar.MINUTE);
		
  		// Now is built from hour and minute with seconds 0, and every target time is built the
  		// same way, so each difference is a whole number of minutes.
  		long currentMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1), currentYear,h, m, 0);

  		// updateStateFlags picked this branch only because now was earlier than the same target
  		// computed the same way, so diffMillis here is positive and at least one minute.
  		if (isBeforeSubuh == true){

			String subuhTime = subuhTimes[0];

			String[] timeTokens = subuhTime.split(":");

			int startHour = Integer.parseInt(timeTokens[0]);
			int startMinute = Integer.parseInt(timeTokens[1]);

			long subuhMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, startHour, startMinute, 0);
			
			long diffMillis = subuhMillis - currentMillis;
			currCal.setTimeInMillis(diffMillis);

			// The long division truncates before the double is stored, so hrs and mins are whole
			// numbers; for 90 minutes (5,400,000 ms), hrs is 1 and mins is 90 % 60 = 30, giving "1
			// hour 30 minutes to Subhu".
			double hrs = diffMillis / (60 * 60 * 1000);
			double mins = diffMillis / (60 * 1000) % 60;
			

			int timeInMinutes = (int) mins;
			int timeInHours = (int) hrs;
			
			// "minute" is singular only when the minute part is exactly 1; for example, 61 minutes
			// gives "1 hour 1 minute to Subhu".
			if(timeInMinutes == 1)  {
				
				if(timeInHours != 0) {
					if(timeInHours == 1) {
						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to Subhu";
					}else {
						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to Subhu";
					}
					
				}else {
					if (timeInMinutes == 0) {
						nextPrayerText = "Time for Subhu";
					} else {

						nextPrayerText = Math.abs(timeInMinutes)+" minute" + " to Subhu";
					}
				}
				
			}else {
				
				if(timeInHours != 0) {
					if(timeInHours == 1) {
						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to Subhu";
					}else {
						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to Subhu";
					}
					
				}else {
					if (timeInMinutes == 0) {
						nextPrayerText = "Time for Subhu";
					} else {

						nextPrayerText = Math.abs(timeInMinutes)+" minutes" + " to Subhu";
					}
				}
			}

		}else if (isNextSunrise == true){

  			// Sunrise, like subuh, is stored as a morning hour and is used without adding 12.
  			String sunriseTime = sunriseTimes[0];

			String[] timeTokens = sunriseTime.split(":");

			int startHour = Integer.parseInt(timeTokens[0]);
			int startMinute = Integer.parseInt(timeTokens[1]);

  			long sunriseMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, startHour, startMinute, 0);
  			
  			long diffMillis = sunriseMillis - currentMillis; 
  			currCal.setTimeInMillis(diffMillis);
  			
  			double hrs = diffMillis / (60 * 60 * 1000);
  			double mins = diffMillis / (60 * 1000) % 60;  
  			
  			int timeInMinutes = (int) mins;
  			int timeInHours = (int) hrs;
  			
  			if(timeInMinutes == 1)  {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to SunRise";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to SunRise";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Sunrise";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes)+" minute" + " to Sunrise";
  					}
  				}
  			}else {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to SunRise";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to SunRise";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Sunrise";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes)+" minutes" + " to Sunrise";
  					}
  				}
  			}
  		}else if (isNextLuhar == true){
  			
  			String luhrTime = luharTimes[0];
  			
  			String[] timeTokens = luhrTime.split(":");
  			
  			long zuhrMillis = 0;

  			// Luhar times are stored in 12-hour form: 12 stays as noon and any other hour gets 12
  			// added, so "1:05" becomes 13:05 and "12:55" stays 12:55; at 11:20 the first gives "1
  			// hour 45 minutes to Zuhr".
  			if(Integer.parseInt(timeTokens[0]) == 12) {
				zuhrMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
			}else {
				zuhrMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, Integer.parseInt(timeTokens[0])+12, Integer.parseInt(timeTokens[1]), 0);
			}
  			
  			long diffMillis = zuhrMillis - currentMillis; 
  			currCal.setTimeInMillis(diffMillis);
  			
  			double hrs = diffMillis / (60 * 60 * 1000);
  			double mins = diffMillis / (60 * 1000) % 60;  
  			
  			int timeInMinutes = (int) mins;
  			int timeInHours = (int) hrs;
  			
  			if(timeInMinutes == 1)  {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to Zuhr";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to Zuhr";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Luhar";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes)+" minute" + " to Zuhr";
  					}
  				}
  			}else {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to Zuhr";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to Zuhr";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Luhar";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes)+" minutes" + " to Zuhr";
  					}
  				}
  			}
  		}else if (isNextAsar == true){

  			String asarTime = asarTimes[0];
  			
  			String[] timeTokens = asarTime.split(":");
  			  			
  			// Asar, Maghrib and Isha always get 12 added to the stored hour, the same conversion
  			// updateStateFlags uses, so the branch choice and the countdown agree.
  			long asarMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, Integer.parseInt(timeTokens[0])+12, Integer.parseInt(timeTokens[1]), 0);

  			long diffMillis = asarMillis - currentMillis;
  			currCal.setTimeInMillis(diffMillis);
  			
  			
  			double hrs = diffMillis / (60 * 60 * 1000);
  			double mins = diffMillis / (60 * 1000) % 60;  
  			
  			int timeInMinutes = (int) mins;
  			int timeInHours = (int) hrs;
  			
  			  			
  			if(timeInMinutes == 1)  {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to Asar";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to Asar";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Asar";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes) + " minute to Asar";
  					}
  				}
  			}else {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to Asar";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to Asar";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Asar";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes) + " minutes to Asar";
  					}
  				}
  			}
  			
  			
  		}else if (isNextMaghrib == true){

			String maghribTime = maghribTimes[0];

			String[] timeTokens = maghribTime.split(":");

			long maghribMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, Integer.parseInt(timeTokens[0])+12, Integer.parseInt(timeTokens[1]), 0);

			long diffMillis = maghribMillis - currentMillis;
			currCal.setTimeInMillis(diffMillis);

			double hrs = diffMillis / (60 * 60 * 1000);
			double mins = diffMillis / (60 * 1000) % 60;

			int timeInMinutes = (int) mins;
			int timeInHours = (int) hrs;

			if(timeInMinutes == 1)  {
				if(timeInHours != 0) {
					if(timeInHours == 1) {
						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to Maghrib";
					}else {
						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to Maghrib";
					}

				}else {
					if (timeInMinutes == 0) {
						nextPrayerText = "Time for Maghrib";
					} else {

						nextPrayerText = Math.abs(timeInMinutes) + " minute to Maghrib";
					}
				}
			}else {
				if(timeInHours != 0) {
					if(timeInHours == 1) {
						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to Maghrib";
					}else {
						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to Maghrib";
					}

				}else {
					if (timeInMinutes == 0) {
						nextPrayerText = "Time for Maghrib";
					} else {

						nextPrayerText = Math.abs(timeInMinutes) + " minutes to Maghrib";
					}
				}
			}


		}else if (isNextIsha == true){

  			String ishaTime = ishaTimes[0];
  			
  			String[] timeTokens = ishaTime.split(":");
  			
  			long ishaMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear,Integer.parseInt(timeTokens[0])+12, Integer.parseInt(timeTokens[1]), 0);
  			
  			long diffMillis = ishaMillis - currentMillis;
  			currCal.setTimeInMillis(diffMillis);
  			
  			
  			double hrs = diffMillis / (60 * 60 * 1000);
  			double mins = diffMillis / (60 * 1000) % 60;  
  			
  			int timeInMinutes = (int) mins;
  			int timeInHours = (int) hrs;
  			
  			  			
  			if(timeInMinutes == 1)  {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minute" + " to Isha";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minute" + " to Isha";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Isha";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes) + " minute to Isha";
  					}
  				}
  			}else {
  				if(timeInHours != 0) {
  					if(timeInHours == 1) {
  						nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+" minutes" + " to Isha";
  					}else {
  						nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+" minutes" + " to Isha";
  					}
  					
  				}else {
  					if (timeInMinutes == 0) {
  						nextPrayerText = "Time for Isha";
  					} else {
  						
  						nextPrayerText = Math.abs(timeInMinutes) + " minutes to Isha";
  					}
  				}
  			}
  			
  		}else if (isAfterIsha == true){
 			// After Isha the target is the next row's subuh; reading index 1 throws when there is
 			// only one row, and the catch below then counts to the first day of the next month.
 			try {
				String subuhTime = subuhTimes[1];

                String[] timeTokens = subuhTime.split(":");

                String nextDateValue = dates[1];

                String[] tokens = nextDateValue.split("/");

                // dates[1] is "day/month/year" with a 1-based month, hence the -1. At 21:30, with
                // next subuh at 5:45, the difference is 8 hours 15 minutes, giving "8 hours 15
                // minutes to Subhu".
                long subuhMillis = PrayerUtils.toMillis(Integer.parseInt(tokens[0]), (Integer.parseInt(tokens[1])-1), Integer.parseInt(tokens[2]), Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);

                long diffMillis = subuhMillis - currentMillis;
                currCal.setTimeInMillis(diffMillis);

                double hrs = diffMillis / (60 * 60 * 1000);
                double mins = diffMillis / (60 * 1000) % 60;

                int timeInMinutes = (int) mins;
                int timeInHours = (int) hrs;

                // Only the minute word switches between singular and plural; the hour word is
                // still chosen below.
                String minutes = "";
                if(timeInMinutes == 1) {
                    minutes = " minute";
                }else{
                    minutes = " minutes";
                }

                if(timeInHours != 0) {
                    if(timeInHours == 1) {
                        nextPrayerText = timeInHours+" hour "+Math.abs(timeInMinutes)+minutes + " to Subhu";
                    }else {
                        nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+minutes + " to Subhu";
                    }

                }else {
                    nextPrayerText = Math.abs(timeInMinutes)+minutes +" to Subhu";
                }

 			}catch (ArrayIndexOutOfBoundsException e) {
				// last day of the month: first subuh of the next month
				String subuhTime = subuhTimes[0];

                String[] timeTokens = subuhTime.split(":");

                // Here subuhTimes[0] holds the next month's day-1 subuh, written by getSubuhMillis
                // when updateStateFlags found no second row; dates[0] still gives the current
                // month and year.
                String date = dates[0];

                String[] tokens = date.split("/");

                long subuhMillis;
                // In December the target is day 1 of month index 0 in the next year; otherwise the
                // 1-based month from the key is passed as a zero-based index, which is the
                // following month, so 5 becomes index 5.
                if(Integer.parseInt(tokens[1]) == 12) {
                    subuhMillis = PrayerUtils.toMillis(1, 0, Integer.parseInt(tokens[2]) + 1, Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                }else {
                    subuhMillis = PrayerUtils.toMillis(1, Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]), Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                }

                long diffMillis = subuhMillis - currentMillis;
                currCal.setTimeInMillis(diffMillis);

                double hrs = diffMillis / (60 * 60 * 1000);
                double mins = diffMillis / (60 * 1000) % 60;

                int timeInMinutes = (int) mins;
                int timeInHours = (int) hrs;

                String minutes = "";
                if(timeInMinutes == 1) {
                    minutes = " minute";
                }else {
                    minutes = " minutes";
                }

                if(timeInHours != 0) {
                    nextPrayerText = timeInHours+" hours "+Math.abs(timeInMinutes)+minutes + " to Subhu";
                }else {
                    nextPrayerText = Math.abs(timeInMinutes)+minutes + " to Subhu";
                }
			}

  		}
  		
  	}
    
    /**
     * Gives the upcoming prayer's name and time views "#000000" and every other row "#29b25f". The
     * before-subuh and after-Isha cases both mark subuh, because after Isha the next prayer is the
     * following subuh.
     */
    private void updatePrayerTextColors(RemoteViews updateViews) {
    	if(isBeforeSubuh == true || isAfterIsha == true) {
    		updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#000000"));
  			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#000000"));
    		
  			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#29b25f"));
    	}else if (isNextSunrise == true) {

			updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#000000"));
			updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#000000"));

			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#29b25f"));

		} else if (isNextLuhar == true){
  			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#000000"));
  			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#000000"));
  			
  			updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#29b25f"));
    		updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#29b25f"));
    		updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#29b25f"));
  			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#29b25f"));
  		}else if (isNextAsar == true){
			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#000000"));
			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#000000"));

			updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#29b25f"));
  		}else if (isNextMaghrib == true){
			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#000000"));
			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#000000"));

			updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#29b25f"));
  		}else if (isNextIsha == true){
			updateViews.setTextColor(R.id.w_n_isha, Color.parseColor("#000000"));
			updateViews.setTextColor(R.id.w_h_isha, Color.parseColor("#000000"));

			updateViews.setTextColor(R.id.w_n_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_subuh, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_luhar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_asar, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_magrib, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_n_sunrise, Color.parseColor("#29b25f"));
			updateViews.setTextColor(R.id.w_h_sunrise, Color.parseColor("#29b25f"));
  		}

	}
    
    /**
     * Each prayer's icon follows a boolean stored under its own key in the "alarmsound"
     * preferences; sunrise has no icon.
     */
    private void updateAlarmIcons(Context context,RemoteViews updateViews) {
        boolean subhu = PreferenceHelper.getBooleanPref(context, "alarmsound", "subhu");
        boolean luhaar = PreferenceHelper.getBooleanPref(context, "alarmsound", "luhar");
        boolean asr = PreferenceHelper.getBooleanPref(context, "alarmsound", "asar");
        boolean magrib = PreferenceHelper.getBooleanPref(context, "alarmsound", "magrib");
        boolean esha = PreferenceHelper.getBooleanPref(context, "alarmsound", "isha");

        if (subhu) {
            updateViews.setImageViewResource(R.id.w_cn_subuh, R.drawable.widspeaker_on);
        } else {
            updateViews.setImageViewResource(R.id.w_cn_subuh, R.drawable.widspeaker_off);
        }

        if (luhaar) {
            updateViews.setImageViewResource(R.id.w_cn_luhar, R.drawable.widspeaker_on);
        } else {
            updateViews.setImageViewResource(R.id.w_cn_luhar, R.drawable.widspeaker_off);
        }

        if (asr) {
            updateViews.setImageViewResource(R.id.w_cn_asar, R.drawable.widspeaker_on);
        } else {
            updateViews.setImageViewResource(R.id.w_cn_asar, R.drawable.widspeaker_off);
        }

        if (magrib) {
            updateViews.setImageViewResource(R.id.w_cn_magrib, R.drawable.widspeaker_on);
        } else {
            updateViews.setImageViewResource(R.id.w_cn_magrib, R.drawable.widspeaker_off);
        }

        if (esha) {
            updateViews.setImageViewResource(R.id.w_cn_isha, R.drawable.widspeaker_on);
        } else {
            updateViews.setImageViewResource(R.id.w_cn_isha, R.drawable.widspeaker_off);
        }

    }
    
    private void startUpdateService(Context context) {
		final Intent service = new Intent(context, updateWidgetService.class);
        // Uses startForegroundService from API 26, where a plain start from the background is
        // refused, and startService below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
	}
	
	/**
	 * Turns prayerTimesList into the parallel arrays in row order, so array index i always matches
	 * row i of the last query.
	 */
	private void fillLists(boolean showDialog) {

		// The lists are emptied first, so the arrays below hold only the rows just queried.
		subuhList.clear();
		sunriseList.clear();
		luharList.clear();
		asarList.clear();
		maghribList.clear();
		ishaList.clear();
		dateKeys.clear();
		for (int i = 0; i < prayerTimesList.size(); i++) {
			dayNumber = prayerTimesList.get(i).getDay();
			monthNumber = prayerTimesList.get(i).getMonth();
			yearNumber = prayerTimesList.get(i).getYear();
            subuhTime = prayerTimesList.get(i).getSubuh();
            sunriseTime = prayerTimesList.get(i).getSunrise();
            luharTime = prayerTimesList.get(i).getLuhar();
			asarTime = prayerTimesList.get(i).getAsar();
			maghribTime = prayerTimesList.get(i).getMagrib();
			ishaTime = prayerTimesList.get(i).getIsha();
			
			// Builds "day/month/year" from the stored strings, then resets the builder so the next
			// row starts empty.
			keyBuilder.append(dayNumber);
			keyBuilder.append("/");
			keyBuilder.append(monthNumber);
			keyBuilder.append("/");
			keyBuilder.append(yearNumber);
			
			dateKey = keyBuilder.toString();

			keyBuilder.setLength(0);

            subuhList.add(subuhTime);
            sunriseList.add(sunriseTime);
            luharList.add(luharTime);
            asarList.add(asarTime);
            maghribList.add(maghribTime);
            ishaList.add(ishaTime);
            dateKeys.add(dateKey);
		}

		// The arrays are fresh copies each call, sized to the row count; with no rows they are
		// empty, and reading index 0 later throws.
		dates = dateKeys.toArray(new String[dateKeys.size()]);
        subuhTimes = subuhList.toArray(new String[subuhList.size()]);
        sunriseTimes = sunriseList.toArray(new String[sunriseList.size()]);
        luharTimes = luharList.toArray(new String[luharList.size()]);
		asarTimes = asarList.toArray(new String[asarList.size()]);
		maghribTimes = maghribList.toArray(new String[maghribList.size()]);
		ishaTimes = ishaList.toArray(new String[ishaList.size()]);
	}
	
    
  	/**
  	 * Fills the arrays from the table and falls back to loading the month from the resource when
  	 * the query returns nothing; updateWidget calls it after its own month check.
  	 */
  	public void loadPrayerTimes(Context context) {
		
		keyBuilder = new StringBuilder();

		String query = "SELECT * FROM timing";

		// The current day is passed along with the query, and the code after it reads the first
		// row as today.
		prayerTimesList = databaseHelper.queryTimings(query, currentDay);
		
		System.out.println("ARRAYLIST SIZE Widget::"+prayerTimesList.size()+"."+currentDay);
		
		if (prayerTimesList.size() > 0) {

			fillLists(false);

		} else { // if table is empty
			// load the current month's timings
			try {

                // When the fallback load or second query throws, the error is dropped and the
                // arrays keep whatever they held before.
                loadMonthTimings(context, true);

                prayerTimesList = databaseHelper.queryTimings(query, currentDay);
                fillLists(false);

			} catch (Exception e) {

				}
			}
	}
  	
  	/**
  	 * Compares now with today's subuh, sunrise, Luhar, Asar, Maghrib and Isha in that order and
  	 * sets the flag for the first time not yet reached, or isAfterIsha when all have passed.
  	 */
  	public void updateStateFlags() {
  		Calendar currCal = Calendar.getInstance();
  		
  		int h = currCal.get(Calendar.HOUR_OF_DAY);
		int m = currCal.get(Calendar.MINUTE);
		
  		// Built exactly as updateNextPrayerText builds it, so the flag chosen here always matches
  		// the branch that computes the countdown.
  		long currentMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, h, m, 0);
  		
  		String[] timeTokens = subuhTimes[0].split(":");
  		
  		int startHour = Integer.valueOf(timeTokens[0].trim());
  		int startMinute = Integer.valueOf(timeTokens[1].trim());
  		
  		long subuhMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, startHour, startMinute, 0);
  		
  	    // Comparisons are strict, so at the exact minute of a prayer that prayer counts as passed
  	    // and the next one becomes the target.
  	    if(currentMillis < subuhMillis){
  	    	
  	    	currCal.setTimeInMillis(subuhMillis);
  	    	isBeforeSubuh = true;
  	    	isNextLuhar = false;
  	    	isNextAsar = false;
  	    	isNextMaghrib = false;
  	    	isNextIsha = false;
  	    	isAfterIsha = false;

  	    }else{
			String[] sunriseTokens = sunriseTimes[0].split(":");

			int sunriseHour = Integer.valueOf(sunriseTokens[0].trim());
			int sunriseMinute = Integer.valueOf(sunriseTokens[1].trim());

			long sunriseMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, sunriseHour, sunriseMinute, 0);

			if(currentMillis < sunriseMillis) {
				isNextSunrise = true;
				isBeforeSubuh = false;
				isNextLuhar = false;
				isNextAsar = false;
				isNextMaghrib = false;
				isNextIsha = false;
				isAfterIsha = false;
				// Returning here skips the reset of isNextSunrise at the end, which would
				// otherwise clear the flag just set.
				return;
			}else{
				String[] zuhrTokens = luharTimes[0].split(":");

				int zuhrHour = Integer.valueOf(zuhrTokens[0].trim());
				int zuhrMinute = Integer.valueOf(zuhrTokens[1].trim());

				long zuhrMillis;
				// Same 12-hour rule as updateNextPrayerText: an hour of 12 is noon and any other
				// Luhar hour gets 12 added.
				if(zuhrHour == 12) {
					zuhrMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, zuhrHour, zuhrMinute, 0);
				}else {
					zuhrMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, zuhrHour + 12, zuhrMinute, 0);
				}


				if(currentMillis < zuhrMillis){
					isNextLuhar = true;
					isBeforeSubuh = false;
					isNextAsar = false;
					isNextMaghrib = false;
					isNextIsha = false;
					isAfterIsha = false;
				}else{
					String[] asarTokens = asarTimes[0].split(":");

					int asarHour = Integer.valueOf(asarTokens[0].trim());
					int asarMinute = Integer.valueOf(asarTokens[1].trim());

					// Asar, Maghrib and Isha hours always get 12 added here.
					long asarMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, asarHour + 12, asarMinute, 0);

					if(currentMillis < asarMillis){
						isNextAsar = true;
						isBeforeSubuh = false;
						isNextLuhar = false;
						isNextMaghrib = false;
						isNextIsha = false;
						isAfterIsha = false;
					}else{
						String[] magribTokens = maghribTimes[0].split(":");

						int magribHour = Integer.valueOf(magribTokens[0].trim());
						int magribMinute = Integer.valueOf(magribTokens[1].trim());

						long magribMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, magribHour + 12, magribMinute, 0);

						if(currentMillis < magribMillis){
							isNextMaghrib = true;
							isBeforeSubuh = false;
							isNextLuhar = false;
							isNextAsar = false;
							isNextIsha = false;
							isAfterIsha = false;
						}else{
							String[] ishaTokens = ishaTimes[0].split(":");

							int ishaHour = Integer.valueOf(ishaTokens[0].trim());
							int ishaMinute = Integer.valueOf(ishaTokens[1].trim());

							long ishaMillis = PrayerUtils.toMillis(currentDay, (currentMonth - 1),currentYear, ishaHour + 12, ishaMinute, 0);

							if(currentMillis < ishaMillis){
								isNextIsha = true;
								isBeforeSubuh = false;
								isNextLuhar = false;
								isNextAsar = false;
								isNextMaghrib = false;
								isAfterIsha = false;
							}else{

								// no next day in this month: load next month's first subuh
								try {
									// Reading index 1 is only a probe: it throws when there is no
									// row for a following day, and only then is the next month's
									// first subuh loaded into subuhTimes[0].
									String subuhTime = subuhTimes[1];
								} catch(ArrayIndexOutOfBoundsException e) {
									try {
										if(currentMonth == 12) {
											// After December the lookup is for day 1 of January of
											// the next year; otherwise it is for day 1 of the next
											// month in the same year.
											getSubuhMillis(1,1,(currentYear + 1));
										}else {
											getSubuhMillis(1,(currentMonth + 1),currentYear);
										}
									}catch(Exception ex) {

									}
								}

								// Set even when getSubuhMillis failed; in that case subuhTimes[0]
								// still holds today's subuh.
								isAfterIsha = true;
								isBeforeSubuh = false;
								isNextLuhar = false;
								isNextAsar = false;
								isNextMaghrib = false;
								isNextIsha = false;
							}
						}
					}
				}
			}
		}
        // Every branch except the sunrise one reaches this line, which keeps isNextSunrise from
        // staying true from an earlier call.
        isNextSunrise = false;
	}
  	
	/**
	 * Runs the full refresh in a fixed order: set fields, reload the month if needed, query rows,
	 * choose the next prayer, build the text, fill the views, push them to the widget, then arm a
	 * one-second alarm.
	 */
	void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		// getSubuhMillis opens the raw resource through this field.
		this.context = context;

		// Also stores the context in a field first, because getSubuhMillis reads the resource
		// through it.
		databaseHelper = new TimingDatabase(context);

        int tcount = databaseHelper.getTimingCount();

        // isNextSunrise is not reset here; updateStateFlags sets or clears it on every path.
        isBeforeSubuh = false;
        isNextLuhar = false;
        isNextAsar = false;
        isNextMaghrib = false;
        isNextIsha = false;
        isAfterIsha = false;
        
		java.sql.Date date = new Date(System.currentTimeMillis());
		
		String currentDate;
		
		// Get Month
		Calendar mCal = Calendar.getInstance();
		mCal.setTime(date);

		currentDay = mCal.get(Calendar.DAY_OF_MONTH);
		currentYear = mCal.get(Calendar.YEAR);
		currentMonth = mCal.get(Calendar.MONTH) + 1;
        
		
		// Get Time
		int hours = mCal.get(Calendar.HOUR_OF_DAY);
        // Converts to 12-hour form for display: 13 becomes 1, 0 becomes 12, and 12 stays 12; AM or
        // PM comes from Calendar.AM_PM.
        if (hours > 12) {
            hours -= 12;
        }else if (hours == 0) {
            hours += 12;
        }
		int minutes = mCal.get(Calendar.MINUTE);
		int amPm = mCal.get(Calendar.AM_PM);
				
		currentDate = (PrayerUtils.getDayName(currentYear, currentMonth, currentDay)+", "+Integer.toString(currentDay) + " "+ PrayerUtils.getMonthName(currentMonth) + " "+Integer.toString(currentYear));
		
		String timeString = String.format("%02d:%02d", hours, minutes)+" "+PrayerUtils.toAmPm(amPm);
		
		//to get tomorrow date(current day + 1)
		mCal.setTimeInMillis(System.currentTimeMillis()+86400000);
		// Taken from now plus exactly 86,400,000 ms (24 hours).
		nextDay = mCal.get(Calendar.DAY_OF_MONTH);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.sample);
		updateViews.setTextViewText(R.id.w_date, currentDate);

		// The last month loaded is kept in preferences, so a new month or an empty table triggers
		// a reload from the resource; errors there are dropped, and loadPrayerTimes still has its
		// own empty-table fallback.
		int oldMonth = PreferenceHelper.getIntPref(context, "currentMonth", "month");
		
		if(oldMonth != currentMonth || tcount == 0) {
			try {
				
				//save currentMonth
				PreferenceHelper.putIntPref(context, "currentMonth", "month", currentMonth);

				loadMonthTimings(context, true);
				
			} catch(Exception e) {
				
			}
		}
		
		// The order matters: the arrays must be filled before the flags are set, and the flags
		// must be set before the text, colour and Hijri updates read them.
		loadPrayerTimes(context);
		
		updateStateFlags();
		
		updateNextPrayerText();
		
		// Index 0 is today's row, except that after Isha on the month's last day subuhTimes[0] may
		// hold the next month's first subuh.
		updateViews.setTextViewText(R.id.w_h_subuh, subuhTimes[0]);
		updateViews.setTextViewText(R.id.w_h_luhar, luharTimes[0]);
		updateViews.setTextViewText(R.id.w_h_asar, asarTimes[0]);
		updateViews.setTextViewText(R.id.w_h_magrib, maghribTimes[0]);
		updateViews.setTextViewText(R.id.w_h_isha, ishaTimes[0]);
		updateViews.setTextViewText(R.id.w_h_sunrise, sunriseTimes[0]);
		updateViews.setTextViewText(R.id.w_nxtwaqth, nextPrayerText);
		
		updateAlarmIcons(context,updateViews);
		
		updatePrayerTextColors(updateViews);
		
		updateHijriDate(updateViews,context);
		
		updateViews = setLaunchIntent(updateViews,context);
		
		// Only the given widget id is updated.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		
		// This intent has no action, so it is a different PendingIntent from the one scheduleAlarm
		// makes; when it fires, onReceive takes its null-action path. FLAG_CANCEL_CURRENT replaces
		// any earlier one.
		Intent intent = new Intent(context, AppWidget.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	        context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// As in scheduleAlarm, from API 23 the alarm is one-shot and is re-armed by each refresh;
		// below that it repeats every second.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()+1 * 1000, pendingIntent);
        }else{
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),
					1 * 1000, pendingIntent);
        }
	}

	@Override
	public void onDisabled(Context context) {
		// Stops the update service if it is running; the framework calls onDisabled when the last
		// widget instance is removed.
		if(PrayerUtils.isServiceRunning(updateWidgetService.class, context)) {
			
			Intent i = new Intent(context, updateWidgetService.class);
			context.stopService(i);
			
		}
	}

	@Override
	public void onEnabled(Context context) {
		// On the first widget instance, starts the alarm chain and the update service.
		scheduleAlarm(context);
		
		startUpdateService(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		 super.onReceive(context, intent);

		// A null action, from this class's own alarm, is checked first so that equals is never
		// called on null; only the listed actions lead to a refresh.
		if (intent.getAction() == null || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(Intent.ACTION_DATE_CHANGED)
                || intent.getAction().equals(Intent.ACTION_TIME_TICK)
                || intent.getAction().equals(PrayerUtils.madhabChangedAction)
                || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                || intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)
                ) {

            // With a null action, the update service is started if it is not already running, so
            // the self-scheduled alarm also restarts the service.
            if(intent.getAction() == null || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                if(!PrayerUtils.isServiceRunning(updateWidgetService.class, context)) {
                    startUpdateService(context);
                }
            }

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context
							.getPackageName(), AppWidget.class.getName()));
	
			if (appWidgetIds.length > 0) {

				scheduleAlarm(context);

				// Only the first widget id is refreshed, and the alarm is re-armed only when at
				// least one widget exists, so the chain stops once none remain.
				updateWidget(context, appWidgetManager, appWidgetIds[0]);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		new ComponentName(context.getPackageName(), AppWidget.class.getName());
		
		// Like onReceive, this re-arms the alarm and refreshes only the first id in the array.
		if (appWidgetIds.length > 0) {

			scheduleAlarm(context);

			updateWidget(context, appWidgetManager, appWidgetIds[0]);
		}
	}
}
