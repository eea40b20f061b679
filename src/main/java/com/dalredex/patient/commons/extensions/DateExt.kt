/*
 * Converts between the server's timestamp texts and the strings the app shows or sends, creating a
 * fresh SimpleDateFormat on every call so that no formatter is shared between calls. Server texts
 * come in three shapes: milliseconds with a literal Z; milliseconds or seconds followed by a
 * literal +00:00; and seconds followed by a numeric offset that the Z pattern letter reads. A
 * parser set to the UTC zone treats the digits as UTC, and an output formatter left on the device
 * zone then shows local time, so the shift from UTC to local happens between parse and format. No
 * state is shared: results depend only on the input and the device clock, zone and locale. Parsing
 * functions throw ParseException on text that does not match, except the four that catch it and
 * return a fallback.
 */
package com.dalredex.patient.commons.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Epoch milliseconds from the system clock, so the value is the same in every time zone.
 */
fun timestamp() = System.currentTimeMillis()

fun dateTimeGMT(): String {
    // Because "+" and ":" are not pattern letters, "+00:00" is copied as literal text and is never
    // a computed offset.
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    // The UTC zone is what makes the literal "+00:00" true. If it were dropped, the digits would
    // be device-local time while still claiming +00:00.
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformat.format(Date())
    return date.toString()
}

fun dateTimeZFormat(): String {
    // Current UTC time with milliseconds and a literal Z, the same shape that most parsers in this
    // file read.
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformat.format(Date())
    return date.toString()
}

/**
 * Reads a Z-suffixed UTC text and returns epoch milliseconds. The "." before SSS is literal, so a
 * text without milliseconds fails with ParseException.
 */
fun getTimeInMillis(date: String): Long {
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformat.parse(date)
    return date.time
}

/**
 * Parses as UTC and formats in the device zone and locale. For example, 14:30Z on a UTC+05:30
 * device shows as 08:00 PM, with a localized weekday and month.
 */
fun convertToAppointmentDate(date: String): String {
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val finalDate = dateformat.parse(date)
    return SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa", Locale.getDefault()).format(finalDate)
}

/**
 * Turns a four-digit card expiry into slashed form, for example "0927" into "09/27". Neither
 * formatter is given a locale, so the default locale applies.
 */
fun convertToCardPaymentDate(date: String): String {
    val dateformat = SimpleDateFormat("MMyy")
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val finalDate = dateformat.parse(date)
    return SimpleDateFormat("MM/yy").format(finalDate)
}

/**
 * Reads a "dd MMM yyyy" text, whose month abbreviation must be in the device locale, and keeps
 * only the full month name and the year.
 */
fun convertToMedicalHistory(date: String): String {
    val dateformat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val finalDate = dateformat.parse(date)
    return SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(finalDate)
}

/**
 * Returns the local calendar date of a UTC instant. For example, 22:30Z on a UTC+2 device falls on
 * the next local day.
 */
fun convertToDate(date: String): String {
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    val finalDate = dateformat.parse(date)
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(finalDate)
}

/**
 * The Z pattern letter reads the numeric offset in the text, so the parser's own zone does not
 * decide the instant. For example, T10:00:00+0530 is rewritten as T04:30:00+00:00.
 */
fun dateTimeGMT(date: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    var timeDate = format.parse(date)
    return dateformat.format(timeDate)
}

fun dateTimeUTCFormat(date: String): String {
    // This parser has no zone set, so it reads the digits as device-local time and ignores the
    // literal +00:00. That matches the text combineDateTime writes.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    // For example, on a UTC+1 device T10:00:00.000+00:00 becomes T09:00:00+00:00, with the
    // milliseconds dropped.
    dateformat.timeZone = TimeZone.getTimeZone("UTC")
    var timeDate = format.parse(date)
    return dateformat.format(timeDate)
}

fun getDateFormatFromDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    // Shows the UTC instant as a local day, abbreviated month and year, with a comma after the
    // month.
    val dateformatfinal = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
    return "${dateformatfinal.format(date)}"
}

fun chatChannelDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    // Local date with numeric day, month and year separated by dashes.
    val dateformatfinal = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    return "${dateformatfinal.format(date)}"
}

fun chatMessageDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    // The "." after MMM is literal, so the output reads something like "05 Mar. 02:15 PM" in local
    // time.
    val dateformatfinal = SimpleDateFormat("dd MMM. hh:mm a", Locale.getDefault())
    return "${dateformatfinal.format(date)}"
}

fun getDateFormatFromDateForFileName(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    val dateformatfinal = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
    // This part formats the current clock, Date(), rather than the parsed input. The date shown
    // comes from the input, while the suffix, such as _14_07_33, is the time of the call.
    val dateformatfinal1 = SimpleDateFormat("_HH_mm_ss", Locale.getDefault())

    return "" + dateformatfinal.format(date) + dateformatfinal1.format(Date())
}

fun getTimeFromDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    // Local 12-hour time with an AM/PM marker; the date part is discarded.
    val dateformatfinal = SimpleDateFormat("hh:mm a", Locale.getDefault())
    return "${dateformatfinal.format(date)}"
}

fun getDateFromString(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    // Input that cannot be parsed as a date returns "", which checkDate shows as not available.
    val date = try {
        dateformatfrom.parse(date)
    } catch (e: ParseException) {
        return ""
    }
    // Local date in day/month/year order with slashes.
    val dateformatfinal = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    return "${dateformatfinal.format(date)}"
}

fun appointEndDateTime(date: String, duration: String): String {
    // The start text must carry a numeric offset, such as +0000, which the Z letter reads.
    val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    val parseDate = df.parse(date)
    val calender = Calendar.getInstance()
    calender.time = parseDate
    // duration is a whole number of minutes; text that is not an integer throws
    // NumberFormatException. For example, a start of T10:00:00+0000 with "45" yields
    // T10:45:00+00:00.
    calender.add(Calendar.MINUTE, duration.toInt())

    val toDate = calender.time
    val df1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    df1.timeZone = TimeZone.getTimeZone("UTC")
    return df1.format(toDate)
}

/**
 * Builds one local instant from the year, month and day of date and the hour, minute and second of
 * time, all read in the device zone. The result carries the device's real offset, such as +0530,
 * which getTimeStampFromConfirmAppointment can parse.
 */
fun combineDateTimeAndFormatGMT(date: Date, time: Date): String {
    // cCal starts at the current moment, so its millisecond field keeps the value from now because
    // it is never overwritten.
    val cCal = Calendar.getInstance()
    val dateCal = Calendar.getInstance()

    dateCal.time = date

    cCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR))
    cCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
    cCal.set(Calendar.DATE, dateCal.get(Calendar.DATE));

    val timeCal = Calendar.getInstance()
    timeCal.time = time

    cCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
    cCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
    cCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));

    val cDate = cCal.time

    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    return dateformat.format(cDate).toString()
}

/**
 * Combines the two values the same way as combineDateTimeAndFormatGMT, but writes the device-local
 * digits followed by literal "+00:00" text.
 */
fun combineDateTime(date: Date, time: Date): String {
    val cCal = Calendar.getInstance()
    val dateCal = Calendar.getInstance()

    dateCal.time = date

    cCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR))
    cCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
    cCal.set(Calendar.DATE, dateCal.get(Calendar.DATE));

    val timeCal = Calendar.getInstance()
    timeCal.time = time

    cCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
    cCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
    cCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));

    val cDate = cCal.time

    // The .SSS printed here is the millisecond of the call, taken from cCal, because MILLISECOND
    // is never set.
    val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    return dateformat.format(cDate).toString()
}

/**
 * Picks the English ordinal suffix from the last digits of the unpadded day. The 11, 12 and 13
 * checks keep those days on "th": 1 and 21 give "st", 22 gives "nd", 23 gives "rd", and 11 and 13
 * give "th".
 */
fun getJustDateWithExtensionFormat(date: Date): String {
    val df1 = SimpleDateFormat("d", Locale.getDefault())

    var df = SimpleDateFormat("d'th'", Locale.getDefault())
    var dateCon = df1.format(date)

    when {
        dateCon.endsWith("1") && !dateCon.endsWith("11") -> {
            df = SimpleDateFormat("d'st'", Locale.getDefault())
        }
        dateCon.endsWith("2") && !dateCon.endsWith("12") -> {
            df = SimpleDateFormat("d'nd'", Locale.getDefault())
        }
        dateCon.endsWith("3") && !dateCon.endsWith("13") -> {
            df = SimpleDateFormat("d'rd'", Locale.getDefault())
        }
    }

    return df.format(date)
}

/**
 * The same suffix rule as getJustDateWithExtensionFormat, followed by the abbreviated month and
 * year, for example "2nd Mar" with the year.
 */
fun appointDateFormat(date: Date): String {
    val df1 = SimpleDateFormat("d", Locale.getDefault())

    var df = SimpleDateFormat("d'th' MMM yyyy", Locale.getDefault())
    var dateCon = df1.format(date)

    when {
        dateCon.endsWith("1") && !dateCon.endsWith("11") -> {
            df = SimpleDateFormat("d'st' MMM yyyy", Locale.getDefault())
        }
        dateCon.endsWith("2") && !dateCon.endsWith("12") -> {
            df = SimpleDateFormat("d'nd' MMM yyyy", Locale.getDefault())
        }
        dateCon.endsWith("3") && !dateCon.endsWith("13") -> {
            df = SimpleDateFormat("d'rd' MMM yyyy", Locale.getDefault())
        }
    }

    return df.format(date)
}

fun appointDateFormat(date: String): String {
    // Accepts both server shapes: a text containing Z uses the quoted Z pattern, and any other
    // text is read with the literal +00:00 pattern.
    var dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    if (date.contains("Z")) {
        dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    }
    // Here both shapes are read as UTC, unlike dateTimeUTCFormat, which reads the +00:00 shape in
    // the device zone.
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")

    val df1 = SimpleDateFormat("d", Locale.getDefault())

    var df = SimpleDateFormat("d'th' MMM yyyy", Locale.getDefault())
    // The day used to choose the suffix is formatted in the same device zone as the output, so the
    // two always agree. For example, 23:30Z on a UTC+1 device gets the suffix of the next day.
    var dateCon = df1.format(dateformatfrom.parse(date)!!)

    when {
        dateCon.endsWith("1") && !dateCon.endsWith("11") -> {
            df = SimpleDateFormat("d'st' MMM yyyy", Locale.getDefault())
        }
        dateCon.endsWith("2") && !dateCon.endsWith("12") -> {
            df = SimpleDateFormat("d'nd' MMM yyyy", Locale.getDefault())
        }
        dateCon.endsWith("3") && !dateCon.endsWith("13") -> {
            df = SimpleDateFormat("d'rd' MMM yyyy", Locale.getDefault())
        }
    }
    return df.format(dateformatfrom.parse(date))
}

fun timeSlotsDateFormat(date: Date): String {
    // Local date as yyyy-MM-dd, used as a day key for time slots.
    val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return df.format(date)
}

fun convertTimeSlots(time: String): String {
    // Either server shape is read as UTC and shown as local 12-hour time. For example,
    // T09:15:00.000+00:00 on a UTC+05:30 device gives 02:45 PM.
    var dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    if (time.contains("Z")) {
        dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    }
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val df = SimpleDateFormat("hh:mm aa", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

/**
 * No zone is set on this parser, so the digits are taken as device-local and shown unchanged.
 * T09:15 gives 09:15 AM in every zone, unlike convertTimeSlots.
 */
fun convertTimeSlotsWithoutUTC(time: String): String {
    var dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    if (time.contains("Z")) {
        dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    }
    val df = SimpleDateFormat("hh:mm aa", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

fun convertAvailableTimeSlots(time: String): String {
    // Only the +00:00 shape is accepted here; a Z-suffixed text throws ParseException.
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val df = SimpleDateFormat("hh:mm a", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

fun convertSessionTime(time: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    // Full weekday and month names, with the hour unpadded because of the single h.
    val df = SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

fun convertFutureTime(time: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    // Abbreviated weekday and month with an unpadded hour, in local time.
    val df = SimpleDateFormat("EEE dd MMM, yyyy h:mm a", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

/**
 * The annotation lets Java callers see the checked ParseException.
 */
@Throws(ParseException::class)
fun convertSessionTimeSlotTime(time: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val df = SimpleDateFormat("hh:mm a", Locale.getDefault())
    return df.format(dateformatfrom.parse(time))
}

/**
 * Returns the instant itself; any conversion to local time is left to the caller.
 */
fun convertToCalendayDay(time: String): Date {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    return dateformatfrom.parse(time)!!
}

fun getTimeStampFromConfirmAppointment(time: String): Date {
    // Reads texts that end in a numeric offset, the shape combineDateTimeAndFormatGMT produces.
    // The offset in the text decides the instant.
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    return dateformatfrom.parse(time)!!
}

fun getTimeStampFromConfirmSession(time: String): Date {
    // The text comes from combineDateTime: device-local digits behind a fixed "+00:00", so it is
    // read in the device zone, as dateTimeUTCFormat reads it.
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getDefault()
    return dateformatfrom.parse(time)!!
}

/**
 * An instant as UTC to the second with a literal +00:00, the same shape dateTimeGMT produces for
 * now.
 */
fun convertDateToValidateDiscountFormat(date: Date): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    return dateformatfrom.format(date)
}

fun getQueDateFormat(date: String): String {
    // Reads the seconds-only +00:00 shape written by dateTimeGMT, appointEndDateTime and
    // convertDateToValidateDiscountFormat, and shows it as local time.
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val dateformatfinal = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
    return dateformatfinal.format(dateformatfrom.parse(date))
}

@Throws(ParseException::class)
fun getHourFromDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    // The ":00" is literal, so minutes are dropped. For example, 14:45 UTC on a UTC device gives
    // 02:00 PM.
    val dateformatfinal = SimpleDateFormat("hh:00 aa", Locale.getDefault())
    return dateformatfinal.format(date)
}

@Throws(ParseException::class)
fun getHourIncrementedFromDate(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    var date = dateformatfrom.parse(date)
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = date!!
    // Adds one hour before the minutes are dropped, so 11:30 gives 12:00 PM; together with
    // getHourFromDate this gives an hour range.
    calendar.add(Calendar.HOUR, 1)
    date = calendar.time
    val dateformatfinal = SimpleDateFormat("hh:00 aa", Locale.getDefault())
    return dateformatfinal.format(date)
}

fun getDatefromString(date: String): Date {
    // Reads the millisecond +00:00 shape as UTC and returns the instant.
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    return date
}

@Throws(ParseException::class)
fun appointTimeConvertTo24HrFormat(time: String): String {
    // The AM/PM marker is parsed with the device locale's strings, so the input must use them. For
    // example, "02:30 PM" gives "14:30".
    val df = SimpleDateFormat("hh:mm aa", Locale.getDefault())
    val output = SimpleDateFormat("HH:mm", Locale.getDefault())
    // Only the hour and minute matter. Parsing and formatting both use the device zone, so the
    // time is not shifted.
    val d = df.parse(time)
    return output.format(d)
}

/**
 * The reverse of appointTimeConvertTo24HrFormat: "14:30" gives "02:30 PM".
 */
fun String.changeTo12HrFormat(): String {
    val df = SimpleDateFormat("hh:mm aa", Locale.getDefault())
    val output = SimpleDateFormat("HH:mm", Locale.getDefault())
    val d = output.parse(this)
    return df.format(d)
}

/**
 * Takes 24-hour input but returns 12-hour output after adding the minutes. The date is discarded,
 * so "23:30" plus "45" wraps to "12:15 AM".
 */
@Throws(ParseException::class)
fun addDurationTo24HrFormat(time: String, duration: String): String {
    val df = SimpleDateFormat("hh:mm aa", Locale.getDefault())
    val output = SimpleDateFormat("HH:mm", Locale.getDefault())
    val d = output.parse(time)
    val calender = Calendar.getInstance()
    calender.setTime(d!!)
    calender.add(Calendar.MINUTE, duration.toInt())

    val toDate = calender.time

    return df.format(toDate)
}

fun convertMalariaDate(date: Date): String {
    return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
}

/**
 * Any failure, including bad text, is logged and the input is returned as it was, so callers
 * always get a string.
 */
fun convertInvestigationDate(date: String): String {
    return try {
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(df.parse(date))
    } catch (e: Exception) {
        e.printStackTrace()
        date
    }
}

/**
 * The newline splits the result into a date line and a time line. If parsing fails, the raw text
 * is returned.
 */
fun convertMyOrderDate(date: String): String {
    return try {
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        df.timeZone = TimeZone.getTimeZone("UTC")
        SimpleDateFormat("dd MMM yyyy\nhh:mm aa", Locale.getDefault()).format(df.parse(date)!!)
    } catch (e: Exception) {
        e.printStackTrace()
        date
    }
}

/**
 * Returns the two-digit day of a yyyy-MM-dd text, for example "07", or the input itself if parsing
 * fails.
 */
fun getDateFromWholeDate(date: String): String {
    return try {
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        SimpleDateFormat("dd", Locale.getDefault()).format(df.parse(date))
    } catch (e: Exception) {
        e.printStackTrace()
        date
    }
}

/**
 * Returns local midnight of a yyyy-MM-dd text.
 */
fun convertTesttoDate(date: String): Date {
    return (SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date))
}

/**
 * The parsed value is local midnight and convertDateToDefaultLocal writes it in the device zone,
 * so the result always reads T00:00:00.000 followed by a literal Z.
 */
fun convertAndChangeDateFormat(strDate: String): String {
    val date = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).parse(strDate)
    return convertDateToDefaultLocal(date)
}

fun convertDOB(date: Date): String {
    return (SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(date))
}

fun convertTest(date: Date): String {
    return (SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date))
}

/**
 * The digits are in the device zone despite the Z. For example, 10:00Z on a UTC+2 device is
 * written as T12:00:00.000Z.
 */
fun convertDateToDefaultLocal(date: Date): String {
    return (SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(date))
}

/**
 * The same pattern in UTC: 10:00Z stays T10:00:00.000Z.
 */
fun convertDateToDefault(date: Date): String {
    val dateFormatUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateFormatUTC.timeZone = TimeZone.getTimeZone("UTC")
    val output = dateFormatUTC.format(date)
    return output
}

@Throws(ParseException::class)
fun convertStringToDate(date: String): Date {
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    inputFormat.timeZone = TimeZone.getTimeZone("UTC")
    return inputFormat.parse(date)
}

fun getDayFromDate(date: Date): String {
    return (SimpleDateFormat("EEEE", Locale.getDefault()).format(date))
}

/**
 * The text must be a weekday name in the device locale, and it comes back in full, for example
 * "Mon" gives "Monday".
 */
fun convertDayFromFormat(date: String): String {
    val df = SimpleDateFormat("EE", Locale.getDefault()).parse(date)
    return SimpleDateFormat("EEEE", Locale.getDefault()).format(df!!)
}

/**
 * The inverse of signupDobFormat and convertDOB, giving local midnight.
 */
fun convertDOBtoDate(date: String): Date {
    return (SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).parse(date))
}

fun signupDobFormat(date: Date): String {
    return SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(date)
}

/**
 * Year, month and day are each zero-padded and taken in the device zone.
 */
fun getYear(date: Date): String {
    return (SimpleDateFormat("yyyy", Locale.getDefault()).format(date))
}

fun getMonth(date: Date): String {
    return (SimpleDateFormat("MM", Locale.getDefault()).format(date))
}

fun getDay(date: Date): String {
    return (SimpleDateFormat("dd", Locale.getDefault()).format(date))
}

/**
 * Today's local date, in the same yyyy-MM-dd form as timeSlotsDateFormat.
 */
fun getTodayDateFormateWise(): String {
    val c = Calendar.getInstance()
    return (SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.time))
}

fun getMonthName(): String {
    val c = Calendar.getInstance()
    return (SimpleDateFormat("MMMM", Locale.getDefault()).format(c.time))
}

/**
 * Both formatters use the device zone, so the day in the text is kept unchanged.
 */
fun convertDOBFromAPI(date: String): String {
    return (SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
    ))
}

@Throws(ParseException::class)
fun convertDOBFromHolder(date: String): String {
    // This parser has no UTC zone, so the digits before Z are read as local time and the printed
    // day is the one written in the text, with no shift.
    return (SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(date)
    ))
}

@Throws(ParseException::class)
fun compareCurrentDateWith(compareWith: String): Boolean {
    // Both sides are reduced to "dd MMM yyyy" and parsed as UTC midnight, so the comparison works
    // by whole days. It is true only for a day before today; today itself gives false.
    return getTimeStampFromFormattedDate(compareWith) < getTimeStampFromFormattedDate(
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
    )
}

@Throws(ParseException::class)
fun getTimeStampFromFormattedDate(date: String): Long {
    val dateformatfrom = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    // Every day-only text becomes UTC midnight, which keeps the two timestamps in
    // compareCurrentDateWith on the same footing.
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(date)
    return date.time
}

fun getEstimatedDeliveryDate(): String {
    val time = Calendar.getInstance()
    time.time = Date()
    // Minutes since midnight; 690 is the 11:30 cut-off
    val hours = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE)
    when {
        // In Calendar, DAY_OF_WEEK 1 is Sunday, 6 is Friday and 7 is Saturday. hours runs from 0
        // to 1439, so this case is Friday from 11:30 on, and adding 96 hours lands on Tuesday.
        time.get(Calendar.DAY_OF_WEEK) == 6 && hours in 690..1440 -> {
            time.add(Calendar.HOUR_OF_DAY, 96)
        }
        // Any time on Saturday adds 72 hours, which also lands on Tuesday.
        time.get(Calendar.DAY_OF_WEEK) == 7 -> {
            time.add(Calendar.HOUR_OF_DAY, 72)
        }
        // Monday to Friday before 11:30 gives the next day; for example, Monday 09:00 is 540,
        // which gives Tuesday.
        time.get(Calendar.DAY_OF_WEEK) != 1 && (hours < 690 || hours > 1440) -> {
            time.add(Calendar.HOUR_OF_DAY, 24)
        }
        else -> {
            // Sunday, and Monday to Thursday from 11:30 on, add two days; for example, Thursday
            // 12:00 is 720, which gives Saturday.
            time.add(Calendar.HOUR_OF_DAY, 48)
        }
    }
    return SimpleDateFormat("EEEE dd MMMM", Locale.getDefault()).format(time.time)
}

fun getDeliveryDate(): String {
    val time = Calendar.getInstance()
    time.time = Date()
    // Same day rules as getEstimatedDeliveryDate, but the cut-off is by whole hours: any time from
    // 11:00 counts as late, so Friday 11:05 adds 96 hours.
    val hours = time.get(Calendar.HOUR_OF_DAY)
    when {
        time.get(Calendar.DAY_OF_WEEK) == 6 && hours >= 11 -> {
            time.add(Calendar.HOUR_OF_DAY, 96)
        }
        time.get(Calendar.DAY_OF_WEEK) == 7 -> {
            time.add(Calendar.HOUR_OF_DAY, 72)
        }
        time.get(Calendar.DAY_OF_WEEK) != 1 && (hours < 11 || hours > 23) -> {
            time.add(Calendar.HOUR_OF_DAY, 24)
        }
        else -> {
            time.add(Calendar.HOUR_OF_DAY, 48)
        }
    }
    var df = "d'th' MMMM"

    val df1 = SimpleDateFormat("d", Locale.getDefault())

    val dateCon = df1.format(time.time)

    // The ordinal suffix is chosen from the delivery day, not from today, as in appointDateFormat.
    when {
        dateCon.endsWith("1") && !dateCon.endsWith("11") -> {
            df = "d'st' MMMM"
        }
        dateCon.endsWith("2") && !dateCon.endsWith("12") -> {
            df = "d'nd' MMMM"
        }
        dateCon.endsWith("3") && !dateCon.endsWith("13") -> {
            df = "d'rd' MMMM"
        }
    }

    // The suffix pattern is placed after the weekday, giving for example "Tuesday 21st" followed
    // by the full month.
    return SimpleDateFormat("EEEE $df", Locale.getDefault()).format(time.time)
}

// Puts a local HH:mm time on today's date and formats it as a UTC server date
fun getServerDateFromTime(time: String): String {
    val df = SimpleDateFormat("HH:mm", Locale.getDefault())
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val selectedTimeCal = Calendar.getInstance()
    selectedTimeCal.time = df.parse(time)!!
    val todayCal = Calendar.getInstance()
    // Only the hour and minute are replaced, so the date, seconds and milliseconds come from now.
    // For example, "09:30" on a UTC+1 device gives today at T08:30 with the current seconds and a
    // Z.
    todayCal.set(Calendar.HOUR_OF_DAY, selectedTimeCal.get(Calendar.HOUR_OF_DAY))
    todayCal.set(Calendar.MINUTE, selectedTimeCal.get(Calendar.MINUTE))

    return dateformatfrom.format(todayCal.time)
}

// Converts a UTC server date to a local HH:mm time
fun getTimeFromServerDate(time: String): String {
    val df = SimpleDateFormat("HH:mm", Locale.getDefault())
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateformatfrom.parse(time)!!
    // The reverse of getServerDateFromTime: T08:30:00.000Z gives "09:30" on a UTC+1 device.
    return df.format(date)
}
/**
 * Labels a UTC instant by its local calendar day: "Today" or "Yesterday" plus a 12-hour time,
 * otherwise the full date and time.
 */
fun getInAppNotificationDateTime(dateTime: String): String {

    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val dateformatfinal = SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.getDefault())
    val date = dateformatfrom.parse(dateTime)!!

    // The same yyyyMMdd formatter, in the device zone, is used for the event, today and yesterday,
    // so the three keys compare local days. For example, 23:30Z on a UTC+2 device counts on the
    // next day.
    val getNthWeeksOfDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    val timeFormat= SimpleDateFormat("hh:mm aa", Locale.getDefault())
    val dateNthWeek = getNthWeeksOfDate.format(date)
    val todayServerDate = getNthWeeksOfDate.format(Date())
    val yesterdayServerDate = getNthWeeksOfDate.format(getYesterdayDate())
    return when(dateNthWeek){
        todayServerDate -> "Today "+timeFormat.format(dateformatfrom.parse(dateTime)!!)
        yesterdayServerDate -> "Yesterday "+timeFormat.format(dateformatfrom.parse(dateTime)!!)
        else -> dateformatfinal.format(date)
    }

}
/**
 * Steps back one calendar day, keeping the current time of day.
 */
fun getYesterdayDate(): Date {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DATE, -1)
    return cal.time
}

@Throws(ParseException::class)
fun getDateFormatForMalariaCart(date: String): String {
    val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
    val dateformatfinal = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    // Local day, abbreviated month and year of a Z-suffixed UTC text.
    return "${dateformatfinal.format(dateformatfrom.parse(date))}"
}

/**
 * The annotation puts the checked ParseException on the getter for Java callers; the result is the
 * short local day and month used on chart labels.
 */
@get:Throws(ParseException::class)
val String.dateFormatForChart: String
    get() {
        val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
        val dateformatfinal = SimpleDateFormat("dd MMM", Locale.getDefault())
        return dateformatfinal.format(dateformatfrom.parse(this)!!)
    }
/**
 * Full month name with day and year in local time; a non-matching receiver throws ParseException.
 */
val String.dateFormat: String
    get() {
        val dateformatfrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        dateformatfrom.timeZone = TimeZone.getTimeZone("UTC")
        val dateformatfinal = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        return dateformatfinal.format(dateformatfrom.parse(this)!!)
    }

/**
 * A text with a space instead of T and no zone suffix. Parsing and formatting both use the device
 * zone, so the day written in the text is kept.
 */
fun parseBlogDate(date:String):String{
    val dateFormatFrom = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val dateFormatFinal = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
    return dateFormatFinal.format(dateFormatFrom.parse(date)!!)
}
