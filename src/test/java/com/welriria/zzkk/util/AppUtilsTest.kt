/*
 * Checks the AppUtils helpers on a fixed 360x640 dp xhdpi screen, where density is 2: conversion
 * between dp and px, screen size in pixels, the version name from the manifest, and turning intent
 * extras into a map.
 */
package com.welriria.zzkk.util

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun convertsDpAndPxAtTheScreenDensity() {
        // 10.3 dp × 2 = 20.6, which rounds to 21; the other way, 21 / 2 = 10.5, which rounds to
        // 11.
        assertEquals(21, AppUtils.dp2px(context, 10.3f))
        assertEquals(11, AppUtils.px2dp(context, 21))
    }

    @Test
    fun readsScreenSizeInPx() {
        // 360 dp × 2 = 720 and 640 dp × 2 = 1280.
        assertEquals(720, AppUtils.getPhoneWidthPixels(context))
        assertEquals(1280, AppUtils.getPhoneHeightPixels(context))
    }

    @Test
    fun readsVersionNameFromManifest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("1.0.1", AppUtils.getVersionName(activity))
    }

    @Test
    fun turnsIntentExtrasIntoMap() {
        val intent = Intent().putExtra("appUrl", "http://example.invalid/a.apk").putExtra("message", "m")
        assertEquals(mapOf("appUrl" to "http://example.invalid/a.apk", "message" to "m"), AppUtils.getIntentData(intent))
        // Non-string extras keep their types, here an Int and a Boolean, and an intent with no
        // extras gives an empty map.
        assertEquals(mapOf("appUrl" to "u", "versionCode" to 3, "force" to true),
            AppUtils.getIntentData(Intent().putExtra("appUrl", "u").putExtra("versionCode", 3).putExtra("force", true)))
        assertEquals(emptyMap<String, Any?>(), AppUtils.getIntentData(Intent()))
    }
}
