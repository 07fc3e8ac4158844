/*
 * Holds the prayer times of one day and place as strings, in the layout of the timing table. Rows
 * are built from query cursors through the long constructor and written back field by field
 * through the getters in insertTiming. asarH and ishaH are filled only through their setters.
 */
package app.prayer.timing;

public class PrayerTiming {

    String month;
    String day;
    String year;
    String subuh;
    String address;
    String sunrise;
    String luhar;
    String asar;
    String asarH;
    String magrib;
    String isha;
    String area;
    String ishaH;


    public PrayerTiming() {
    }

    /**
     * id is accepted but not kept. asarH and ishaH stay null here, so an object built this way
     * saves NULL in those columns unless the setters run before insertTiming. For non-Shaafi
     * madhabs queryTimings passes the asarH and ishaH columns into the asar and isha parameters.
     */
    public PrayerTiming(int id, String day, String month, String year, String subuh, String sunrise, String luhar, String asar, String magrib, String isha, String area, String address) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.subuh = subuh;
        this.sunrise = sunrise;
        this.luhar = luhar;
        this.asar = asar;
        this.magrib = magrib;
        this.isha = isha;

        this.area = area;
        this.address = address;


    }

    public String getAsar() {
        return asar;
    }


    /**
     * Non-null only after setAsarH, because neither constructor assigns it.
     */
    public String getAsarH() {
        return asarH;
    }

    public String getDay() {
        return day;
    }


    public String getIsha() {
        return isha;
    }


    /**
     * Like asarH, this stays null until setIshaH is called.
     */
    public String getIshaH() {
        return ishaH;
    }

    public String getLuhar() {
        return luhar;
    }

    public String getMagrib() {
        return magrib;
    }


    public String getMonth() {
        return month;
    }

    public String getSubuh() {
        return subuh;
    }


    public String getSunrise() {
        return sunrise;
    }

    public String getYear() {
        return year;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }


    public void setAsar(String asar) {
        this.asar = asar;
    }


    public void setAsarH(String asarH) {
        this.asarH = asarH;
    }

    public void setDay(String day) {
        this.day = day;
    }


    public void setIsha(String isha) {
        this.isha = isha;
    }


    public void setIshaH(String ishaH) {
        this.ishaH = ishaH;
    }

    public void setLuhar(String luhar) {
        this.luhar = luhar;
    }

    public void setMagrib(String magrib) {
        this.magrib = magrib;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setSubuh(String subuh) {
        this.subuh = subuh;
    }


    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setYear(String year) {
        this.year = year;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }


}
