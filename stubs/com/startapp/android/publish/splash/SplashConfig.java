// Stand-in for the StartApp ad service, which can't be had here: the splash settings change
// nothing.
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme {GLOOMY}

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
