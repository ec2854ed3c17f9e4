/*
 * Returns a randomly named File handle under the app cache directory, without creating it.
 */
package app.files

import android.content.Context
import java.io.File
import java.util.UUID

object TempFiles {

    fun createTempFile(context: Context) =
        File(context.cacheDir, UUID.randomUUID().toString())

}
