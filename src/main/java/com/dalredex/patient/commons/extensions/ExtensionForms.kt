/*
 * Gives the date and text helpers of this package an extension form on their value, so
 * value.convertToDate() returns what convertToDate(value) returns. Every function passes its
 * receiver on as the single argument and adds nothing of its own.
 */
package com.dalredex.patient.commons.extensions

import java.util.Date

/*
 * Many screens call the date and text helpers of DateExt.kt / StringExtension.kt as extensions of
 * their argument (date.convertToDate()). Each function here is that form of the helper of the same
 * name and does exactly what it does.
 */

fun Date.appointDateFormat(): String = appointDateFormat(this)

/**
 * The same name exists with a Date receiver and a String receiver, and each forwards its receiver,
 * so the receiver's type decides which helper runs. The inner call reaches the one-argument
 * helper, not this extension again, because these extensions take no arguments.
 */
fun String.appointDateFormat(): String = appointDateFormat(this)

fun String.convertSessionTime(): String = convertSessionTime(this)

fun String.getTimeFromDate(): String = getTimeFromDate(this)

fun String.convertToDate(): String = convertToDate(this)

fun String.convertToAppointmentDate(): String = convertToAppointmentDate(this)

fun Date.getDayFromDate(): String = getDayFromDate(this)

fun Date.getJustDateWithExtensionFormat(): String = getJustDateWithExtensionFormat(this)

fun String.convertTimeSlotsWithoutUTC(): String = convertTimeSlotsWithoutUTC(this)

/**
 * Gives back a Date rather than text; convertDOBtoDate and convertTesttoDate do the same.
 */
fun String.getTimeStampFromConfirmSession(): Date = getTimeStampFromConfirmSession(this)

fun Date.convertDateToValidateDiscountFormat(): String = convertDateToValidateDiscountFormat(this)

fun Date.signupDobFormat(): String = signupDobFormat(this)

fun String.convertDOBtoDate(): Date = convertDOBtoDate(this)

fun String.convertTimeSlots(): String = convertTimeSlots(this)

fun String.getTimeStampFromConfirmAppointment(): Date = getTimeStampFromConfirmAppointment(this)

fun Date.convertDateToDefault(): String = convertDateToDefault(this)

fun String.chatMessageDate(): String = chatMessageDate(this)

fun String.chatChannelDate(): String = chatChannelDate(this)

fun String.convertAndChangeDateFormat(): String = convertAndChangeDateFormat(this)

fun String.convertToMedicalHistory(): String = convertToMedicalHistory(this)

fun String.getDateFormatFromDate(): String = getDateFormatFromDate(this)

/**
 * Pairs with Date.convertTest below: one turns text into a Date, the other turns a Date into text.
 */
fun String.convertTesttoDate(): Date = convertTesttoDate(this)

fun Date.convertTest(): String = convertTest(this)

fun String.convertInvestigationDate(): String = convertInvestigationDate(this)

fun String.textCapitalize(): String = textCapitalize(this)

fun String.getInAppNotificationDateTime(): String = getInAppNotificationDateTime(this)

fun String.dateTimeUTCFormat(): String = dateTimeUTCFormat(this)

fun Date.convertDateToDefaultLocal(): String = convertDateToDefaultLocal(this)

fun String.getTimeFromServerDate(): String = getTimeFromServerDate(this)

fun String.getServerDateFromTime(): String = getServerDateFromTime(this)

fun String.convertDOBFromAPI(): String = convertDOBFromAPI(this)

/**
 * Gives back a Long, which is the helper's result passed on unchanged.
 */
fun String.getTimeInMillis(): Long = getTimeInMillis(this)
