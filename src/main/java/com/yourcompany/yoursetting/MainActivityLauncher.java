package com.yourcompany.yoursetting;

import com.yourcompany.yoursetting.ui.MainActivity;

/**
 * The launcher entry of the main screen. Settings disables this component to hide the app from
 * the launcher while MainActivity stays reachable.
 */
public class MainActivityLauncher extends MainActivity {
}
