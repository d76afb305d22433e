/*
 * Callback pair that passes a degree string and a weather string.
 */
package com.belretra.zqy.things.interfaces;

public interface WeatherDelegate {
    public void notificationGetWeather(String degree, String weather);

    public void refreshWeather(String degree, String weather);
}
