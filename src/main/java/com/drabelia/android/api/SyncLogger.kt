/*
 * Records sync outcomes in two ways. logSuccess and logFailure insert a SyncActivityEntry row
 * through the DAO using a resolved string resource. log appends timestamped text blocks to a file
 * under the external cache directory, but only while the sync-logging preference is on. getLogFile
 * and deleteLogFile rebuild the same directory and file name that logInternal writes to, so those
 * paths must be changed together.
 */
package com.drabelia.android.api

import android.content.Context
import androidx.annotation.StringRes
import com.drabelia.android.App
import com.drabelia.android.db.Daos
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.util.PrefsHelper
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.util.Date

object SyncLogger {

    fun logSuccess(context: Context, @StringRes messageRes: Int) {
        val dao = Daos.get(SyncActivityEntry::class.java)
        // Same constructor call as logFailure except the boolean argument, which is true here.
        dao.create(SyncActivityEntry(1, true, context.getString(messageRes), null, null))
    }

    fun logFailure(context: Context, @StringRes messageRes: Int) {
        val dao = Daos.get(SyncActivityEntry::class.java)
        dao.create(SyncActivityEntry(1, false, context.getString(messageRes), null, null))
    }

    @JvmStatic
    fun getLogFile(): File? {
        val ctx = App.get().applicationContext
        val logDir = File(ctx.externalCacheDir, "drabeLia")
        val logFile = File(logDir, "vWork_synclogs.txt")
        // Returns null when nothing has been logged yet, so callers must check before reading or
        // sharing the file.
        return if (logFile.exists()) {
            logFile
        } else {
            null
        }
    }

    @JvmStatic
    fun deleteLogFile() {
        getLogFile()?.delete()
    }

    @JvmStatic
    fun log(message: String?, exception: Throwable? = null) {
        val ctx = App.get().applicationContext
        val sp = PrefsHelper(ctx)
        // The preference is read on every call, so turning logging on or off takes effect for the
        // next message.
        if (!sp.isSyncLoggingEnabled) {
            return
        }
        logInternal(message, exception)
    }

    private fun logInternal(message: String?, exception: Throwable?) {
        val ctx = App.get().applicationContext
        val logDir = File(ctx.externalCacheDir, "drabeLia")
        // If mkdirs fails, the second exists check skips writing and the message is silently
        // dropped.
        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        if (logDir.exists()) {
            val logFile = File(logDir, "vWork_synclogs.txt")
            // Size cap: once the file passes 500000 bytes it is deleted, and this entry starts a
            // fresh file, so earlier history is lost rather than trimmed. A missing file has
            // length 0, so the first write skips this.
            if (logFile.length() > 500000) {
                logFile.delete()
            }

            try {
                // Append mode creates the file if absent. PrintWriter suppresses write errors, so
                // the catch only sees failures from opening the FileWriter.
                val writer = PrintWriter(BufferedWriter(FileWriter(logFile, true)))
                writer.println(Date().toString())
                if (message != null) {
                    writer.println("Message: $message")
                }

                if (exception != null) {
                    writer.println(exception.javaClass.name)
                    writer.println(exception.message)
                    exception.printStackTrace(writer)
                }

                writer.println("---------------------------------------------------")
                // Closing flushes the BufferedWriter; without it the entry could stay unwritten.
                writer.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
