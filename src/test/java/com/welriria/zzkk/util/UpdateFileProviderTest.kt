/*
 * Checks that a file in the external cache directory can be turned into a content URI under the
 * app's fileprovider authority and read back byte for byte through the content resolver. This is
 * the same route the installer takes to read a downloaded package.
 */
package com.welriria.zzkk.util

import androidx.core.content.FileProvider
import com.welriria.zzkk.forgetFileProviderRoots
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateFileProviderTest {
    @Test
    fun servesDownloadedFileThroughContentUri() {
        forgetFileProviderRoots()
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.externalCacheDir, "1.0.2.apk")
        file.writeBytes(byteArrayOf(1, 2, 3, 4))

        val uri = FileProvider.getUriForFile(context, "com.welriria.zzkk.fileprovider", file)

        assertEquals("content", uri.scheme)
        assertEquals("com.welriria.zzkk.fileprovider", uri.authority)
        // Reading through the resolver shows that the provider maps the URI back to the same file
        // on disk.
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), bytes)
    }
}
