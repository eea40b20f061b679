package com.dalredex.patient.ui.membershipcode.model

/**
 * One entry of a membership plan's feature_price_list. No caller reads its fields.
 */
class Feature_price_list
