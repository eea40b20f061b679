/*
 * Wraps Firebase Analytics in one object that is built from a Context and then used to log named
 * events with a Bundle of parameters, record the current screen, and attach a user ID and three
 * user properties to the current user. Construction fetches the FirebaseAnalytics instance and
 * turns collection on only for the production flavour's release build. In every other build the
 * same calls still reach Firebase, but nothing is collected. The companion object holds the string
 * names, keys and values that callers pass in. Of these, the class itself reads only the three
 * user-property names, inside its setters.
 */
package com.dalredex.patient.ui.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.dalredex.patient.BuildConfig
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * [Analytics] is common class to manage all event details
 * to store the data on data server.
 *
 * We have used Firebase analytics to store event data.
 * There are separate methods to capture events, screens and user details
 */
class Analytics(context: Context) {
    var context: Context = context
    /**
     * Set from FirebaseAnalytics.getInstance in init. Every method below calls through it with ?.,
     * so if this public var is later set to null, each method silently does nothing instead of
     * throwing.
     */
    var mAnalytics: FirebaseAnalytics? = null

    /**
     * Because the companion object is named Events, callers can write either
     * Analytics.EVENT_LOGIN_WITH or Analytics.Events.EVENT_LOGIN_WITH. Firebase groups events by
     * their name string, so changing an EVENT_ value starts a separate series in reports rather
     * than renaming the old one. The same holds for the PROP_ keys.
     */
    companion object Events {

        // Event Names
        //Logins
        const val EVENT_LOGIN_WITH = "login_with"
        const val EVENT_LOGIN_WITH_SYSTEM_SECURITY = "login_with_system_security"
        const val EVENT_FORGOT_PASSWORD_REQUESTED_WITH = "forgot_password_requested_with"
        const val EVENT_RESET_PASSWORD_EMAIL = "reset_password_using_email"
        const val EVENT_RESET_PASSWORD_PHONE_NUMBER = "reset_password_using_phone_number"
        const val EVENT_SIGN_UP_FILL_UP = "sign_up_fill_up"
        const val EVENT_SIGN_UP_ID_PROOF_UPLOAD = "upload_id_proof_while_signup"
        const val EVENT_DISCARDED_SCREENSHOT_PERMISSION = "discarded_screenshot_permission"
        //Security
        const val EVENT_SECURITY_SETUP_AFTER_LOGIN = "security_setup_after_login"
        const val EVENT_SECURITY_SETUP_FROM_SETTINGS = "security_setup_from_settings"
        const val EVENT_DISABLED_SYSTEM_SECURITY_FROM_SETTINGS = "disabled_system_security_from_settings"
        const val EVENT_ACCESS_CLINICAL_RECORDS_USING_SECURITY = "access_clinical_records_using_security"
        const val EVENT_ACCESS_CLINICAL_RECORDS_WITH_PASSWORD = "access_clinical_records_with_password"
        /**
         * Firebase accepts event names of at most 40 characters. This value is exactly 40: change
         * 6, exemption 9, certificate 11, from 4 and record 6, plus 4 underscores. It cannot grow.
         */
        const val EVENT_CHANGE_EXEMPTION_CERT_FROM_RECORD = "change_exemption_certificate_from_record"
        const val EVENT_SECURITY_SETUP_FROM_CLINICAL_RECORD = "security_setup_from_clinical_records"
        //Appointment
        const val EVENT_BOOK_APPOINTMENT = "book_appointment"
        const val EVENT_EXTEND_VIDEO_CALL = "extend_video_call"
        const val EVENT_QUESTIONNAIRE_FILL_UP_TIME = "questionnaire_fill_up_time"
        const val EVENT_QUESTIONNAIRE_STATUS = "questionnaire_status"
        /**
         * At 39 characters, this name is one below Firebase's 40-character limit for event names.
         */
        const val EVENT_WAITING_TIME_TO_GET_CONNECT_WITH_DOC = "waiting_time_to_get_connect_with_doctor"
        const val EVENT_ENTERED_WAIT_ROOM_BEFORE_APPOINTMENT = "entered_wait_room_before_appointment"
        const val EVENT_NHS_EXEMPTION_CHANGE = "nhs_exemption_change"
        const val EVENT_MEDICINE_NOT_TAKEN = "medicine_not_taken"
        const val EVENT_USING_CHAT_WHILE_VIDEO_CALL = "using_chat_while_video_call"
        const val EVENT_SEND_ATTACHMENT_WHILE_VIDEO_CHAT = "send_attachment_while_video_chat"
        const val EVENT_BOOKED_APPOINTMENT_DELETE = "booked_appointment_delete"
        const val EVENT_BOOKED_APPOINTMENT_ADDED_TO_CALENDAR = "booked_appointment_added_to_calendar"
        const val EVENT_CALL_FEEDBACK_FOR_DOCTOR = "call_feedback_for_doctor"
        const val EVENT_CALL_FEEDBACK_SKIPPED = "call_feedback_skipped"
        //Change GP service
        const val EVENT_CHANGE_GP_SERVICE = "change_gp_service"
        const val EVENT_CALL_GP_SERVICE = "call_gp_service"
        const val EVENT_NHS_GP_SERVICE_CHOOSE_FROM_MAP = "nhs_gp_service_choose_from_map"
        const val EVENT_NHS_GP_SERVICE_UPDATED = "nhs_gp_service_updated"
        //Profile
        const val EVENT_EDIT_ADDRESS = "edit_address"
        const val EVENT_PROFILE_EDITED = "profile_edited"
        const val EVENT_CHANGED_PROFILE_PICTURE = "changed_profile_picture"
        //Reorder
        const val EVENT_DRUGS_REORDER = "drugs_reorder"
        //Orders
        const val EVENT_ORDERED_DRUGS = "ordered_drugs"
        const val EVENT_NHS_ORDER_VISITED = "nhs_order_visited"
        const val EVENT_NHS_PLACED_ORDER = "nhs_order_placed"
        const val EVENT_NHS_MANUALLY_ENTERED_PRESCRIPTION_DATA = "nhs_manually_entered_prescription_data"
        const val EVENT_NHS_SCANNED_PRESCRIPTION_UPDATED = "nhs_scanned_prescription_updated"
        const val EVENT_NHS_SCAN_PRESCRIPTION_USED = "nhs_scan_prescription_used"
        const val EVENT_NHS_SKIP_SCAN_WHILE_SCANNING = "nhs_skip_scan_while_scanning"
        const val EVENT_NOMINATED_PHARMACY_FOR_ORDER = "nominated_pharmacy_for_order"
        const val EVENT_NHS_NUMBER_EDITED = "nhs_number_edited"
        //Cart
        const val EVENT_MY_CART_ITEM_UPDATED = "my_cart_item_updated"
        const val EVENT_MY_CART_ITEM_DELETED = "my_cart_item_deleted"
        //Medical History Menu
        const val EVENT_MEDICAL_HISTORY_ADDED = "medical_history_added"
        const val EVENT_FAMILY_HISTORY_ADDED = "family_history_added"
        const val EVENT_ALLERGY_ADDED = "allergy_added"
        const val EVENT_INVESTIGATION_ADDED = "investigation_added"
        //Payment
        const val EVENT_DELETED_PAYMENT_CARD = "deleted_payment_card"
        //Settings
        const val EVENT_READ_TERMS_AND_CONDITION = "read_terms_and_condition"
        const val EVENT_ENABLE_LOCATION_FROM_SETTINGS = "enable_location_from_settings"
        const val EVENT_SET_DEFAULT_TIME_SETTINGS = "time_setting_set_default"
        const val EVENT_TIME_SETTING_PERIOD = "time_setting_period"
        const val EVENT_NOTIFICATION_SETTINGS = "notification_settings"
        //Private Medication
        const val EVENT_PRIVATE_MEDICATION_VISITED = "private_medication_visited"
        const val EVENT_PRIVATE_MEDICATION_ADD_TO_CART_USE = "private_medi_add_to_cart_use"
        const val EVENT_PRIVATE_MEDICATION_PLACED_ORDER = "private_medication_order_placed"
        //Medication Reminder
        const val EVENT_MEDICATION_REMINDER = "medication_reminder"
        //Not Available
        const val EVENT_UNAVAILABLE_DRUG_SEARCH_BY_PATIENT = "unavailable_drug_search_by_patient"
        const val EVENT_UNAVAILABLE_PHARMACY_SEARCH_BY_PATIENT = "unavailable_pharmacy_search_by_patient"
        /**
         * This value is exactly 40 characters, Firebase's maximum for an event name, so any edit
         * must not lengthen it.
         */
        const val EVENT_UNAVAILABLE_DRUG_CONDITION_SEARCH_BY_PATIENT = "unavailable_drug_condi_search_by_patient"
        //GP Service People
        const val EVENT_CALL_SUMMARY_BUY_PRESCRIPTION = "call_summary_buy_prescription"
        const val EVENT_CALL_SUMMARY_BUY_REFERRAL_NOTE = "call_summary_buy_referral_note"
        const val EVENT_CALL_SUMMARY_BUY_SICK_NOTE = "call_summary_buy_sick_note"
        const val EVENT_CALL_SUMMARY_BUY_ALL_DRUGS = "call_summary_buy_all_drugs"

        // Property Names
        //Logins
        const val PROP_LOGIN_USING = "login_using"
        const val PROP_REQUESTED_WITH = "requested_with"
        const val PROP_IS_OTP_VALID = "is_otp_valid"
        const val PROP_IS_ENTERED_EMAIL = "is_entered_email"
        const val PROP_IS_ENTERED_PHONE_NO = "is_entered_phone_no"
        const val PROP_IS_ENTERED_FNAME = "is_entered_firstname"
        const val PROP_IS_ENTERED_LNAME = "is_entered_lastname"
        const val PROP_IS_ENTERED_ADDRESS = "is_entered_address"
        const val PROP_IS_ENTERED_POSTCODE = "is_entered_postcode"
        const val PROP_IS_ENTERED_POST_TOWN = "is_entered_post_town"
        const val PROP_IS_ENTERED_PASSWORD = "is_entered_password"
        const val PROP_IS_SELECTED_DOB = "is_selected_dob"
        const val PROP_IS_SELECTED_TERMS_CONDITION = "is_selected_terms_condition"
        const val PROP_IS_SELECTED_SECURITY_QUE = "is_selected_security_que"
        const val PROP_IS_ENTERED_SECURITY_ANS = "is_entered_security_ans"
        const val PROP_IS_TAPPED_ON_SIGN_UP_BTN = "is_tapped_on_sign_up_btn"
        const val PROP_IS_SIGN_UP_API_CALLED = "is_sign_up_api_called"
        const val PROP_IS_RESET_TOKEN_VALID = "is_reset_token_valid"
        /**
         * Constants prefixed PROP_VALUE_, here and further down, are values to put under a key in
         * the event Bundle rather than keys. Using one as a key would create a parameter named
         * after the value.
         */
        const val PROP_VALUE_EMAIL = "email"
        const val PROP_VALUE_PHONE_NO = "phone_number"
        //Security
        const val PROP_FAIL_REASON = "fail_reason"
        const val PROP_IS_SKIPPED = "is_skipped"
        const val PROP_IS_SETUP = "is_setuped"
        const val PROP_USER_EMAIL = "user_email"
        const val PROP_USER_MOBILE_NO = "user_mobile_no"
        const val PROP_IS_ACCESSED = "is_accessed"
        //Appointment
        const val PROP_APPOINTMENT_PREFERENCE_TYPE = "appointment_preference"
        const val PROP_APPOINTMENT_TIME_SLOT = "appointment_time_slot"

        const val PROP_DURATION_DIFFERENCE_SECONDS = "duration_difference_seconds"
        const val PROP_WAITING_DURATION_SECONDS = "waiting_duration_seconds"
        const val PROP_DURATION_DIFFERENCE = "duration_difference"
        const val PROP_WAITING_DURATION = "waiting_duration"
        const val PROP_VALUE_CALL_SUMMARY = "call_summary"
        const val PROP_VALUE_CART = "cart"
        const val PROP_APPOINTMENT_ID = "appointment_id"
        const val PROP_DR_NAME = "dr_name"
        const val PROP_DR_ID = "dr_id"
        const val PROP_DR_GMC_NUMBER = "dr_gmc_number"
        const val PROP_DR_RATING = "dr_rating"
        const val PROP_DR_TODAY_EXP_RATING = "dr_today_experience_rating"
        const val PROP_IS_VISITED = "is_visited"
        const val PROP_IS_FILL_UP_APPOINTMENT_REASON = "is_appointment_reason_fill_up"
        const val PROP_IS_USED = "is_used"
        const val PROP_IS_DISCARDED = "is_discarded"
        const val PROP_IS_EXTENDED = "is_extended"
        const val PROP_IS_DELETED = "is_deleted"
        const val PROP_IS_READED = "is_readed"
        const val PROP_TELL_US_MORE_FILL_UP = "tell_us_more_fill_up"
        const val PROP_FILL_UP_DURATION_SECONDS = "fill_up_duration_seconds"
        const val PROP_FILL_UP_DURATION = "fill_up_duration"
        const val PROP_STATUS = "status"
        const val PROP_NO_OF_PAGES = "no_of_pages"
        const val PROP_VALUE_STARTED = "started"
        const val PROP_VALUE_COMPLETED = "completed"
        const val PROP_NHS_HAVE_EXEMPTION = "have_exemption"
        const val PROP_VALUE_NO = "no"
        const val PROP_VALUE_YES = "yes"
        const val PROP_VALUE_MALE = "male"
        const val PROP_VALUE_FEMALE = "female"
        const val PROP_IS_CALLED = "is_called"
        const val PROP_IS_FROM_NOTIFICATION = "is_from_notification"
        const val PROP_VALUE_NHS = "nhs"
        const val PROP_IS_MEDICATION_REMINDER_ENABLED = "is_medication_reminder_enabled"
        const val PROP_SEARCHED_DRUG_NAME = "searched_drug_name"
        const val PROP_SEARCHED_DRUG_CONDITION_NAME = "searched_drug_condition_name"
        const val PROP_SEARCHED_PHARMACY = "searched_pharmacy"
        const val PROP_USING_BUY_NOW = "ordered_using_buy_now"
        const val PROP_ORDERED_FROM = "ordered_from"
        const val PROP_IS_CHANGED = "is_changed"
        const val PROP_DR_ALLDAYDR_SERVICE_RATING = "dr_alldaydr_service_rating"
        const val PROP_AREAS_WAIT_TIME = "areas_wait_time"
        const val PROP_AREAS_OTHER = "areas_other"
        const val PROP_AREAS_EXPLANATION_OF_HEALTH_ISSUE = "areas_explanation_of_health_issue"
        const val PROP_AREAS_TREATMENT_SATISFACTION = "areas_treatment_satisfaction"
        const val PROP_AREAS_DR_FRIENDLINESS = "areas_dr_friendliness"
        const val PROP_AREAS_VALUE_OF_MONEY = "areas_value_of_money"
        // Private Medication
        const val PROP_IS_ENTERED = "is_entered"
        const val PROP_IS_UPDATED = "is_updated"
        const val PROP_IS_ADDED = "is_added"
        const val PROP_IS_FROM_MAP = "is_from_map"
        const val PROP_IS_BUY_ALL = "is_buy_all"
        const val PROP_DRUG_NAME = "drug_name"
        const val PROP_DRUG_QUANTITY = "drug_quantity"
        const val PROP_DELIVERY_PRODUCT_ADDRESS_TYPE = "delivery_product_address_type"
        const val PROP_VALUE_UK_ADDRESS = "uk_address"
        const val PROP_VALUE_CLICK_AND_COLLECT_ADDRESS = "click_and_collect_address"
        const val PROP_IS_DISABLED = "is_disabled"
        const val PROP_IS_EDITED = "is_edited"
        // Medication Reminder
        const val PROP_IS_REMINDER_ENABLED = "is_reminder_enabled"
        const val PROP_MISSED_DUE_DATE = "missed_due_date"
        const val PROP_DATE_TIME = "dateTime"
        const val PROP_PHARMACY_NAME = "pharmacy_name"
        const val PROP_ORDER_FROM = "order_from"
        const val PROP_ORDER_PLACE_FROM = "order_placed_from"
        const val PROP_IS_UPLOADED = "is_uploaded"
        const val PROP_VALUE_COLLECT_FROM_PHARMACY = "collect_from_pharmacy"
        // Call Summary
        const val PROP_IS_USING_SECURITY = "is_using_security"
        //App Setting
        const val PROP_IS_DEFAULT = "is_default"
        const val PROP_IS_ENABLED = "is_enabled"
        const val PROP_VALUE_MORNING = "morning"
        const val PROP_VALUE_NOON = "noon"
        const val PROP_VALUE_NIGHT = "night"
        const val PROP_VALUE_EVENING = "evening"
        const val PROP_PERIOD = "period"
        const val PROP_TIME = "time"
        const val PROP_IS_PUSH_NOTIFICATION_ENABLED = "is_push_notification_enabled"
        const val PROP_IS_THIRD_PARTY_ENABLED = "is_third_party_enabled"
        const val PROP_IS_EMAIL_ENABLED = "is_email_enabled"
        const val PROP_IS_PHONE_ENABLED = "is_phone_enabled"
        const val PROP_IS_POST_BOX_ENABLED = "is_post_box_enabled"
        const val PROP_IS_TEXT_MESSAGE_ENABLED = "is_text_message_enabled"
        // Drug search screen
        const val PROP_DRUG_SEARCHED_ON = "drug_searched_on"
        const val PROP_VALUE_PRIVATE_PRESCRIPTION_ORDER = "private_prescription_order"
        const val PROP_VALUE_MEDICINE_SEARCH = "medicine_search"
        const val PROP_VALUE_CONDITION_SEARCH = "medical_condition_search"
        const val PROP_VALUE_PRIVATE_MEDICATION = "private_medication"
        const val PROP_VALUE_QUESTIONNAIRE = "questionnaire"
        const val PROP_IS_SELECTED = "is_selected"
        const val PROP_VALUE_NO_PREFERENCE = "no_preference"

        //My Medical History Screen names

        const val SCREEN_NAME_MY_INVESTIGATION = "My Investigation"
        const val SCREEN_NAME_MY_APPOINTMENTS = "My Appointments"
        const val SCREEN_NAME_MY_PAYMENT_METHOD = "My Payment Method"
        const val SCREEN_NAME_ALLERGY_HISTORY = "My Allergy History"
        const val SCREEN_NAME_MY_FAMILY_HISTORY = "My Family History"
        const val SCREEN_NAME_MEDICAL_HISTORY = "My Medical History"
        const val SCREEN_NAME_MEDICATION_ISSUED = "Acute Medication Issued"
        const val SCREEN_NAME_REPEAT_MEDICATION = "My Repeat Medication"


        // User Properties
        const val USER_PROPERTY_USER_TYPE = "user_type"
        const val USER_PROPERTY_USER_GENDER = "app_user_gender"
        const val USER_PROPERTY_USER_VERIFIED = "app_user_verified"


    }

    /**
     * Runs once per Analytics object. getInstance returns Firebase's shared instance for the app,
     * so several Analytics objects all feed the same collector, and each construction re-applies
     * the same collection flag.
     */
    init {
        mAnalytics = FirebaseAnalytics.getInstance(context)
        // Worked cases: FLAVOR production with BUILD_TYPE release gives true; production with
        // debug, or any other flavour with release, gives false. Both comparisons are exact and
        // case-sensitive, so a flavour spelled Production would also give false.
        mAnalytics?.apply {
            // Collection is only enabled for production release builds
            setAnalyticsCollectionEnabled(BuildConfig.FLAVOR == "production" && BuildConfig.BUILD_TYPE == "release")
        }
    }

    /**
     * This method is used to capture events on firebase server
     *
     * @param eventName name of event
     * @param propertiesValues list of values that can be passed as event properties
     */
    fun captureEvent(eventName: String, propertiesValues: Bundle) {
        // Passes the name and Bundle straight to Firebase, with no check or copy here. When
        // mAnalytics is null this is a no-op. In builds where collection is off, the call still
        // runs but Firebase drops the event. The EVENT_ and PROP_ constants above supply names and
        // keys for this method.
        mAnalytics?.logEvent(eventName, propertiesValues)
    }

    /**
     * This method is used to capture current screens on firebase server
     *
     * @param activity activity currently shown
     * @param screenName name of screen
     * @param className class name of screen
     */
    fun captureCurrentScreen(activity: Activity,screenName: String, className: String?) {

        // Forwards activity, screenName and the nullable className unchanged. The SCREEN_NAME_
        // constants are ready-made values for screenName. Firebase expects this call on the main
        // thread, so callers on background threads need to switch first.
        mAnalytics?.setCurrentScreen(activity, screenName, className)
    }

    /**
     * This method is used to set logged in user unique id to Firebase
     *
     * @param userId unique id of user
     */
    fun setAppUserId(userId: String?) {
          // Unlike the property setters below, this method forwards null as well. Passing null to
          // Firebase's setUserId clears the ID set by an earlier call instead of leaving it in
          // place.
          mAnalytics?.setUserId(userId)
    }

    /**
     * This method is used to set User Type
     *
     * @param userRole role of user
     */
    fun setUserType(userRole: String?) {
        // A null role makes no Firebase call at all, so whatever user_type was set before stays in
        // place. This setter can change the property but never clears it.
        if(userRole != null){
            mAnalytics?.setUserProperty(USER_PROPERTY_USER_TYPE, userRole)
        }
    }

    /**
     * This method is used to set User Gender to Firebase
     *
     * @param value gender of user
     */
    fun setUserGender(value: String?) {
        // Follows the same null rule as setUserType: null leaves any earlier app_user_gender
        // untouched. PROP_VALUE_MALE and PROP_VALUE_FEMALE are short lowercase strings that can
        // serve as this value.
        if(value != null){
            mAnalytics?.setUserProperty(USER_PROPERTY_USER_GENDER,value)
        }
    }

    /**
     * This method is used to set User ID proof verification status to Firebase
     *
     * @param status verification status of user
     */
    fun setUserVerificationStatus(status: String?) {
        // Follows the same null rule for app_user_verified. The status is stored as whatever
        // string the caller gives, because Firebase user properties hold strings only.
        if(status != null ){
            mAnalytics?.setUserProperty(USER_PROPERTY_USER_VERIFIED,status)
        }
    }

}
