/*
 * Reaches FileProvider's private static sCache field by reflection and empties it, so the next
 * lookup builds its roots again; this depends on that field name being present.
 */
package com.welriria.zzkk

import androidx.core.content.FileProvider

/**
 * FileProvider keeps its roots per authority in a static map for the life of the process;
 * Robolectric gives each test new folders, so a test that serves files forgets the old roots first.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}
