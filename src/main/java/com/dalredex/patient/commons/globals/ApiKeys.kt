/*
 * Holds the fixed field-name strings the app uses as keys, gathered as properties of one companion
 * object so they are read as ApiKeys.keyName without making an instance. The earlier keys are
 * plain snake_case names, while the later group writes a group name followed by the inner field in
 * square brackets, such as user[email]. Several properties hold the same string under different
 * names, so changing one spelling does not change its twin. All are read-only except the last two,
 * which any caller can reassign for every reader.
 */
package com.dalredex.patient.commons.globals

class ApiKeys {

    /**
     * The members are plain val, not const, so Java callers reach them through ApiKeys.Companion
     * getters. They also cannot be used where Kotlin demands a compile-time constant, such as an
     * annotation argument.
     */
    companion object {

        /**
         * The seven is_notify_by_* keys share one naming pattern, but the first property is
         * spelled keyIsnotifyBySms with a lowercase n, so a search for keyIsNotify misses it.
         */
        val keyIsnotifyBySms = "is_notify_by_sms"
        val keyIsNotifyByEmail = "is_notify_by_email"
        val keyIsNotifyByPhone = "is_notify_by_phone"
        val keyIsNotifyByPushNotification = "is_notify_by_push_notification"
        val keyIsNotifyByMedicationReminder = "is_notify_by_medication_reminder"
        val keyIsNotifyByPostbox = "is_notify_by_postbox"
        val keyIsNotifyByThirdParty = "is_notify_by_third_party"

        val keySetDefault = "set_default"

        /**
         * There are four time-of-day keys, and each value ends in _time; a screen that handles all
         * four needs every one of these names.
         */
        val keyMorningTime = "morning_time"
        val keyNoonTime = "noon_time"
        val keyEveningTime = "evening_time"
        val keyNightTime = "night_time"

        val keyPassword = "password"
        val keyExistingPassword = "existing_password"
        val keyMobile = "mobile"
        val keyEmail = "email"
        val keyUser = "user"
        val keyDeviceType = "device_type"
        val keyPlayerId = "player_id"
        /**
         * This property is named after its value rather than with the key prefix. The same inner
         * field also appears inside the device_detail group as device_detail_corporate.
         */
        val corporate_organization_id = "corporate_organization_id"
        val keyDeviceDetail = "device_detail"
        val keyAndroid = "android"
        val keyAutoRenew = "auto_renew"
        val keySubscription = "subscription"

        //Profile
        val keyFirstName = "first_name"
        val keyLastName = "last_name"
        val keyGender = "gender"
        val keyDateOfBirth = "date_of_birth"
        val keyHeightCategory = "height_category"
        val keyHeightValue1 = "height_value1"
        val keyHeightValue2 = "height_value2"
        val keyWeightCategory = "weight_category"
        val keyWeightValue1 = "weight_value1"
        val keyWeightValue2 = "weight_value2"
        val keyBmi = "bmi"
        val keyBloodPressure = "blood_pressure"
        val keyAlcohol = "alcohol"
        val keySmoke = "smoke"

        //User Surgery
        val keyPatient = "patient"
        val keySurgeryId = "surgery_id"
        val keyUserSurgery = "user_surgery"
        val keyRole = "role"

        val keyAppointmentId = "appointment_id"
        val keyDoctorRating = "doctor_rating"
        val keyTodayExperienceRating = "today_experience_rating"
        val keyAllDayDrServiceRating = "all_day_dr_service_rating"
        val keyAreas = "areas"
        val keyMessage = "message"

        val keyFeedback = "feedback"
        val keyPhone = "phone"
        val keyOtp = "otp"

        /**
         * keyCardIdentifier and keyStripeToken hold camelCase values, unlike the snake_case keys
         * around them. keyStripeToken_ further down holds stripe_token, so the two token keys are
         * not interchangeable.
         */
        val keyCardIdentifier = "cardIdentifier"
        val keyCard = "card"
        val keyStripeToken = "stripeToken"

        val keyDirectCheckout = "direct_checkout"

        //Exemption
        val keyIsExempted = "is_exempted"
        val keyUniqueId = "unique_id"
        val keyStripeCardId = "stripe_card_id"

        //Set password
        val keyResetPasswordToken = "reset_password_token"
        val keyResetWith = "reset_with"

        //file upload key
        val keySickNote = "sick_note"
        val keyPrescription = "prescription"
        val keyReferralNote = "referral_note"
        val keyDownloads = "downloads"

        //shopping key
        val keyIsPurchased = "is_purchased"
        val keyDrugId = "drug_id"
        val keyQuantity = "quantity"
        val keyPrice = "price"
        val keyNoOfTablets = "no_of_tablets"
        val keyOrderItems = "order_items"
        val keyNhsNumber = "nhs_number"
        val keyNhsPrescriptionId = "nhs_prescription_id"
        val keyAmount = "amount"
        val keyShippingCharge = "shipping_charge"
        val keyPrescriptionType = "prescription_type"
        val keyUserExemptionId = "user_exemption_id"
        val keyShippableType = "shippable_type"
        val keyAddressId = "address_id"
        val keyOrganisation = "organisation"
        val keyProperty = "property"
        val keyStreet = "street"
        val keyLocality = "locality"
        val keyTown = "town"
        val keyCounty = "county"
        val keyPostCode = "postcode"
        val keyCountryCode = "country_code"
        val keyPickupLocationCode = "pickup_location_code"
        val keyAddress = "address"
        val keyCollectionPoint = "collection_point"
        val keyOrganizationId = "organization_id"
        val keyOrder = "order"
        val keyDiscountCode = "discount_code"

        val keyStartTime = "start_time"
        val keyEndTime = "end_time"
        val keyAppointment = "appointment"
        val keyFeature = "feature"

        val keyCoreDrugId = "core_drug_id"
        val keyCoreConditionId = "core_condition_id"
        val keyDosePacketId = "dose_packet_id"
        val keyPrescriptionId = "prescription_id"
        val keyId = "id"
        val keyMedicineTaken = "medicine_taken"
        val keySize = "size"
        val keySavedAmount = "saved_amount"
        val keyProductName = "product_name"
        val keyUnit = "unit"
        val keyProductId = "product_id"
        val keyConditionArray = "condition_array"
        val keyReplaceQuantity = "replace_quantity"
        val keyFormulary = "formulary"
        val keyCartItems = "cart_items"
        /**
         * surgery_id holds the same string as keySurgeryId above, so either property yields
         * surgery_id.
         */
        val surgery_id = "surgery_id"
        val corporate_employee_token = "corporate_employee_token"
        val keyFreshchatRestoreId = "freshchat_restore_id"
        val keySnomedCodeId = "snomed_code_id"
        val keyUserId = "user_id"
        val keyStartDate = "start_date"
        val keyEndDate = "end_date"
        val keyIsActive = "is_active"
        //Medical History
        val keyMedicalHistory = "medical_history"
        /**
         * keyAllergyId holds snomed_code_id, the same value as keySnomedCodeId. It is not a
         * separate allergy field name, so changing it also changes what allergy code reads and
         * writes use.
         */
        val keyAllergyId = "snomed_code_id"
        val keyUserAllergy = "user_allergy"
        val keyStatus = "status"
        val keyTime = "time"
        val keyCallToken = "call_token"
        val keyQuestionId = "question_id"
        val keyReminderTime = "reminder_time"
        val keyNotification = "notification"

        val keyReminderId = "reminder_id"
        val keyMedicineReminderNotification = "medicine_reminder_notification"
        val keyCardId = "card_id"
        val keyRadio = "radio"
        val keyDescription = "description"
        val keyTakenOn = "taken_on"

        val keyInvestigation = "investigation"
        val keyYear = "year"
        val keyMonth = "month"
        val keyValue = "value"
        val keyType = "type"
        val keyData = "data"
        /**
         * These generic value1 and value2 keys differ from height_value1, weight_value1 and the
         * related keys above, which carry their category in the string.
         */
        val keyValue1 = "value1"
        val keyValue2 = "value2"

        val keyStripeToken_ = "stripe_token"
        val keyBillingAddress = "billing_address"
        val keyOrderId = "order_id"
        val subscribe_code = "subscribe_code"
        val keyAllDayDrRating = "all_day_dr_rating"
        val keyDeliveryTimeAndCondition = "delivery_time_and_condition"
        val keyEasyOrderProcess = "easy_order_process"
        val keyUseUsAgain = "use_us_again"
        val keyRecommendUs = "recommend_us"
        val keyThingToImprove = "thing_to_improve"
        val keyOrderFeedback = "order_feedback"
        val keyCountry = "country"
        val keyRegion = "region"
        val keyTravelStartDate = "travel_start_date"
        val keyTravelEndDate = "travel_end_date"
        val keyName = "name"
        val keyMalaria = "malaria"
        val keyFile = "file"
        val keyContent = "content"
        val keyIsRead = "is_read"
        val keyAnswers = "answers"
        val keyUserAnswer = "user_answer"


        /**
         * This is the unbracketed set of address fields, using city. The bracketed address[...]
         * variants further down use town instead and have no city entry.
         */
        val keyLine1 = "line1"
        val keyLine2 = "line2"
        val keyLine3 = "line3"
        val keycity = "city"
        val keyPincode = "pincode"
        val keyIsDefault = "is_default"

        //User
        val user_email = "user[email]"
        val user_password = "user[password]"
        val user_first_name = "user[first_name]"
        val user_last_name = "user[last_name]"
        val user_phone = "user[phone]"
        val user_gender = "user[gender]"
        /**
         * user_date_of_birth and the two security keys use the profile group despite their user_
         * prefix. They equal profile_date_of_birth, profile_security_question and
         * profile_security_answer below.
         */
        val user_date_of_birth = "profile[date_of_birth]"
        val user_security_question = "profile[security_question]"
        val user_security_answer = "profile[security_answer]"
        /**
         * user_device_type and user_player_id hold the same strings as device_detail_device_type
         * and device_detail_player_id below.
         */
        val user_device_type = "device_detail[device_type]"
        val user_player_id = "device_detail[player_id]"
        val user_line1 = "address[line1]"
        val user_line2 = "address[line2]"
        val user_line3 = "address[line3]"
        val user_town = "address[town]"
        val user_pincode = "address[pincode]"
        val user_image = "user[image]"
        val patient_date_of_birth = "patient[date_of_birth]"
        /**
         * file and appointment_id are unbracketed, and they match keyFile and keyAppointmentId
         * exactly.
         */
        val file = "file"
        val appointment_id = "appointment_id"

        val document_owner_type = "document[owner_type]"
        val document_owner_id = "document[owner_id]"
        val document_file = "document[file]"

        val user_tc_accepted = "user[tc_accepted]"
        val user_allow_geo_access = "user[allow_geo_access]"
        /**
         * Each session_ key places the same inner field as its user_ counterpart under the
         * appointment_access group instead of user. For example, session_allow_geo_access yields
         * appointment_access[allow_geo_access].
         */
        val session_allow_geo_access = "appointment_access[allow_geo_access]"
        val user_consent_for_share_record_with_my_nhs_gp = "user[consent_for_share_record_with_my_nhs_gp]"
        val session_consent_for_share_record_with_my_nhs_gp = "appointment_access[consent_for_share_record_with_my_nhs_gp]"



        /**
         * questionnaire_id names the unique_id field inside the questionnaire group, not a field
         * called id.
         */
        val questionnaire_id = "questionnaire[unique_id]"

        //Profile
        val profile_date_of_birth = "profile[date_of_birth]"
        val profile_security_question = "profile[security_question]"
        val profile_security_answer = "profile[security_answer]"

        //Device Detail
        val device_detail_device_type = "device_detail[device_type]"
        val device_detail_corporate = "device_detail[corporate_organization_id]"
        val device_detail_player_id = "device_detail[player_id]"

        //Card
        val card_cardHolderName = "card[cardHolderName]"
        val card_cardNumber = "card[cardNumber]"
        val card_expiryDate = "card[expiryDate]"
        val card_securityCode = "card[securityCode]"
        val card_corporateId = "card[corporate_id]"

        //User Exmption
        val user_exemption_exemption = "user_exemption[exemption]"
        val user_exemption_text = "user_exemption[text]"
        val user_exemption_file = "user_exemption[file]"

        //Appointment
        val appointment_comments = "appointment[comments]"
        val appointment_start_time = "appointment[start_time]"
        val appointment_type = "appointment[appointment_type]"
        val appointment_end_time = "appointment[end_time]"
        val appointment_duration = "appointment[duration]"
        /**
         * duration is the unbracketed form of the field that appointment_duration places inside
         * the appointment group.
         */
        val duration = "duration"
        val appointment_doc_preference = "appointment[doc_preference]"

        val card_cardIdentifier = "card[cardIdentifier]"
        val billing_address_id = "billing_address[id]"

        /**
         * discount_code equals keyDiscountCode. member_code is just the bare string code, with no
         * group or prefix.
         */
        val discount_code = "discount_code"
        val member_code = "code"

        /**
         * Despite its plain name, doctor_id is nested under the appointment group and yields
         * appointment[doctor_id].
         */
        val doctor_id = "appointment[doctor_id]"

        /**
         * These two are var, so any code can reassign them. The companion object is a single
         * shared instance, so a reassignment is seen by every later reader for the rest of the
         * process.
         */
        var patient_referenced_form: String = "patient[referenced_form]"
        var patient_other_ref_detail: String = "patient[other_ref_detail]"
    }
}
