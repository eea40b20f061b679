/*
 * Declares the Dagger graph that hands networking and shared-state objects to screens, fragments,
 * interceptors and a notification handler. Dagger generates an implementation that builds its
 * bindings from the four listed modules: the Retrofit clients and endpoint interfaces, the
 * stored-user holder, the download-progress event bus and the Firebase Remote Config instance.
 * None of the targets here is built by Dagger, so each one has to call the inject overload for its
 * own class, which fills its @Inject fields from the graph. Every binding is singleton-scoped, so
 * all targets share the same instances for as long as the same component object is used.
 */
package com.dalredex.patient.injections.components

import com.dalredex.patient.injections.modules.DownloadProgressEventModule
import com.dalredex.patient.injections.modules.FirebaseRemoteConfigModule
import com.dalredex.patient.injections.modules.RetrofitModule
import com.dalredex.patient.injections.modules.UserHolderModule
import com.dalredex.patient.shareddata.interceptors.DownloadProgressInterceptor
import com.dalredex.patient.shareddata.interceptors.GlobalResponseInterceptor
import com.dalredex.patient.ui.addressmanager.AddAddressActivity
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity
import com.dalredex.patient.ui.appointment.booksession.BookSessionActivity
import com.dalredex.patient.ui.appointment.booksession.BookSessionReasonActivity
import com.dalredex.patient.ui.appointment.booksession.ConfirmBookingSessionActivity
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.appointment.booksession.mychild.MyChildActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity
import com.dalredex.patient.ui.appointment.mysessions.MySessionsFragment
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordActivity
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityActivity
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.auth.verifyphone.ChangeNumberActivity
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.callsummary.DeliveryPrivateMedicationFragment
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.chat.ChatActivity
import com.dalredex.patient.ui.chat.InboxActivity
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedActivity
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AddAllergyActivity
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.AddFamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.AddMedicalConditionActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionnaireActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsDateActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsSubmitActivity
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationActivity
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.AddTestInvestigationActivity
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationActivity
import com.dalredex.patient.ui.downloads.DownloadFragment
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.exemption.ExemptionActivity
import com.dalredex.patient.ui.exemption.ExemptionChooseActivity
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryActivity
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsActivity
import com.dalredex.patient.ui.feedback.FeedbackActivity
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.dalredex.patient.ui.gpservice.NHSGPMapViewActivity
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.membershipcode.MembershipActivity
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.notification.NotificationOpenHandler
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.dalredex.patient.ui.paymentcards.PaymentPrivateMedicationFragment
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpAppointmentPaymentActivity
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentFragment
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPaymentActivity
import com.dalredex.patient.ui.photoid.PhotoIdActivity
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyActivity
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.PreferredPharmacyMapActivity
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity
import com.dalredex.patient.ui.profile.ProfileDetailActivity
import com.dalredex.patient.ui.records.EditProfileActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.records.help.HelpActivity
import com.dalredex.patient.ui.records.mybio.EditMyBioActivity
import com.dalredex.patient.ui.records.mybio.MyBioActivity
import com.dalredex.patient.ui.records.mydetail.MyDetailActivity
import com.dalredex.patient.ui.settings.SettingsActivity
import com.dalredex.patient.ui.splash.SplashActivity
import com.dalredex.patient.ui.userverification.UserVerificationActivity
import com.dalredex.patient.ui.verifyidentity.ReviewIdentityActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(
    modules = [RetrofitModule::class, UserHolderModule::class, DownloadProgressEventModule::class, FirebaseRemoteConfigModule::class]
)
interface NetworkComponent {

    fun inject(interceptor: GlobalResponseInterceptor)
    fun inject(interceptor: DownloadProgressInterceptor)
    fun inject(activity: RecordsActivity)
    fun inject(activity: MedicalHistoryActivity)
    fun inject(activity: AddMedicalConditionActivity)
    fun inject(activity: PersonalDetailsActivity)
    fun inject(activity: SigninActivity)
    fun inject(activity: ChangeNumberActivity)
    fun inject(activity: ForgotPasswordActivity)
    fun inject(activity: SplashActivity)
    fun inject(activity: PatternSecurityActivity)
    fun inject(activity: BookSessionActivity)
    /**
     * Fragments need their own overloads as well. A fragment has no BaseActivity overload to fall
     * back on, so calling inject with a fragment whose class and supertypes are not listed here
     * does not compile.
     */
    fun inject(fragment: AvailabilityFragment)
    fun inject(activity: SearchTherapistActivity)
    fun inject(activity: BookSessionReasonActivity)
    fun inject(activity: WelcomeActivity)
    fun inject(activity: AppointmentDetailsActivity)
    fun inject(activity: ConfirmBookingSessionActivity)
    fun inject(activity: ConfirmAppointmentActivity)
    fun inject(activity: MembershipActivity)
    fun inject(activity: CallFeedbackActivity)
    fun inject(activity: ChatActivity)
    fun inject(activity: InboxActivity)
    fun inject(fragment: MySessionsFragment)
    fun inject(activity: NHSGpServiceActivity)
    fun inject(activity: HomeActivity)
    fun inject(activity: FeedbackActivity)
    fun inject(activity: FaqCategoryActivity)
    fun inject(activity: FaqQuestionsActivity)
    fun inject(activity: FaqDetailsActivity)
    fun inject(activity: AddMemberCodeActivity)
    fun inject(activity: VerifyPhoneActivity)
    fun inject(activity: RepeatMedicationActivity)
    fun inject(activity: OutcomeQuestionnaireActivity)
    fun inject(activity: OutcomeQuestionsDateActivity)
    fun inject(activity: OutcomeQuestionsSubmitActivity)
    fun inject(activity: BaseActivity)
    fun inject(activity: AddAddressActivity)
    fun inject(activity: AddressManagerActivity)
    fun inject(activity: CardsActivity)
    fun inject(activity: AddPaymentCardActivity)
    fun inject(activity: FamilyHistoryActivity)
    fun inject(activity: AllergyHistoryActivity)
    fun inject(activity: TestInvestigationActivity)
    fun inject(activity: AddFamilyHistoryActivity)
    fun inject(activity: AddAllergyActivity)
    fun inject(activity: AddTestInvestigationActivity)
    fun inject(activity: PreferredPharmacyActivity)
    fun inject(activity: SearchPreferredPharmacyActivity)
    fun inject(activity: PreferredPharmacyMapActivity)
    fun inject(activity: MyBioActivity)
    fun inject(activity: EditMyBioActivity)
    fun inject(activity: HelpActivity)
    fun inject(fragment: PaymentPrivateMedicationFragment)
    fun inject(activity: SelectCardActivity)
    fun inject(activity: UserVerificationActivity)
    fun inject(activity: DownloadPreviewActivity)
    fun inject(fragment: DownloadFragment)
    fun inject(activity: ReviewIdentityActivity)
    fun inject(activity: PhotoIdActivity)
    fun inject(activity: AcuteMedicationIssuedActivity)
    fun inject(activity: InAppNotificationActivity)
    /**
     * NotificationOpenHandler is neither an activity nor a fragment. Like the interceptors, it
     * gets its fields only through this explicit call.
     */
    fun inject(notification: NotificationOpenHandler)
    fun inject(activity: SelectCardPaymentActivity)
    fun inject(activity: NewSignUpAppointmentPaymentActivity)
    fun inject(fragment: NewSignUpPaymentFragment)
    fun inject(activity: MyDetailActivity)
    fun inject(activity: CallSummaryActivity)
    fun inject(fragment: DeliveryPrivateMedicationFragment)
    fun inject(activity: GPServiceActivity)
    fun inject(activity: IncomingCallActivity)
    fun inject(activity: SecurityCheckActivity)
    fun inject(activity: ProfileDetailActivity)
    fun inject(activity: EditProfileActivity)
    fun inject(activity: ResetPasswordActivity)
    fun inject(activity: ExemptionChooseActivity)
    fun inject(activity: MyChildActivity)
    fun inject(activity: DisclaimerActivity)
    fun inject(activity: ExemptionActivity)
    fun inject(activity: NHSGPMapViewActivity)
    fun inject(activity: SettingsActivity)
}
