/*
 * Streams a URL into a local file over HttpURLConnection, reporting the total size once and the
 * running byte count after every chunk read, so a caller can drive a progress display while the
 * copy runs.
 */
package com.welriria.zzkk.http

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载安装包的网络工具
 */
class UpdateAppHttpUtil {
    /**
     * 把url下载到file：先告诉总大小(未知为-1)，每读到一段告诉已读大小和总大小；
     * 非2xx的应答或IO错误抛出IOException
     */
    @Throws(IOException::class)
    fun download(url: String, file: File, setMax: (total: Long) -> Unit, onProgress: (current: Long, total: Long) -> Unit) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Reading the status code performs the request; any code outside 2xx, such as 404,
            // aborts here before the target file is opened or created.
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code $url")
            }
            // This is -1 when the server sends no Content-Length, and the callbacks receive that
            // value unchanged.
            val total = connection.contentLengthLong
            setMax(total)
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var current = 0L
                    var count = input.read(buffer)
                    // read returns -1 only at end of stream; for example, 100,000 bytes arrive in
                    // chunks of at most 8,192, so onProgress fires at least 13 times.
                    while (count >= 0) {
                        output.write(buffer, 0, count)
                        current += count
                        onProgress(current, total)
                        count = input.read(buffer)
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
