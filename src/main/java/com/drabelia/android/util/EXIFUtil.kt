/*
 * Stamps an image file's EXIF header with the current time and, when the app's preferences hold a
 * last known location, with GPS coordinates. addEXIF opens the file through ExifInterface and sets
 * the date, time and position tags in memory. It writes them back only with the final
 * saveAttributes call. convertDecimalToDMS turns each coordinate magnitude into the
 * degrees/minutes/seconds rational triple that the GPS tags expect.
 */
package com.drabelia.android.util

import android.content.Context
import android.media.ExifInterface
import com.drabelia.android.App
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class EXIFUtil {
    fun addEXIF(context: Context, filePath: String) {
        val ei = ExifInterface(filePath)
        val currentLocale = getCurrentLocale(context)
        // The GPS date and time stamps are formatted in UTC, so their day and hour can differ from
        // the DATETIME tags below.
        val gpsDateStampFormat = SimpleDateFormat("yyyy:MM:dd", currentLocale).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        ei.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStampFormat.format(System.currentTimeMillis()))

        // Set GPS timestamp
        val currentTimeInMillis = System.currentTimeMillis()
        val gpsCalendar = Calendar.getInstance().apply {
            timeInMillis = currentTimeInMillis
        }
        val gpsTimeStampFormat = SimpleDateFormat("HH:mm:ss", currentLocale).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        ei.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStampFormat.format(gpsCalendar.time))
        // No time zone is set here, so the three DATETIME tags carry wall-clock time in the
        // device's default zone.
        val dateTimeFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
        ei.setAttribute(ExifInterface.TAG_DATETIME, dateTimeFormat.format(gpsCalendar.time))
        ei.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTimeFormat.format(gpsCalendar.time))
        ei.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTimeFormat.format(gpsCalendar.time))

        // Check if location is available
        if (App.prefs().lastKnownLocation != null) {
            var latitude = App.prefs().lastKnownLocation.latitude
            var longitude = App.prefs().lastKnownLocation.longitude

            var latitudeRef = "N"
            var longitudeRef = "E"

            // EXIF stores magnitudes; the hemisphere goes into the ref tags
            if (latitude < 0) {
                latitude = -latitude
                latitudeRef = "S"
            }
            if (longitude < 0) {
                longitude = -longitude
                longitudeRef = "W"
            }

            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef)
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convertDecimalToDMS(latitude))
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef)
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convertDecimalToDMS(longitude))
        }

        // Nothing reaches the file until this call, which rewrites the header with every attribute
        // set above.
        ei.saveAttributes()
    }

    private fun getCurrentLocale(context: Context): Locale {
        return context.resources.configuration.locales[0]!!
    }

    /**
     * Each part is truncated rather than rounded. For 37.7749, the minutes are 46.494 and the
     * seconds 29.64, which is cut to 29, giving "37/1,46/1,29/1".
     */
    private fun convertDecimalToDMS(decimal: Double): String {
        val degrees = decimal.toInt()
        val minutesDecimal = Math.abs(decimal - degrees) * 60
        val minutes = minutesDecimal.toInt()
        val seconds = ((minutesDecimal - minutes) * 60).toInt()
        return "$degrees/1,$minutes/1,$seconds/1"
    }
}
