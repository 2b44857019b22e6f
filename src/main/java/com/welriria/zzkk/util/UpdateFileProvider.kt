package com.welriria.zzkk.util

import androidx.core.content.FileProvider

/**
 * 自定义provider
 */
class UpdateFileProvider : FileProvider()
