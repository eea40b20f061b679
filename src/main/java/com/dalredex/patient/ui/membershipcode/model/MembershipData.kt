package com.dalredex.patient.ui.membershipcode.model

/**
 * One membership code of the user: its code, the organisation it belongs to, how many
 * consultations it allows and has used, the price past fair usage, and the new-card fee. isSelected
 * holds the user's pick in the card lists.
 */
data class MembershipData(
    val membershipCode: String? = null,
    val corporateName: String? = null,
    val maxUsageCount: Int = 0,
    val consultationsUsageCount: Int = 0,
    val exceededFairUsagePrice: Double = 0.0,
    val isDefault: Boolean = false,
    val newCard: Boolean = false,
    val newCardPrice: Double = 0.0
) {
    var isSelected: Boolean = false
}
