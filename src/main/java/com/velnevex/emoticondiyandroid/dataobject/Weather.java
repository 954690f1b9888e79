package com.velnevex.emoticondiyandroid.dataobject;

import com.velnevex.emoticondiyandroid.Constants;

import java.util.Date;

/**
 * Current weather of one place, as GetWeatherDataTask reads it from the weather service.
 */
public class Weather {
    private int weatherId;
    private String weatherIcon;
    private String weatherDesc;
    private double weatherDegree;
    private double latitude;
    private double longtitude;
    private String location;
    private Date date;

    /**
     * Groups the service's condition id into the seven weather categories of
     * Constants.EMOTICON_CAT_TYPE: thunderstorm (2xx), drizzle (3xx), rain (5xx), snow (6xx),
     * atmosphere such as mist or fog (7xx), clear sky (800) and clouds (80x and anything else).
     */
    public String getWeatherCatType() {
        int group;
        // 211 gives 1 (thunderstorm), 800 gives 6 (clear), 804 gives 7 (clouds); an id below 200
        // also gives 1.
        if (weatherId < 300) {
            group = 1;
        } else if (weatherId < 400) {
            group = 2;
        } else if (weatherId < 600) {
            group = 3;
        } else if (weatherId < 700) {
            group = 4;
        } else if (weatherId < 800) {
            group = 5;
        } else if (weatherId == 800) {
            group = 6;
        } else {
            group = 7;
        }
        // Groups 1 to 7 read indices 3 to 9, so EMOTICON_CAT_TYPE needs at least ten entries, with
        // the weather types from index 3.
        return Constants.EMOTICON_CAT_TYPE[2 + group];
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public double getWeatherDegree() {
        return weatherDegree;
    }

    public void setWeatherDegree(double weatherDegree) {
        this.weatherDegree = weatherDegree;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
