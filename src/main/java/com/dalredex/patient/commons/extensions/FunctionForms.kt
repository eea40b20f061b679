package com.dalredex.patient.commons.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.StringRes

/*
 * Many screens call the extension helpers of this package in function form, with the receiver
 * passed first (string_(this, R.string.x), setSnackBar(view, text)...). Each function here is that
 * form of the extension of the same name and does exactly what the extension does.
 */

fun string_(context: Context, @StringRes str: Int): String = context.string_(str)

fun color_(context: Context, clr: Int) = context.color_(clr)

fun charToast(context: Context, sequence: CharSequence) = context.charToast(sequence)

fun resToast(context: Context, @StringRes res: Int) = context.resToast(res)

fun hideKeyboard(context: Context, view: View?) = context.hideKeyboard(view)

fun hideKeyboardActivity(activity: Activity) = activity.hideKeyboardActivity()

fun checkRequiredPermission(context: Context, permission: String): Boolean =
    context.checkRequiredPermission(permission)

fun requestRequiredPermission(activity: Activity, permissions: Array<out String>, requestCode: Int) =
    activity.requestRequiredPermission(permissions, requestCode)

fun createErrorDialog(context: Context, title: String, message: String, onOkButtonClick: () -> Unit) =
    context.createErrorDialog(title, message, onOkButtonClick)

fun setSnackBar(view: View, message: String) = view.setSnackBar(message)

fun setSnackBarSucess(view: View, message: String) = view.setSnackBarSucess(message)

fun isInternetAvailable(context: Context?): Boolean = context.isInternetAvailable()

fun calculateBmi(context: Context?, finalWeightKg: Double, finalHeightCm: Double): String? =
    context.calculateBmi(finalWeightKg, finalHeightCm)

fun preventScreenShot(activity: Activity) = activity.preventScreenShot()

fun statusBarColor(activity: Activity, color: Int) = activity.statusBarColor(color)

fun isValidLengthOfPhoneNumber(phoneNumber: String): Boolean = phoneNumber.isValidLengthOfPhoneNumber()

fun validatePhoneNumber(phoneNumber: String): String = phoneNumber.validatePhoneNumber()

fun toTwoDecimalPoints(value: Double?): String = value.toTwoDecimalPoints()
