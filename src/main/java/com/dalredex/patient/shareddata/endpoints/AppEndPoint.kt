/*
 * Describes the app's HTTP API for Retrofit. Each method is one request, and Retrofit builds the
 * implementation from the annotations, so the interface holds no state. Every method returns an
 * RxJava Observable, which needs an RxJava call adapter on the Retrofit instance and sends nothing
 * until it is subscribed. Callers pass the session token into each call as a header argument.
 * Methods typed Observable<T> emit only the parsed body and report non-2xx statuses as errors.
 * Those typed Observable<Response<T>> emit every status along with its headers.
 */
package com.dalredex.patient.shareddata.endpoints

import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.addressmanager.model.AddressResponse
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsResponse
import com.dalredex.patient.ui.appointment.confirmappointment.model.CorporateUserCardsModel
import com.dalredex.patient.ui.appointment.confirmappointment.validateDiscounCodeModels.DiscountCodeValidationResponse
import com.dalredex.patient.ui.clinicalrecords.model.FamilyHistoryResponse
import com.dalredex.patient.ui.clinicalrecords.model.InvestigationResponse
import com.dalredex.patient.ui.clinicalrecords.model.SearchReadCodesResponse
import com.dalredex.patient.ui.gpservice.model.SearchSurgeriesResponse
import com.dalredex.patient.ui.membershipcode.model.MembershipResponse
import com.dalredex.patient.ui.paymentcards.model.PaymentCardResponse
import com.dalredex.patient.ui.paymentcards.model.UserPrimaryAddressResponse
import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths begin with a slash, so Retrofit resolves them from the host root and drops any path in the
 * base URL. Header names appear as both auth_token and AUTH_TOKEN. HTTP header names are
 * case-insensitive, and Retrofit leaves out a header whose value is null.
 */
interface AppEndPoint {

    /**
     * Sends credentials with no token header; the JsonObject is serialized by the converter
     * registered on the Retrofit instance.
     */
    @POST("/api/priory/users/sign_in")
    fun loginUser(@Body requestBody: JsonObject): Observable<GlobalResponse>

    /**
     * DELETE with no body; the token header is the only input, and a null token sends the request
     * without it.
     */
    @DELETE("/api/priory/users/sign_out")
    fun logoutUser(@Header("auth_token") token: String?): Observable<GlobalResponse>
    /**
     * A null userId makes Retrofit throw IllegalArgumentException while building the request,
     * since a path value cannot be null; a null token only drops the header.
     */
    @GET("/api/priory/patients/{id}")
    fun getUserProfile(@Header("AUTH_TOKEN") token: String?, @Path("id") userId: Int?): Observable<GlobalResponse>

    @POST("/api/priory/users/sign_up")
    fun registerUser(@Body request: MultipartBody): Observable<GlobalResponse>

    /**
     * Targets /api/patients/{id}, not the /api/priory/patients/{id} path used by updateUserProfile
     * and uploadIdProfileDocument.
     */
    @PATCH("/api/patients/{id}")
    fun updateMyDetail(
        @Header("AUTH_TOKEN") token: String?,
        @Path("id") userId: Int?,
        @Body requestBody: MultipartBody
    ): Observable<GlobalResponse>

    /**
     * Same PATCH shape as updateMyDetail but on /api/users/{id}; the caller assembles the image
     * part inside requestBody.
     */
    @PATCH("/api/users/{id}")
    fun uploadProfilePic(
        @Header("AUTH_TOKEN") token: String?,
        @Path("id") userId: Int?,
        @Body requestBody: MultipartBody
    ): Observable<GlobalResponse>

    @POST("/api/users/security_check")
    fun securityCheck(@Header("AUTH_TOKEN") token: String?, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * Sends no token header, like sendOtp, resetPasswordOTPVerification and resetPasswordWithToken
     * below; verifyOtp is the only call in this group that does.
     */
    @POST("/api/priory/users/forgot_password")
    fun forgotPassword(@Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * token is a non-null String here, so the header is always present, unlike the nullable tokens
     * elsewhere.
     */
    @POST("/api/priory/users/verify_otp")
    fun verifyOtp(@Header("AUTH_TOKEN") token: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    @POST("/api/priory/users/verify_otp/send_otp")
    fun sendOtp(@Body requestBody: JsonObject?): Observable<GlobalResponse>

    @POST("/api/priory/users/verify_otp/otp_verification")
    fun resetPasswordOTPVerification(@Body requestBody: JsonObject?): Observable<GlobalResponse>

    @POST("/api/priory/users/reset_password")
    fun resetPasswordWithToken(@Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * addressId is a non-null Int, so the path always resolves; for example, 42 gives
     * /api/addresses/42.
     */
    @PATCH("/api/addresses/{id}")
    fun updateAddress(
        @Header("AUTH_TOKEN") token: String,
        @Path("id") addressId: Int,
        @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    @DELETE("/api/addresses/{id}")
    fun deleteAddress(@Header("AUTH_TOKEN") token: String, @Path("id") addressId: Int): Observable<GlobalResponse>

    @POST("/api/addresses")
    fun addNewAddress(@Header("AUTH_TOKEN") token: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * Emits AddressResponse rather than GlobalResponse, so the body is parsed straight into that
     * model.
     */
    @GET("/api/addresses")
    fun getUserAddresses(@Header("AUTH_TOKEN") token: String): Observable<AddressResponse>

    @GET("/api/addresses/user_primary_address")
    fun fetchUserPrimaryAddress(@Header("AUTH_TOKEN") token: String): Observable<UserPrimaryAddressResponse>

    /**
     * Sends no token header. Both query values are always sent, so page 2 and organisation 5 give
     * ?page=2&corporate_organization_id=5.
     */
    @GET("/api/faq_categories")
    fun getFaqCategories(
        @Query("page") page: Int,
        @Query("corporate_organization_id") organisationId: Int
    ): Observable<Response<GlobalResponse>>

    /**
     * corporateId defaults to null, and Retrofit leaves out a null query value, so a Kotlin call
     * with only a term sends just the term parameter.
     */
    @GET("/api/faq_questions/search")
    fun searchFaqQuestions(@Query("term") searchTerm: String, @Query("corporate_id") corporateId: Int? = null): Observable<GlobalResponse>

    @GET("/api/faq_questions")
    fun getFaqQuestions(@Query("faq_category_id") id: Int): Observable<GlobalResponse>

    @GET("/api/faq_questions/{id}")
    fun getFaqQuestionDetails(@Path("id") id: Int): Observable<GlobalResponse>

    @PUT("/api/users/notification_setting")
    fun setNotificationSetting(@Header("auth_token") token: String?, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    @GET("/api/priory/patients/track_profile_progress")
    fun getProfileProgress(@Header("AUTH_TOKEN") token: String?): Observable<GlobalResponse>

    @GET("/api/priory/users/utils/show_notification_setting")
    fun getNotificationSettings(@Header("auth_token") token: String?): Observable<GlobalResponse>

    @GET("/api/priory/questionnaires")
    fun getOutcomeFilledQuestionnaires(@Header("AUTH_TOKEN") token: String?, @Query("questionnaire_type") type: String): Observable<GlobalResponse>

    @GET("/api/priory/questions")
    fun getOutcomeQuestions(@Header("AUTH_TOKEN") token: String?, @Query("questionnaire_type") type: String): Observable<GlobalResponse>

    /**
     * Posts to the same /api/priory/questions path that getOutcomeQuestions reads with GET.
     */
    @POST("/api/priory/questions")
    fun submitOutcomeQuestionnaires(@Header("AUTH_TOKEN") token: String?, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * Each nullable filter is dropped from the URL when null, so passing only page 1 requests
     * /api/priory/doctors/appointments?page=1; page is always sent.
     */
    @GET("/api/priory/doctors/appointments")
    fun getMySession(
        @Header("auth_token") token: String?,
        @Query("scheduled_date") scheduled_date: String?,
        @Query("appointments_type") appointments_type: String?,
        @Query("session_type") session_type: String?,
        @Query("search") search: String?,
        @Query("appointment_corporate_id") appointment_corporate_id: String?,
        @Query("page") page: Int
    ): Observable<Response<GlobalResponse>>

    @GET("/api/appointments/{id}/join_waiting_eligibility")
    fun getWaitRoomEligibility(
        @Header("auth_token") token: String?,
        @Path("id") id: Int
    ): Observable<GlobalResponse>

    /**
     * id is a String here, while getWaitRoomEligibility takes an Int for the same
     * appointments/{id} segment; both end up in the path as text.
     */
    @PUT("/api/appointments/{id}/update_status")
    fun updateOfflineStatus(
        @Header("auth_token") token: String?,
        @Path("id") id: String,
        @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    /**
     * Both filters are optional: a null userId or channelId is omitted from the query, so either,
     * both or neither may be sent.
     */
    @GET("/api/chat/messages")
    fun getChatHistory(
        @Header("AUTH_TOKEN") token: String,
        @Query("user_id") userId: Int?,
        @Query("channel_id") channelId: Int?
    ): Observable<GlobalResponse>

    @GET("/api/chat/message_channels")
    fun getChatMessageChannels(@Header("AUTH_TOKEN") token: String): Observable<GlobalResponse>

    /**
     * Posts a caller-built MultipartBody; uploadChatAttachment posts attachments to a different
     * path, /api/chats/save_attchments.
     */
    @POST("/api/chat/messages")
    fun sendChatMessage(@Header("AUTH_TOKEN") token: String, @Body requestBody: MultipartBody): Observable<GlobalResponse>

    /**
     * All four filters are nullable and omitted when null; only the non-null auth_token header is
     * required.
     */
    @GET("/api/patients/time_slots")
    fun getAvailableSessionTimeSlots(
        @Header("auth_token") token: String,
        @Query("date") date: String?,
        @Query("session_type") session_type: String?,
        @Query("session_slot") session_slot: String?,
        @Query("doctor_id") doctor_id: String?,
    ): Observable<AvailableSlotsResponse>

    /**
     * bookAppointment and bookPriorySession take the same multipart shape but target
     * /api/appointments and /api/priory/patient/appointments respectively.
     */
    @POST("/api/appointments")
    fun bookAppointment(@Header("auth_token") token: String?, @Body requstBody: MultipartBody): Observable<GlobalResponse>

    @POST("/api/priory/patient/appointments")
    fun bookPriorySession(@Header("AUTH_TOKEN") token: String?, @Body requstBody: MultipartBody): Observable<GlobalResponse>

    /**
     * Cancels through DELETE on the priory path; a null id throws when the request is built.
     */
    @DELETE("/api/priory/patient/appointments/{id}")
    fun cancelAppointment(@Header("auth_token") token: String?, @Path("id") id: String?): Observable<GlobalResponse>

    @POST("/api/chats/save_attchments")
    fun uploadChatAttachment(@Header("auth_token") token: String, @Body requestBody: MultipartBody?): Observable<GlobalResponse>

    @POST("/api/cards")
    fun savePaymentCard(@Header("AUTH_TOKEN") token: String?, @Body requestBody: MultipartBody?): Observable<GlobalResponse>

    /**
     * withSubscription defaults to true, so Kotlin callers that omit it send
     * with_subscription=true; Boolean queries are written as true or false, and a null corpId is
     * left out.
     */
    @GET("/api/cards")
    fun getSavedCards(
        @Header("auth_token") token: String?,
        @Query("corp_id") corpId: Int?,
        @Query("with_subscription")
        withSubscription: Boolean = true
    ): Observable<PaymentCardResponse>

    /**
     * Same GET /api/cards request as getSavedCards minus corp_id, but the body is parsed into
     * CorporateUserCardsModel instead.
     */
    @GET("/api/cards")
    fun getSavedCardsForCorporateUser(
        @Header("auth_token") token: String?,
        @Query("with_subscription")
        withSubscription: Boolean = true
    ): Observable<CorporateUserCardsModel>

    /**
     * planId fills the path, so 7 gives /api/subscription_plans/7/subscriptions; the token and
     * body are both non-null.
     */
    @POST("/api/subscription_plans/{subscription_plan_id}/subscriptions")
    fun confirmSubscription(
        @Header("AUTH_TOKEN") token: String,
        @Path("subscription_plan_id") planId: Int,
        @Body requestBody: JsonObject
    ): Observable<GlobalResponse>

    @POST("/api/payments/call_summary_payment")
    fun paymentCallSummary(@Header("AUTH_TOKEN") token: String?, @Body requstBody: JsonObject?): Observable<GlobalResponse>

    @DELETE("/api/cards/{id}")
    fun deleteSavedCard(@Header("auth_token") token: String?, @Path("id") id: String?): Observable<GlobalResponse>

    /**
     * POST with no body parameter, so Retrofit sends an empty body; the reply is parsed as
     * PaymentCardResponse, unlike deleteSavedCard.
     */
    @POST("/api/cards/{id}/make_card_default")
    fun makeCardAsDefault(@Header("auth_token") token: String?, @Path("id") id: String?): Observable<PaymentCardResponse>

    @POST("/api/feedback")
    fun setFeedback(@Header("auth_token") token: String?, @Body requstBody: JsonObject?): Observable<GlobalResponse>

    /**
     * Both the Observable and its element type are declared nullable, so Kotlin callers must
     * handle null for each.
     */
    @GET("/api/calls/generate_tokens")
    fun generateTokens(@Header("AUTH_TOKEN") token: String?): Observable<GlobalResponse?>?

    @GET("/api/chats/{id}")
    fun getAppointmentChatData(@Header("auth_token") token: String?, @Path("id") id: Int): Observable<GlobalResponse>

    @POST("/api/calls/call_log")
    fun saveCallLog(@Header("auth_token") token: String?, @Body requstBody: JsonObject?): Observable<GlobalResponse>

    /**
     * page is always sent, and the Response wrapper keeps the status and headers visible.
     */
    @GET("/api/languages")
    fun getLanguage(@Header("auth_token") token: String?, @Query("page") page: Int): Observable<Response<GlobalResponse>>

    @PATCH("/api/priory/patients/update_preferred_organization")
    fun updatePreferredPharmacy(
        @Header("auth_token") token: String?,
        @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    @GET("/api/priory/patients/fetch_preferred_organization")
    fun fetchPreferredPharmacy(
        @Header("auth_token") token: String?
    ): Observable<GlobalResponse>

    /**
     * Same PATCH path as uploadIdProfileDocument; this one sends a JsonObject and that one a
     * MultipartBody, so the content type differs.
     */
    @PATCH("/api/priory/patients/{id}")
    fun updateUserProfile(
        @Header("AUTH_TOKEN") token: String?,
        @Path("id") userId: Int?,
        @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    @PATCH("/api/priory/patients/{id}")
    fun uploadIdProfileDocument(
        @Header("AUTH_TOKEN") token: String?,
        @Path("id") userId: Int?,
        @Body requestBody: MultipartBody
    ): Observable<GlobalResponse>

    /**
     * token and body are both non-null; the MultipartBody is sent exactly as the caller built it.
     */
    @POST("/api/priory/user_exemptions")
    fun uploadUserExemption(
        @Header("AUTH_TOKEN") token: String,
        @Body
        requestBody: MultipartBody
    ): Observable<GlobalResponse>

    @GET("/api/priory/user_exemptions/active_exemption")
    fun getActiveExemption(@Header("auth_token") token: String): Observable<GlobalResponse>

    /**
     * Deletes by documentId under /api/documents, the collection that getUserDocuments lists and
     * uploadUserVerificationDocument posts to.
     */
    @DELETE("/api/documents/{id}")
    fun deleteIdProfileDocument(
        @Header("auth_token") token: String?,
        @Path("id") documentId: Int
    ): Observable<GlobalResponse>

    /**
     * appointment_id is always sent as a query parameter; as with generateTokens, the Observable
     * and its element are declared nullable.
     */
    @GET("/api/consultations/consultation_details")
    fun getConsultationDetails(
        @Header("auth_token") token: String?,
        @Query("appointment_id") id: Int
    ): Observable<GlobalResponse?>?

    @GET("/api/chats/chat_video_history")
    fun getChatVideoHistory(
        @Header("auth_token") token: String?,
        @Query("appointment_id") leaderId: Int,
    ): Observable<GlobalResponse?>

    /**
     * Coordinates travel as query parameters on a POST with no body, so an empty body is sent;
     * Float values are written with toString, so 51.5f gives latitude=51.5.
     */
    @POST("/api/appointment_locations")
    fun sendLatLong(
        @Header("auth_token") token: String,
        @Query("appointment_id") appointmentId: Int,
        @Query("latitude") latitude: Float,
        @Query("longitude") longitude: Float
    ): Observable<GlobalResponse>

    /**
     * A null id throws when the path is filled; the payment details go in the JsonObject body.
     */
    @POST("/api/appointments/{id}/appointment_payment")
    fun paymentBookedAppointment(
        @Header("auth_token") token: String?,
        @Path("id") id: String?,
        @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    /**
     * The body is parsed into DiscountCodeValidationResponse rather than GlobalResponse.
     */
    @POST("/api/discount_code_validations")
    fun validateDiscountCode(@Header("AUTH_TOKEN") token: String, @Body requstBody: JsonObject?): Observable<DiscountCodeValidationResponse>

    @GET("/api/priory/user_surgeries")
    fun getUserSurgeries(@Header("AUTH_TOKEN") token: String, @Query("user_id") userId: Int): Observable<GlobalResponse>

    /**
     * Sends no token header; search and page are always sent, and Retrofit URL-encodes the search
     * term.
     */
    @GET("/api/priory/surgeries/search")
    fun searchSurgeries(@Query("search") searchTerm: String, @Query("page") page: Int): Observable<Response<SearchSurgeriesResponse>>

    @POST("/api/priory/user_surgeries")
    fun addUpdateGpService(@Header("AUTH_TOKEN") token: String, @Body requestBody: JsonObject): Observable<GlobalResponse>

    /**
     * POST with only a path value and no body, so an empty body is sent; sessionId 12 gives
     * /api/appointments/12/extend_time.
     */
    @POST("/api/appointments/{id}/extend_time")
    fun extendAppointmentTime(@Header("auth_token") token: String, @Path("id") sessionId: Int): Observable<GlobalResponse>

    /**
     * The token travels in the query string as the token parameter, not in a header, and no auth
     * header is sent.
     */
    @GET("/api/corporate_employees/personal_detail")
    fun getCorporateUserDetails(@Query("token") token: String): Observable<GlobalResponse>

    /**
     * corpId is omitted from the query when null; the body is parsed into MembershipResponse.
     */
    @GET("/api/customer_support/memberships")
    fun getMembershipList(@Header("auth_token") token: String, @Query("corporate_organization_id") corpId: Int?): Observable<MembershipResponse>
    @POST("/api/customer_support/memberships")
    fun addMembershipCode(@Header("auth_token") token: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * ownerType defaults to "User", so a Kotlin call with userId 3 requests
     * owner_id=3&owner_type=User.
     */
    @GET("/api/documents")
    fun getUserDocuments(
        @Header("AUTH_TOKEN") token: String?,
        @Query("owner_id") userId: Int,
        @Query("owner_type") ownerType: String = "User"
    ): Observable<GlobalResponse>

    @POST("/api/documents")
    fun uploadUserVerificationDocument(@Header("AUTH_TOKEN") token: String?, @Body requestBody: MultipartBody): Observable<GlobalResponse>

    /**
     * This overload always sends is_near_by_address_needed, false unless given; a null orderId is
     * left out of the query.
     */
    @GET("/api/organizations")
    fun searchPharmacy(
        @Header("auth_token") token: String,
        @Query("search") term: String,
        @Query("page") page: Int,
        @Query("is_default_org_needed") isDefaultOrgRequired: Boolean,
        @Query("order_id") orderId: Int? = null,
        @Query("is_near_by_address_needed") isNearByAddressNeeded: Boolean = false
    ): Observable<Response<GlobalResponse>>

    /**
     * An overload without is_near_by_address_needed, so that parameter never appears in its URL;
     * both overloads hit GET /api/organizations.
     */
    @GET("/api/organizations")
    fun searchPharmacy(
        @Header("auth_token") token: String,
        @Query("search") term: String,
        @Query("page") page: Int,
        @Query("is_default_org_needed") isDefaultOrgRequired: Boolean,
        @Query("order_id") orderId: Int? = null,
    ): Observable<Response<GlobalResponse>>

    /**
     * Each nullable filter is dropped when null, while organisationId and page are always sent;
     * the .json suffix is part of the request path.
     */
    @GET("/api/profiles/search.json")
    fun searchTherapist(
        @Header("auth_token") token: String,
        @Query("search") search: String?,
        @Query("corporate_organization_id") organisationId: Int,
        @Query("language") language: String?,
        @Query("gender") gender: String?,
        @Query("page") page: Int,
        @Query("latitude") latitude: Float?,
        @Query("longitude") longitude: Float?,
        @Query("location") location: String?
    ): Observable<Response<GlobalResponse>>

    /**
     * All three inputs are non-null, so page and document_type always appear in the query.
     */
    @GET("/api/documents/list_for_downloads")
    fun getDownloadFiles(
        @Header("auth_token") token: String, @Query("page") page: Int,
        @Query("document_type") docType: String
    ): Observable<Response<GlobalResponse>>

    @Streaming
    @GET
    fun downloadFileFromUrl(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * Works like downloadFileFromUrl but adds a download-identifier header and wraps the body in
     * Response, so the status and headers arrive even for failure statuses.
     */
    @Streaming
    @GET
    fun downloadFileDataFromUrl(
        @Header("download-identifier") downloadIdentifier: String,
        @Url fileUrl: String
    ): Observable<Response<ResponseBody>>

    /**
     * The Response wrapper lets the caller read the status even when the body is absent or
     * unparsed.
     */
    @POST("/api/create_order_feedback")
    fun addFeedback(@Header("AUTH_TOKEN") token: String?, @Body requstBody: JsonObject?): Observable<Response<GlobalResponse?>>

    @GET("/api/notifications")
    fun getInAppNotifications(@Header("auth_token") token: String, @Query("page") page: Int): Observable<Response<GlobalResponse>>

    /**
     * notificationId is a String path value, and the JsonObject body must be non-null.
     */
    @PATCH("/api/notifications/{id}")
    fun updateInAppNotificationStatus(@Header("auth_token") token: String, @Path("id") notificationId: String, @Body requestBody: JsonObject): Observable<GlobalResponse>

    @GET("/api/repeat_medications")
    fun getRepeatMedications(@Header("AUTH_TOKEN") token: String): Observable<GlobalResponse>

    /**
     * Reads from .../{id}/show_time_setting, while setTimeSetting posts to
     * /api/priory/patients/time_setting with no id in the path.
     */
    @GET("/api/priory/patients/{id}/show_time_setting")
    fun getTimeSettings(@Header("auth_token") token: String, @Path("id") userId: Int): Observable<GlobalResponse>

    @POST("/api/priory/patients/time_setting")
    fun setTimeSetting(@Header("auth_token") token: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * Clinical calls send two headers, AUTH_TOKEN and clinical_token, both non-null Strings, so
     * neither can be dropped.
     */
    @GET("/api/medications/acute_medications")
    fun getAcuteMedications(@Header("AUTH_TOKEN") token: String, @Header("clinical_token") clinicalToken: String): Observable<GlobalResponse>

    @POST("/api/priory/users/password/change")
    fun changePassword(@Header("auth_token") token: String?, @Body requstBody: JsonObject?): Observable<GlobalResponse>

    @POST("/api/medical_histories")
    fun addMedicalHistory(@Header("AUTH_TOKEN") token: String, @Header("clinical_token") clinicalToken: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    @GET("/api/medical_histories")
    fun getMedicalHistory(@Header("AUTH_TOKEN") token: String, @Header("clinical_token") clinicalToken: String): Observable<GlobalResponse>

    @GET("/api/user_allergies")
    fun getUserAllergies(@Header("AUTH_TOKEN") token: String, @Header("clinical_token") clinicalToken: String): Observable<GlobalResponse>

    @POST("/api/user_allergies")
    fun addUserAllergy(@Header("AUTH_TOKEN") token: String, @Header("clinical_token") clinicalToken: String, @Body requestBody: JsonObject?): Observable<GlobalResponse>

    /**
     * patient_id is sent as text and page as an Int; the Response wrapper keeps the status and
     * headers alongside the InvestigationResponse body.
     */
    @GET("/api/investigations")
    fun getInvestigations(
        @Header("AUTH_TOKEN") authToken: String,
        @Header("clinical_token") clinicalToken: String, @Query("patient_id") patientId: String, @Query(
            "page"
        ) page: Int
    ): Observable<Response<InvestigationResponse>>

    @POST("/api/investigations")
    fun postInvestigations(
        @Header("AUTH_TOKEN") authToken: String,
        @Header("clinical_token") clinicalToken: String, @Body data: JsonObject
    ): Observable<GlobalResponse>

    /**
     * Sends only the AUTH_TOKEN header with no clinical_token, unlike the clinical calls around
     * it.
     */
    @GET("/api/consultations/search_snomed_code")
    fun searchReadCodes(
        @Header("AUTH_TOKEN") authToken: String,
        @Query("search") searchTerm: String, @Query("page") page: Int
    ): Observable<Response<SearchReadCodesResponse>>

    /**
     * Uses the same headers and query as getInvestigations, but the body is parsed into
     * FamilyHistoryResponse.
     */
    @GET("/api/family_histories")
    fun getFamilyHistories(
        @Header("AUTH_TOKEN") authToken: String,
        @Header("clinical_token") clinicalToken: String, @Query("patient_id") patientId: String, @Query(
            "page"
        ) page: Int
    ): Observable<Response<FamilyHistoryResponse>>

    @POST("/api/family_histories")
    fun addFamilyHistory(
        @Header("AUTH_TOKEN") authToken: String,
        @Header("clinical_token") clinicalToken: String, @Body requestBody: JsonObject?
    ): Observable<GlobalResponse>

    /**
     * callSessionId is sent as appointment_id in the query; a null token drops the header.
     */
    @GET("/api/appointments/call_summary")
    fun getCallSummary(
        @Header("AUTH_TOKEN") authToken: String?,
        @Query("appointment_id") callSessionId: Int
    ): Observable<GlobalResponse>

}
