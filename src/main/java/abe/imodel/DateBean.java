package abe.imodel;

import com.google.gson.annotations.Expose;

import java.sql.Timestamp;

/**
 * Every field is a java.sql.Timestamp, even nanos, year and timezoneOffset, so the JSON for each
 * must parse as a Timestamp. A plain number there fails to parse unless the Gson in use has an
 * adapter for it.
 */
public class DateBean extends BaseBean{

    public Timestamp getNanos() {
        return nanos;
    }
    public void setNanos(Timestamp nanos) {
        this.nanos = nanos;
    }
    public Timestamp getTime() {
        return time;
    }
    public void setTime(Timestamp time) {
        this.time = time;
    }
    public Timestamp getMinutes() {
        return minutes;
    }
    public void setMinutes(Timestamp minutes) {
        this.minutes = minutes;
    }
    public Timestamp getSeconds() {
        return seconds;
    }
    public void setSeconds(Timestamp seconds) {
        this.seconds = seconds;
    }
    public Timestamp getHours() {
        return hours;
    }
    public void setHours(Timestamp hours) {
        this.hours = hours;
    }
    public Timestamp getMonth() {
        return month;
    }
    public void setMonth(Timestamp month) {
        this.month = month;
    }
    public Timestamp getYear() {
        return year;
    }
    public void setYear(Timestamp year) {
        this.year = year;
    }
    public Timestamp getTimezoneOffset() {
        return timezoneOffset;
    }
    public void setTimezoneOffset(Timestamp timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
    public Timestamp getDay() {
        return day;
    }
    public void setDay(Timestamp day) {
        this.day = day;
    }
    public Timestamp getDate() {
        return date;
    }
    public void setDate(Timestamp date) {
        this.date = date;
    }
    @Expose
    private Timestamp nanos;
    @Expose
    private Timestamp time ;
    @Expose
    private Timestamp minutes ;
    @Expose
    private Timestamp seconds ;
    @Expose
    private Timestamp hours ;
    @Expose
    private Timestamp month ;
    @Expose
    private Timestamp year ;
    @Expose
    private Timestamp timezoneOffset ;
    @Expose
    private Timestamp day ;
    @Expose
    private Timestamp date ;
}
