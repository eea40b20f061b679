/*
 * Wraps a single surgery, read from the "surgery" key, which may be null.
 */
package com.dalredex.patient.ui.gpservice.model

data class UserSurgeryResponse(
    var surgery: UserSurgery?
)
