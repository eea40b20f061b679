package com.dalredex.patient.ui.membershipcode.model

/**
 * Reply of getMembershipList: status code, message and the user's membership codes.
 */
data class MembershipResponse(
    val status: Int = 0,
    val message: String = "",
    val data: List<MembershipData> = emptyList()
)
