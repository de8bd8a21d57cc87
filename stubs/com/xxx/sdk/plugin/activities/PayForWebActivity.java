/*
 * STAND-IN for the pay plugin app's screen for payments started from the user centre's web page
 * (paySource 2); it answers as SimplePayActivity does.
 */
package com.xxx.sdk.plugin.activities;

public class PayForWebActivity extends SimplePayActivity {
}
