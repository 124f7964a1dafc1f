package com.solravik.activity;

import android.app.Activity;

/**
 * 酒店位置
 * 
 */
public class HotelDetailsLocationActivity extends Activity {
}
