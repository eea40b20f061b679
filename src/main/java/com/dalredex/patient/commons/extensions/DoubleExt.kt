package com.dalredex.patient.commons.extensions

import java.math.RoundingMode
import java.text.DecimalFormat

fun Double?.toTwoDecimalPoints(): String{
   // Null formats as "0.00".
   return java.lang.String.format("%.2f", this ?: 0.0)
}

fun Float.toSingleDecimalPoint(): String{
    val oneDecimal = DecimalFormat("##.#")
    return oneDecimal.format(this)
}

fun Float.toSingleDecimalPointRound(): String{
    val df = DecimalFormat("##.#")
    // Rounds up, so 2.41f gives "2.5". The float's own decimal form is rounded, so 2.4f stays "2.4".
    df.roundingMode = RoundingMode.CEILING
    return df.format(this.toString().toDouble())
}
