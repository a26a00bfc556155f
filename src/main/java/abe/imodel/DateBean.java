/*
 * Holds a server date as separate numeric fields, each exposed to Gson, each with a getter that
 * returns it and a setter that stores it. No method derives one field from another, so time and
 * calendar fields such as year or hours can disagree when set one by one.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * A date as the server writes it: its fields (nanos, year, timezoneOffset ...) are plain numbers,
 * time in milliseconds.
 */
public class DateBean extends BaseBean{

    public int getNanos() {
        return nanos;
    }
    public void setNanos(int nanos) {
        this.nanos = nanos;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public int getMinutes() {
        return minutes;
    }
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
    public int getSeconds() {
        return seconds;
    }
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
    public int getHours() {
        return hours;
    }
    public void setHours(int hours) {
        this.hours = hours;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public int getTimezoneOffset() {
        return timezoneOffset;
    }
    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }
    public int getDate() {
        return date;
    }
    public void setDate(int date) {
        this.date = date;
    }
    /**
     * The fields are primitives, so a key that is missing or null in the JSON leaves 0, which
     * reads the same as a real zero.
     */
    @Expose
    private int nanos;
    /**
     * time needs a long: a count such as 1,500,000,000,000 ms is far beyond the int limit of
     * 2147483647.
     */
    @Expose
    private long time ;
    @Expose
    private int minutes ;
    @Expose
    private int seconds ;
    @Expose
    private int hours ;
    @Expose
    private int month ;
    @Expose
    private int year ;
    @Expose
    private int timezoneOffset ;
    @Expose
    private int day ;
    @Expose
    private int date ;
}
