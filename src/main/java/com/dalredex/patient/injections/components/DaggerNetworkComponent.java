/*
 * Builds the app's network object graph and injects it into activities, fragments, two
 * interceptors and a notification handler through the NetworkComponent interface. The Builder
 * gathers four modules and supplies a new default for any that was not set. The constructor passes
 * them to initialize, which wraps each module factory in a DoubleCheck provider, so every
 * OkHttpClient, Retrofit, endpoint, UserHolder, event bus and remote-config object is created once
 * per component, on first use. Each public inject overload forwards to a private inject method
 * that fills the target's fields from those cached providers. Presenters are different: the get
 * methods build a new presenter on every call, pass it the shared endpoints, and set its
 * UserHolder before returning it.
 */
package com.dalredex.patient.injections.components;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.injections.modules.DownloadProgressEventModule;
import com.dalredex.patient.injections.modules.DownloadProgressEventModule_ProvideTokenHolderFactory;
import com.dalredex.patient.injections.modules.FirebaseRemoteConfigModule;
import com.dalredex.patient.injections.modules.FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory;
import com.dalredex.patient.injections.modules.RetrofitModule;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideApiServiceFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideBlogClientFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideBlogRetrofitFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideHttpLoggingFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideOkHttpWithoutInterceptorFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvidePostClientFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvidePostCodeClientFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvidePostCodeEndPointFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvidePostCodeRetrofitFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideRetrofitFactory;
import com.dalredex.patient.injections.modules.RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory;
import com.dalredex.patient.injections.modules.UserHolderModule;
import com.dalredex.patient.injections.modules.UserHolderModule_ProvideTokenHolderFactory;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.BlogEndPoint;
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus;
import com.dalredex.patient.shareddata.interceptors.DownloadProgressInterceptor;
import com.dalredex.patient.shareddata.interceptors.DownloadProgressInterceptor_MembersInjector;
import com.dalredex.patient.shareddata.interceptors.GlobalResponseInterceptor;
import com.dalredex.patient.shareddata.interceptors.GlobalResponseInterceptor_MembersInjector;
import com.dalredex.patient.ui.addressmanager.AddAddressActivity;
import com.dalredex.patient.ui.addressmanager.AddAddressActivity_MembersInjector;
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity;
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity_MembersInjector;
import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter;
import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter_Factory;
import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter_MembersInjector;
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity;
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsPresenter;
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsPresenter_Factory;
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsPresenter_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.BookSessionActivity;
import com.dalredex.patient.ui.appointment.booksession.BookSessionActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.BookSessionReasonActivity;
import com.dalredex.patient.ui.appointment.booksession.BookSessionReasonActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.ConfirmBookingSessionActivity;
import com.dalredex.patient.ui.appointment.booksession.ConfirmBookingSessionActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity;
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.mychild.MyChildActivity;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter_Factory;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistPresenter;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistPresenter_Factory;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistPresenter_MembersInjector;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment_MembersInjector;
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity;
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity_MembersInjector;
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter;
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter_Factory;
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter_MembersInjector;
import com.dalredex.patient.ui.appointment.mysessions.MySessionsFragment;
import com.dalredex.patient.ui.appointment.mysessions.MySessionsFragment_MembersInjector;
import com.dalredex.patient.ui.appointment.mysessions.MySessionsPresenter;
import com.dalredex.patient.ui.appointment.mysessions.MySessionsPresenter_Factory;
import com.dalredex.patient.ui.appointment.mysessions.MySessionsPresenter_MembersInjector;
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordActivity;
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordActivity_MembersInjector;
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordPresenter;
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityActivity;
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityActivity_MembersInjector;
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity;
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity_MembersInjector;
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsPresenter;
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsPresenter_Factory;
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsPresenter_MembersInjector;
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity;
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity_MembersInjector;
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordPresenter;
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordPresenter_Factory;
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordPresenter_MembersInjector;
import com.dalredex.patient.ui.auth.signin.SigninActivity;
import com.dalredex.patient.ui.auth.signin.SigninActivity_MembersInjector;
import com.dalredex.patient.ui.auth.signin.SigninPresenter;
import com.dalredex.patient.ui.auth.signin.SigninPresenter_Factory;
import com.dalredex.patient.ui.auth.signin.SigninPresenter_MembersInjector;
import com.dalredex.patient.ui.auth.verifyphone.ChangeNumberActivity;
import com.dalredex.patient.ui.auth.verifyphone.ChangeNumberActivity_MembersInjector;
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity;
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity_MembersInjector;
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhonePresenter;
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhonePresenter_Factory;
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhonePresenter_MembersInjector;
import com.dalredex.patient.ui.base.BaseActivity;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity_MembersInjector;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackPresenter;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackPresenter_Factory;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackPresenter_MembersInjector;
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity;
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity_MembersInjector;
import com.dalredex.patient.ui.call.callsummary.DeliveryPrivateMedicationFragment;
import com.dalredex.patient.ui.call.callsummary.DeliveryPrivateMedicationFragment_MembersInjector;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity_MembersInjector;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter_Factory;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter_MembersInjector;
import com.dalredex.patient.ui.chat.ChatActivity;
import com.dalredex.patient.ui.chat.ChatActivity_MembersInjector;
import com.dalredex.patient.ui.chat.InboxActivity;
import com.dalredex.patient.ui.chat.InboxActivity_MembersInjector;
import com.dalredex.patient.ui.chat.InboxPresenter;
import com.dalredex.patient.ui.chat.InboxPresenter_Factory;
import com.dalredex.patient.ui.chat.InboxPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedActivity;
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedPresenter;
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AddAllergyActivity;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AddAllergyActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryActivity;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryPresenter;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryActivity;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryPresenter;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.AddFamilyHistoryActivity;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.AddFamilyHistoryActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.AddMedicalConditionActivity;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.AddMedicalConditionActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryPresenter;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionPresenter;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionnaireActivity;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsDateActivity;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsDateActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsSubmitActivity;
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsSubmitActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationActivity;
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationPresenter;
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity;
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckPresenter;
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckPresenter_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.AddTestInvestigationActivity;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.AddTestInvestigationActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationActivity;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationPresenter;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationPresenter_Factory;
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationPresenter_MembersInjector;
import com.dalredex.patient.ui.downloads.DownloadFragment;
import com.dalredex.patient.ui.downloads.DownloadFragment_MembersInjector;
import com.dalredex.patient.ui.downloads.DownloadPresenter;
import com.dalredex.patient.ui.downloads.DownloadPresenter_Factory;
import com.dalredex.patient.ui.downloads.DownloadPresenter_MembersInjector;
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity;
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity_MembersInjector;
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewPresenter;
import com.dalredex.patient.ui.exemption.ExemptionActivity;
import com.dalredex.patient.ui.exemption.ExemptionActivity_MembersInjector;
import com.dalredex.patient.ui.exemption.ExemptionChooseActivity;
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryActivity;
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryActivity_MembersInjector;
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryPresenter;
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity;
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity_MembersInjector;
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsPresenter;
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsActivity;
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsActivity_MembersInjector;
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsPresenter;
import com.dalredex.patient.ui.feedback.FeedbackActivity;
import com.dalredex.patient.ui.feedback.FeedbackActivity_MembersInjector;
import com.dalredex.patient.ui.feedback.FeedbackPresenter;
import com.dalredex.patient.ui.feedback.FeedbackPresenter_Factory;
import com.dalredex.patient.ui.feedback.FeedbackPresenter_MembersInjector;
import com.dalredex.patient.ui.gpservice.GPServiceActivity;
import com.dalredex.patient.ui.gpservice.GPServiceActivity_MembersInjector;
import com.dalredex.patient.ui.gpservice.GPServicePresenter;
import com.dalredex.patient.ui.gpservice.GPServicePresenter_Factory;
import com.dalredex.patient.ui.gpservice.GPServicePresenter_MembersInjector;
import com.dalredex.patient.ui.gpservice.NHSGPMapViewActivity;
import com.dalredex.patient.ui.gpservice.NHSGPMapViewActivity_MembersInjector;
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity;
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity_MembersInjector;
import com.dalredex.patient.ui.home.HomeActivity;
import com.dalredex.patient.ui.home.HomeActivity_MembersInjector;
import com.dalredex.patient.ui.home.HomePresenter;
import com.dalredex.patient.ui.home.HomePresenter_Factory;
import com.dalredex.patient.ui.home.HomePresenter_MembersInjector;
import com.dalredex.patient.ui.membershipcode.MembershipActivity;
import com.dalredex.patient.ui.membershipcode.MembershipActivity_MembersInjector;
import com.dalredex.patient.ui.membershipcode.MembershipPresenter;
import com.dalredex.patient.ui.membershipcode.MembershipPresenter_Factory;
import com.dalredex.patient.ui.membershipcode.MembershipPresenter_MembersInjector;
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity;
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity_MembersInjector;
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionPresenter;
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionPresenter_Factory;
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionPresenter_MembersInjector;
import com.dalredex.patient.ui.notification.NotificationOpenHandler;
import com.dalredex.patient.ui.notification.NotificationOpenHandler_MembersInjector;
import com.dalredex.patient.ui.notification.NotificationPresenter;
import com.dalredex.patient.ui.notification.NotificationPresenter_Factory;
import com.dalredex.patient.ui.notification.NotificationPresenter_MembersInjector;
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity;
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity_MembersInjector;
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationPresenter;
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationPresenter_Factory;
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationPresenter_MembersInjector;
import com.dalredex.patient.ui.paymentcards.PaymentPrivateMedicationFragment;
import com.dalredex.patient.ui.paymentcards.PaymentPrivateMedicationFragment_MembersInjector;
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity;
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardPresenter;
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardPresenter_Factory;
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardPresenter_MembersInjector;
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity;
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpAppointmentPaymentActivity;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpAppointmentPaymentActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentFragment;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentFragment_MembersInjector;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentPresenter;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentPresenter_Factory;
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentPresenter_MembersInjector;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPaymentActivity;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPaymentActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter_Factory;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter_MembersInjector;
import com.dalredex.patient.ui.photoid.PhotoIdActivity;
import com.dalredex.patient.ui.photoid.PhotoIdActivity_MembersInjector;
import com.dalredex.patient.ui.photoid.PhotoIdPresenter;
import com.dalredex.patient.ui.photoid.PhotoIdPresenter_Factory;
import com.dalredex.patient.ui.photoid.PhotoIdPresenter_MembersInjector;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyActivity;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyActivity_MembersInjector;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter_Factory;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter_MembersInjector;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.PreferredPharmacyMapActivity;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.PreferredPharmacyMapActivity_MembersInjector;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity_MembersInjector;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyPresenter;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyPresenter_Factory;
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyPresenter_MembersInjector;
import com.dalredex.patient.ui.profile.ProfileDetailActivity;
import com.dalredex.patient.ui.profile.ProfileDetailActivity_MembersInjector;
import com.dalredex.patient.ui.profile.ProfileDetailPresenter;
import com.dalredex.patient.ui.profile.ProfileDetailPresenter_Factory;
import com.dalredex.patient.ui.profile.ProfileDetailPresenter_MembersInjector;
import com.dalredex.patient.ui.records.EditProfileActivity;
import com.dalredex.patient.ui.records.EditProfileActivity_MembersInjector;
import com.dalredex.patient.ui.records.RecordsActivity;
import com.dalredex.patient.ui.records.RecordsActivity_MembersInjector;
import com.dalredex.patient.ui.records.RecordsPresenter;
import com.dalredex.patient.ui.records.RecordsPresenter_Factory;
import com.dalredex.patient.ui.records.RecordsPresenter_MembersInjector;
import com.dalredex.patient.ui.records.help.HelpActivity;
import com.dalredex.patient.ui.records.help.HelpActivity_MembersInjector;
import com.dalredex.patient.ui.records.help.HelpPresenter;
import com.dalredex.patient.ui.records.help.HelpPresenter_Factory;
import com.dalredex.patient.ui.records.help.HelpPresenter_MembersInjector;
import com.dalredex.patient.ui.records.mybio.EditMyBioActivity;
import com.dalredex.patient.ui.records.mybio.EditMyBioActivity_MembersInjector;
import com.dalredex.patient.ui.records.mybio.EditMyBioPresenter;
import com.dalredex.patient.ui.records.mybio.EditMyBioPresenter_Factory;
import com.dalredex.patient.ui.records.mybio.EditMyBioPresenter_MembersInjector;
import com.dalredex.patient.ui.records.mybio.MyBioActivity;
import com.dalredex.patient.ui.records.mybio.MyBioActivity_MembersInjector;
import com.dalredex.patient.ui.records.mydetail.MyDetailActivity;
import com.dalredex.patient.ui.records.mydetail.MyDetailActivity_MembersInjector;
import com.dalredex.patient.ui.records.mydetail.MyDetailPresenter;
import com.dalredex.patient.ui.records.mydetail.MyDetailPresenter_Factory;
import com.dalredex.patient.ui.records.mydetail.MyDetailPresenter_MembersInjector;
import com.dalredex.patient.ui.settings.SettingsActivity;
import com.dalredex.patient.ui.settings.SettingsActivity_MembersInjector;
import com.dalredex.patient.ui.settings.SettingsPresenter;
import com.dalredex.patient.ui.settings.SettingsPresenter_Factory;
import com.dalredex.patient.ui.settings.SettingsPresenter_MembersInjector;
import com.dalredex.patient.ui.splash.SplashActivity;
import com.dalredex.patient.ui.splash.SplashActivity_MembersInjector;
import com.dalredex.patient.ui.splash.SplashPresenter;
import com.dalredex.patient.ui.splash.SplashPresenter_Factory;
import com.dalredex.patient.ui.splash.SplashPresenter_MembersInjector;
import com.dalredex.patient.ui.userverification.UserVerificationActivity;
import com.dalredex.patient.ui.userverification.UserVerificationActivity_MembersInjector;
import com.dalredex.patient.ui.userverification.UserVerificationPresenter;
import com.dalredex.patient.ui.userverification.UserVerificationPresenter_Factory;
import com.dalredex.patient.ui.userverification.UserVerificationPresenter_MembersInjector;
import com.dalredex.patient.ui.verifyidentity.ReviewIdentityActivity;
import com.dalredex.patient.ui.verifyidentity.ReviewIdentityActivity_MembersInjector;
import com.dalredex.patient.ui.welcome.WelcomeActivity;
import com.dalredex.patient.ui.welcome.WelcomeActivity_MembersInjector;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Each component instance holds its own cached providers. Two components built separately
 * therefore hold two different UserHolder, Retrofit and endpoint objects. A caller that needs one
 * shared graph must build one component and keep reusing it.
 */
public final class DaggerNetworkComponent implements NetworkComponent {
  /**
   * OkHttpClient that provideRetrofitProvider is built on. Its first get() happens inside the
   * first get() of that Retrofit provider, not in initialize, because DoubleCheck defers creation
   * until something asks for the value.
   */
  private Provider<OkHttpClient> provideHttpLoggingProvider;

  /**
   * Default Retrofit, created once from the client in provideHttpLoggingProvider. It is the only
   * source for provideApiServiceProvider and is never read directly by any presenter or target
   * shown here.
   */
  private Provider<Retrofit> provideRetrofitProvider;

  /**
   * The AppEndPoint that most presenters receive. Nearly every get*Presenter method passes
   * provideApiServiceProvider.get() to the presenter's constructor, and AddAllergyActivity also
   * receives it directly. Because it is cached, all of them hold one and the same endpoint object.
   */
  private Provider<AppEndPoint> provideApiServiceProvider;

  /**
   * A second OkHttpClient, built separately from the one in provideHttpLoggingProvider. Only the
   * Retrofit in provideRetrofitForWithoutLogoutInterceptorProvider uses it, so changes to the
   * default client do not reach this chain.
   */
  private Provider<OkHttpClient> provideOkHttpWithoutInterceptorProvider;

  /**
   * Retrofit built on the client in provideOkHttpWithoutInterceptorProvider. It exists only to
   * produce the second AppEndPoint below.
   */
  private Provider<Retrofit> provideRetrofitForWithoutLogoutInterceptorProvider;

  /**
   * A second AppEndPoint, distinct from the one in provideApiServiceProvider. Only
   * IncomingCallPresenter, AppointmentDetailsPresenter and DownloadPreviewPresenter receive it.
   * The first two receive it alongside the default endpoint; DownloadPreviewPresenter receives it
   * alone.
   */
  private Provider<AppEndPoint> provideApiServiceForWithoutLogoutInterceptorProvider;

  /**
   * The single UserHolder for this component. It is the most used provider: nearly every activity
   * gets it in its base field, many also in their own field, and most presenters get it right
   * after construction. Every one of those get() calls returns the same object, so a change made
   * through one holder is visible through all of them.
   */
  private Provider<UserHolder> provideTokenHolderProvider;

  /**
   * Event bus shared by DownloadProgressInterceptor, IncomingCallPresenter and
   * AppointmentDetailsPresenter. The provider is cached, so all three hold the identical bus
   * object rather than separate ones.
   */
  private Provider<SimpleEventBus> provideSimpleEventBusProvider;

  /**
   * OkHttpClient of the blog chain. It is used only to build provideBlogRetrofitProvider and is
   * independent of both AppEndPoint chains.
   */
  private Provider<OkHttpClient> provideBlogClientProvider;

  /**
   * Retrofit of the blog chain, built from provideBlogClientProvider. It feeds
   * providePostClientProvider and nothing else.
   */
  private Provider<Retrofit> provideBlogRetrofitProvider;

  /**
   * Holds the BlogEndPoint. getHomePresenter is the only caller of its get(), so the whole blog
   * chain stays uncreated until a HomeActivity is injected.
   */
  private Provider<BlogEndPoint> providePostClientProvider;

  /**
   * OkHttpClient of the postcode chain. providePostCodeRetrofitProvider is its only consumer.
   */
  private Provider<OkHttpClient> providePostCodeClientProvider;

  /**
   * Postcode Retrofit. Besides building the endpoint, it is itself passed to
   * ProfileDetailPresenter, AddressManagerPresenter and PersonalDetailsPresenter, which therefore
   * receive the very Retrofit their IdealPostCodeEndPoint was created from.
   */
  private Provider<Retrofit> providePostCodeRetrofitProvider;

  /**
   * IdealPostCodeEndPoint, cached once. Only the three address-related presenters named above
   * receive it.
   */
  private Provider<IdealPostCodeEndPoint> providePostCodeEndPointProvider;

  /**
   * Remote config object. Only injectSplashActivity reads this provider, so it is created the
   * first time a SplashActivity is injected and never before.
   */
  private Provider<FirebaseRemoteConfig> provideFirebaseRemoteConfigProvider;

  /**
   * Private, so a component can only be made through Builder.build or create. Both make sure none
   * of the four modules is null before initialize runs, and the factories created there keep
   * references to these module objects for the component's lifetime.
   */
  private DaggerNetworkComponent(
      RetrofitModule retrofitModuleParam,
      UserHolderModule userHolderModuleParam,
      DownloadProgressEventModule downloadProgressEventModuleParam,
      FirebaseRemoteConfigModule firebaseRemoteConfigModuleParam) {
    // Every provider field is set before the constructor returns. No inject or get method can
    // therefore see a null provider, provided initialize assigns each field before any factory
    // that depends on it.
    initialize(
        retrofitModuleParam,
        userHolderModuleParam,
        downloadProgressEventModuleParam,
        firebaseRemoteConfigModuleParam);
  }

  /**
   * Returns a Builder so callers can supply their own module instances. Any module left unset is
   * replaced by a new default in build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Component built only from default modules, the same as builder().build() with no setter
   * called. Each call returns a new component with its own cached instances, so calling create
   * twice gives two UserHolders.
   */
  public static NetworkComponent create() {
    return new Builder().build();
  }

  /**
   * Creates every provider without creating any provided object. Each factory's create only stores
   * its module and dependency providers, and DoubleCheck runs the module method on the first get()
   * and caches the result. First creation is synchronized, so concurrent first calls still yield
   * one instance. Fields must be assigned in dependency order, because a factory captures the
   * current value of the provider field; moving a dependent assignment above its source would hand
   * it null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final RetrofitModule retrofitModuleParam,
      final UserHolderModule userHolderModuleParam,
      final DownloadProgressEventModule downloadProgressEventModuleParam,
      final FirebaseRemoteConfigModule firebaseRemoteConfigModuleParam) {
    // Remote config depends on no other provider here, so its place in this sequence does not
    // matter.
    this.provideFirebaseRemoteConfigProvider =
        DoubleCheck.provider(
            FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory.create(
                firebaseRemoteConfigModuleParam));

    // The UserHolder provider also has no dependencies in this component. Its instance comes into
    // being at the first inject or presenter build that calls get().
    this.provideTokenHolderProvider =
        DoubleCheck.provider(UserHolderModule_ProvideTokenHolderFactory.create(userHolderModuleParam));
    // Must come before provideRetrofitProvider, which receives this field's value as its client
    // provider.
    this.provideHttpLoggingProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideHttpLoggingFactory.create(retrofitModuleParam));
    // Trace of the first provideApiServiceProvider.get(): the endpoint factory asks this Retrofit
    // provider, which asks provideHttpLoggingProvider. The client, then the Retrofit, then the
    // endpoint are created, once each. A second get() returns the cached endpoint without touching
    // the other two providers.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideRetrofitFactory.create(
                retrofitModuleParam, provideHttpLoggingProvider));
    // Must follow provideRetrofitProvider for the same reason. The endpoint produced here is the
    // one most presenters share.
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideApiServiceFactory.create(
                retrofitModuleParam, provideRetrofitProvider));
    // Start of the second chain. It draws nothing from the first, so this OkHttpClient is a
    // different object from the one in provideHttpLoggingProvider even though the type is the
    // same.
    this.provideOkHttpWithoutInterceptorProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideOkHttpWithoutInterceptorFactory.create(retrofitModuleParam));
    // Depends on the client assigned just above; swapping these two assignments would pass the
    // factory a null provider.
    this.provideRetrofitForWithoutLogoutInterceptorProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory.create(
                retrofitModuleParam, provideOkHttpWithoutInterceptorProvider));
    // Completes the second chain. This AppEndPoint and the one in provideApiServiceProvider are
    // different objects of one type, which is why each has its own field and presenters choose
    // between them by constructor position.
    this.provideApiServiceForWithoutLogoutInterceptorProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory.create(
                retrofitModuleParam, provideRetrofitForWithoutLogoutInterceptorProvider));
    // Built from the download progress module. Every consumer of this provider shares this single
    // bus.
    this.provideSimpleEventBusProvider =
        DoubleCheck.provider(
            DownloadProgressEventModule_ProvideTokenHolderFactory.create(
                downloadProgressEventModuleParam));
    // Postcode chain: client, then Retrofit, then endpoint, each factory taking the provider
    // assigned just before it.
    this.providePostCodeClientProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvidePostCodeClientFactory.create(retrofitModuleParam));
    // Takes providePostCodeClientProvider, which must already be assigned, so the postcode
    // Retrofit wraps that cached client.
    this.providePostCodeRetrofitProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvidePostCodeRetrofitFactory.create(
                retrofitModuleParam, providePostCodeClientProvider));
    // The endpoint factory reads from providePostCodeRetrofitProvider. When a presenter later asks
    // for both the endpoint and the Retrofit, the first get() creates the Retrofit once, and the
    // second get() returns that same cached object.
    this.providePostCodeEndPointProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvidePostCodeEndPointFactory.create(
                retrofitModuleParam, providePostCodeRetrofitProvider));
    // Blog chain: a client independent of the app and postcode clients, followed by its own
    // Retrofit and endpoint.
    this.provideBlogClientProvider =
        DoubleCheck.provider(RetrofitModule_ProvideBlogClientFactory.create(retrofitModuleParam));
    // Takes provideBlogClientProvider, assigned on the line above.
    this.provideBlogRetrofitProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideBlogRetrofitFactory.create(
                retrofitModuleParam, provideBlogClientProvider));
    // Last in the blog chain and the last field initialize sets. HomePresenter is its only
    // consumer.
    this.providePostClientProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvidePostClientFactory.create(
                retrofitModuleParam, provideBlogRetrofitProvider));
  }

  /**
   * Each public inject overload only forwards to its private counterpart. The value that method
   * returns is dropped, because the fields are written into the object passed in.
   */
  @Override
  public void inject(SplashActivity objSplashActivity) {
    injectSplashActivity(objSplashActivity);
  }

  @Override
  public void inject(WelcomeActivity objWelcomeActivity) {
    injectWelcomeActivity(objWelcomeActivity);
  }

  /**
   * Fills the base UserHolder, a SigninPresenter, a SplashPresenter and the activity's own
   * UserHolder; details are in injectSigninActivity.
   */
  @Override
  public void inject(SigninActivity objSigninActivity) {
    injectSigninActivity(objSigninActivity);
  }

  @Override
  public void inject(VerifyPhoneActivity objVerifyPhoneActivity) {
    injectVerifyPhoneActivity(objVerifyPhoneActivity);
  }

  /**
   * A fragment overload. Fragments here get their fields directly and never pass through the
   * BaseActivity injector.
   */
  @Override
  public void inject(MySessionsFragment objMySessionsFragment) {
    injectMySessionsFragment(objMySessionsFragment);
  }

  @Override
  public void inject(ForgotPasswordActivity objForgotPasswordActivity) {
    injectForgotPasswordActivity(objForgotPasswordActivity);
  }

  @Override
  public void inject(ResetPasswordActivity objResetPasswordActivity) {
    injectResetPasswordActivity(objResetPasswordActivity);
  }

  @Override
  public void inject(AddPaymentCardActivity objAddPaymentCardActivity) {
    injectAddPaymentCardActivity(objAddPaymentCardActivity);
  }

  @Override
  public void inject(RecordsActivity objRecordsActivity) {
    injectRecordsActivity(objRecordsActivity);
  }

  @Override
  public void inject(SelectCardActivity objSelectCardActivity) {
    injectSelectCardActivity(objSelectCardActivity);
  }

  @Override
  public void inject(IncomingCallActivity objIncomingCallActivity) {
    injectIncomingCallActivity(objIncomingCallActivity);
  }

  @Override
  public void inject(SecurityCheckActivity objSecurityCheckActivity) {
    injectSecurityCheckActivity(objSecurityCheckActivity);
  }

  @Override
  public void inject(MedicalHistoryActivity objMedicalHistoryActivity) {
    injectMedicalHistoryActivity(objMedicalHistoryActivity);
  }

  @Override
  public void inject(AllergyHistoryActivity objAllergyHistoryActivity) {
    injectAllergyHistoryActivity(objAllergyHistoryActivity);
  }

  @Override
  public void inject(AddMedicalConditionActivity objAddMedicalConditionActivity) {
    injectAddMedicalConditionActivity(objAddMedicalConditionActivity);
  }

  @Override
  public void inject(AddAllergyActivity objAddAllergyActivity) {
    injectAddAllergyActivity(objAddAllergyActivity);
  }

  @Override
  public void inject(FamilyHistoryActivity objFamilyHistoryActivity) {
    injectFamilyHistoryActivity(objFamilyHistoryActivity);
  }

  @Override
  public void inject(AddFamilyHistoryActivity objAddFamilyHistoryActivity) {
    injectAddFamilyHistoryActivity(objAddFamilyHistoryActivity);
  }

  @Override
  public void inject(AcuteMedicationIssuedActivity objAcuteMedicationIssuedActivity) {
    injectAcuteMedicationIssuedActivity(objAcuteMedicationIssuedActivity);
  }

  @Override
  public void inject(RepeatMedicationActivity objRepeatMedicationActivity) {
    injectRepeatMedicationActivity(objRepeatMedicationActivity);
  }

  @Override
  public void inject(TestInvestigationActivity objTestInvestigationActivity) {
    injectTestInvestigationActivity(objTestInvestigationActivity);
  }

  @Override
  public void inject(ProfileDetailActivity objProfileDetailActivity) {
    injectProfileDetailActivity(objProfileDetailActivity);
  }

  @Override
  public void inject(AddressManagerActivity objAddressManagerActivity) {
    injectAddressManagerActivity(objAddressManagerActivity);
  }

  @Override
  public void inject(AddAddressActivity objAddAddressActivity) {
    injectAddAddressActivity(objAddAddressActivity);
  }

  @Override
  public void inject(GPServiceActivity objGPServiceActivity) {
    injectGPServiceActivity(objGPServiceActivity);
  }

  @Override
  public void inject(NHSGpServiceActivity objNHSGpServiceActivity) {
    injectNHSGpServiceActivity(objNHSGpServiceActivity);
  }

  @Override
  public void inject(CardsActivity objCardsActivity) {
    injectCardsActivity(objCardsActivity);
  }

  @Override
  public void inject(PatternSecurityActivity objPatternSecurityActivity) {
    injectPatternSecurityActivity(objPatternSecurityActivity);
  }

  @Override
  public void inject(ExemptionActivity objExemptionActivity) {
    injectExemptionActivity(objExemptionActivity);
  }

  @Override
  public void inject(ExemptionChooseActivity objExemptionChooseActivity) {
    injectExemptionChooseActivity(objExemptionChooseActivity);
  }

  /**
   * The component injects interceptors as well as screens. A GlobalResponseInterceptor obtains its
   * UserHolder fields from this component only through this call.
   */
  @Override
  public void inject(GlobalResponseInterceptor objGlobalResponseInterceptor) {
    injectGlobalResponseInterceptor(objGlobalResponseInterceptor);
  }

  @Override
  public void inject(AddTestInvestigationActivity objAddTestInvestigationActivity) {
    injectAddTestInvestigationActivity(objAddTestInvestigationActivity);
  }

  @Override
  public void inject(SettingsActivity objSettingsActivity) {
    injectSettingsActivity(objSettingsActivity);
  }

  @Override
  public void inject(CallFeedbackActivity objCallFeedbackActivity) {
    injectCallFeedbackActivity(objCallFeedbackActivity);
  }

  /**
   * Gives the handler a NotificationPresenter that already holds the UserHolder.
   */
  @Override
  public void inject(NotificationOpenHandler objNotificationOpenHandler) {
    injectNotificationOpenHandler(objNotificationOpenHandler);
  }

  @Override
  public void inject(DownloadPreviewActivity objDownloadPreviewActivity) {
    injectDownloadPreviewActivity(objDownloadPreviewActivity);
  }

  @Override
  public void inject(SearchPreferredPharmacyActivity objSearchPreferredPharmacyActivity) {
    injectSearchPreferredPharmacyActivity(objSearchPreferredPharmacyActivity);
  }

  @Override
  public void inject(PreferredPharmacyActivity objPreferredPharmacyActivity) {
    injectPreferredPharmacyActivity(objPreferredPharmacyActivity);
  }

  @Override
  public void inject(PreferredPharmacyMapActivity objPreferredPharmacyMapActivity) {
    injectPreferredPharmacyMapActivity(objPreferredPharmacyMapActivity);
  }

  @Override
  public void inject(InAppNotificationActivity objInAppNotificationActivity) {
    injectInAppNotificationActivity(objInAppNotificationActivity);
  }

  @Override
  public void inject(FaqCategoryActivity objFaqCategoryActivity) {
    injectFaqCategoryActivity(objFaqCategoryActivity);
  }

  @Override
  public void inject(FaqQuestionsActivity objFaqQuestionsActivity) {
    injectFaqQuestionsActivity(objFaqQuestionsActivity);
  }

  @Override
  public void inject(FaqDetailsActivity objFaqDetailsActivity) {
    injectFaqDetailsActivity(objFaqDetailsActivity);
  }

  @Override
  public void inject(AppointmentDetailsActivity objAppointmentDetailsActivity) {
    injectAppointmentDetailsActivity(objAppointmentDetailsActivity);
  }

  /**
   * Gives the interceptor the shared event bus. Until this call, the bus field is not set by this
   * component.
   */
  @Override
  public void inject(DownloadProgressInterceptor objDownloadProgressInterceptor) {
    injectDownloadProgressInterceptor(objDownloadProgressInterceptor);
  }

  @Override
  public void inject(HelpActivity objHelpActivity) {
    injectHelpActivity(objHelpActivity);
  }

  @Override
  public void inject(PersonalDetailsActivity objPersonalDetailsActivity) {
    injectPersonalDetailsActivity(objPersonalDetailsActivity);
  }

  @Override
  public void inject(ChangeNumberActivity objChangeNumberActivity) {
    injectChangeNumberActivity(objChangeNumberActivity);
  }

  @Override
  public void inject(NewSignUpAppointmentPaymentActivity objNewSignUpAppointmentPaymentActivity) {
    injectNewSignUpAppointmentPaymentActivity(objNewSignUpAppointmentPaymentActivity);
  }

  @Override
  public void inject(NewSignUpPaymentFragment objNewSignUpPaymentFragment) {
    injectNewSignUpPaymentFragment(objNewSignUpPaymentFragment);
  }

  @Override
  public void inject(UserVerificationActivity objUserVerificationActivity) {
    injectUserVerificationActivity(objUserVerificationActivity);
  }

  @Override
  public void inject(HomeActivity objHomeActivity) {
    injectHomeActivity(objHomeActivity);
  }

  @Override
  public void inject(EditProfileActivity objEditProfileActivity) {
    injectEditProfileActivity(objEditProfileActivity);
  }

  @Override
  public void inject(DownloadFragment objDownloadFragment) {
    injectDownloadFragment(objDownloadFragment);
  }

  @Override
  public void inject(MyBioActivity objMyBioActivity) {
    injectMyBioActivity(objMyBioActivity);
  }

  @Override
  public void inject(PhotoIdActivity objPhotoIdActivity) {
    injectPhotoIdActivity(objPhotoIdActivity);
  }

  @Override
  public void inject(EditMyBioActivity objEditMyBioActivity) {
    injectEditMyBioActivity(objEditMyBioActivity);
  }

  @Override
  public void inject(InboxActivity objInboxActivity) {
    injectInboxActivity(objInboxActivity);
  }

  @Override
  public void inject(NHSGPMapViewActivity objNHSGPMapViewActivity) {
    injectNHSGPMapViewActivity(objNHSGPMapViewActivity);
  }

  @Override
  public void inject(ConfirmAppointmentActivity objConfirmAppointmentActivity) {
    injectConfirmAppointmentActivity(objConfirmAppointmentActivity);
  }

  @Override
  public void inject(CallSummaryActivity objCallSummaryActivity) {
    injectCallSummaryActivity(objCallSummaryActivity);
  }

  @Override
  public void inject(DeliveryPrivateMedicationFragment objDeliveryPrivateMedicationFragment) {
    injectDeliveryPrivateMedicationFragment(objDeliveryPrivateMedicationFragment);
  }

  /**
   * Passing an object through this overload sets only the base UserHolder field, even when the
   * object is a subclass, because Java chooses the overload from the static type at compile time.
   * A SigninActivity passed as a BaseActivity would therefore get no presenter.
   */
  @Override
  public void inject(BaseActivity objBaseActivity) {
    injectBaseActivity(objBaseActivity);
  }

  @Override
  public void inject(ChatActivity objChatActivity) {
    injectChatActivity(objChatActivity);
  }

  @Override
  public void inject(BookSessionReasonActivity objBookSessionReasonActivity) {
    injectBookSessionReasonActivity(objBookSessionReasonActivity);
  }

  @Override
  public void inject(MyDetailActivity objMyDetailActivity) {
    injectMyDetailActivity(objMyDetailActivity);
  }

  @Override
  public void inject(FeedbackActivity objFeedbackActivity) {
    injectFeedbackActivity(objFeedbackActivity);
  }

  @Override
  public void inject(OutcomeQuestionsDateActivity objOutcomeQuestionsDateActivity) {
    injectOutcomeQuestionsDateActivity(objOutcomeQuestionsDateActivity);
  }

  @Override
  public void inject(OutcomeQuestionsSubmitActivity objOutcomeQuestionsSubmitActivity) {
    injectOutcomeQuestionsSubmitActivity(objOutcomeQuestionsSubmitActivity);
  }

  @Override
  public void inject(OutcomeQuestionnaireActivity objOutcomeQuestionnaireActivity) {
    injectOutcomeQuestionnaireActivity(objOutcomeQuestionnaireActivity);
  }

  @Override
  public void inject(MyChildActivity objMyChildActivity) {
    injectMyChildActivity(objMyChildActivity);
  }

  @Override
  public void inject(AddMemberCodeActivity objAddMemberCodeActivity) {
    injectAddMemberCodeActivity(objAddMemberCodeActivity);
  }

  /**
   * Fills the fragment's UserHolder and a new AvailableSlotsPresenter; see
   * injectAvailabilityFragment.
   */
  @Override
  public void inject(AvailabilityFragment objAvailabilityFragmentFragment) {
    injectAvailabilityFragment(objAvailabilityFragmentFragment);
  }

  @Override
  public void inject(SearchTherapistActivity objSearchTherapistActivity) {
    injectSearchTherapistActivity(objSearchTherapistActivity);
  }

  @Override
  public void inject(BookSessionActivity objBookSessionActivity) {
    injectBookSessionActivity(objBookSessionActivity);
  }

  @Override
  public void inject(MembershipActivity objMembershipActivity) {
    injectMembershipActivity(objMembershipActivity);
  }

  @Override
  public void inject(SelectCardPaymentActivity objSelectCardPaymentActivity) {
    injectSelectCardPaymentActivity(objSelectCardPaymentActivity);
  }

  @Override
  public void inject(ConfirmBookingSessionActivity objConfirmBookingSessionActivity) {
    injectConfirmBookingSessionActivity(objConfirmBookingSessionActivity);
  }

  @Override
  public void inject(ReviewIdentityActivity objReviewIdentityActivity) {
    injectReviewIdentityActivity(objReviewIdentityActivity);
  }

  @Override
  public void inject(PaymentPrivateMedicationFragment objPaymentPrivateMedicationFragment) {
    injectPaymentPrivateMedicationFragment(objPaymentPrivateMedicationFragment);
  }

  @Override
  public void inject(DisclaimerActivity objDisclaimerActivity) {
    injectDisclaimerActivity(objDisclaimerActivity);
  }

  /**
   * Builds a new SplashPresenter on every call, using the shared AppEndPoint, and gives it the
   * UserHolder through injectSplashPresenter before returning. SplashActivity, SigninActivity,
   * VerifyPhoneActivity and RecordsActivity each end up holding their own separate instance.
   */
  private SplashPresenter getSplashPresenter() {
    return injectSplashPresenter(
        SplashPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * New presenter per call. It goes only to SigninActivity, next to that activity's separate
   * SplashPresenter.
   */
  private SigninPresenter getSigninPresenter() {
    return injectSigninPresenter(
        SigninPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * New presenter per call, shared in type but not in instance by VerifyPhoneActivity and
   * ChangeNumberActivity.
   */
  private VerifyPhonePresenter getVerifyPhonePresenter() {
    return injectVerifyPhonePresenter(
        VerifyPhonePresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Only MySessionsFragment receives this presenter. Because it is built per call, injecting the
   * fragment again replaces its presenter with a new one.
   */
  private MySessionsPresenter getMySessionsPresenter() {
    return injectMySessionsPresenter(
        MySessionsPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Constructed directly with no member injection, so unlike most presenters here it gets no
   * UserHolder from this component, only the default AppEndPoint.
   */
  private ForgotPasswordPresenter getForgotPasswordPresenter() {
    return new ForgotPasswordPresenter(provideApiServiceProvider.get());
  }

  /**
   * Built per call and then given the UserHolder; ResetPasswordActivity is its only consumer.
   */
  private ResetPasswordPresenter getResetPasswordPresenter() {
    return injectResetPasswordPresenter(
        ResetPasswordPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call; AddPaymentCardActivity receives it after its own UserHolder field has been
   * set.
   */
  private AddPaymentCardPresenter getAddPaymentCardPresenter() {
    return injectAddPaymentCardPresenter(
        AddPaymentCardPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * RecordsActivity and EditProfileActivity each get a separate RecordsPresenter from this method.
   */
  private RecordsPresenter getRecordsPresenter() {
    return injectRecordsPresenter(
        RecordsPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Source of the SelectCardPresenter that five targets use: CardsActivity, SelectCardActivity,
   * SelectCardPaymentActivity, ConfirmBookingSessionActivity and PaymentPrivateMedicationFragment.
   * Each gets its own instance over the same endpoint.
   */
  private SelectCardPresenter getSelectCardPresenter() {
    return injectSelectCardPresenter(
        SelectCardPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Takes both AppEndPoints and the event bus, in that order; swapping the first two arguments
   * would still compile because the types match. IncomingCallActivity and ChatActivity each
   * receive a separate instance.
   */
  private IncomingCallPresenter getIncomingCallPresenter() {
    return injectIncomingCallPresenter(
        IncomingCallPresenter_Factory.newInstance(
            provideApiServiceProvider.get(),
            provideApiServiceForWithoutLogoutInterceptorProvider.get(),
            provideSimpleEventBusProvider.get()));
  }

  /**
   * Built per call for SecurityCheckActivity, which also holds the UserHolder directly.
   */
  private SecurityCheckPresenter getSecurityCheckPresenter() {
    return injectSecurityCheckPresenter(
        SecurityCheckPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * MedicalHistoryActivity and AddMedicalConditionActivity each get their own instance, so entries
   * cached in one presenter are not seen through the other.
   */
  private MedicalHistoryPresenter getMedicalHistoryPresenter() {
    return injectMedicalHistoryPresenter(
        MedicalHistoryPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Shared by type between AllergyHistoryActivity and AddAllergyActivity, one new instance for
   * each injection.
   */
  private AllergyHistoryPresenter getAllergyHistoryPresenter() {
    return injectAllergyHistoryPresenter(
        AllergyHistoryPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Used by AddMedicalConditionActivity, AddAllergyActivity and AddFamilyHistoryActivity, each
   * paired with its own history presenter.
   */
  private ReadCodePresenter getReadCodePresenter() {
    return injectReadCodePresenter(
        ReadCodePresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * FamilyHistoryActivity and AddFamilyHistoryActivity each receive a new instance.
   */
  private FamilyHistoryPresenter getFamilyHistoryPresenter() {
    return injectFamilyHistoryPresenter(
        FamilyHistoryPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for AcuteMedicationIssuedActivity only.
   */
  private AcuteMedicationIssuedPresenter getAcuteMedicationIssuedPresenter() {
    return injectAcuteMedicationIssuedPresenter(
        AcuteMedicationIssuedPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for RepeatMedicationActivity only.
   */
  private RepeatMedicationPresenter getRepeatMedicationPresenter() {
    return injectRepeatMedicationPresenter(
        RepeatMedicationPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * TestInvestigationActivity and AddTestInvestigationActivity each get a separate instance.
   */
  private TestInvestigationPresenter getTestInvestigationPresenter() {
    return injectTestInvestigationPresenter(
        TestInvestigationPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Trace of the first call: providePostCodeEndPointProvider.get() creates the client, the
   * Retrofit and the endpoint in that order. providePostCodeRetrofitProvider.get() then returns
   * the already-cached Retrofit, so the presenter receives the endpoint and the Retrofit it came
   * from, plus the default AppEndPoint.
   */
  private ProfileDetailPresenter getProfileDetailPresenter() {
    return injectProfileDetailPresenter(
        ProfileDetailPresenter_Factory.newInstance(
            provideApiServiceProvider.get(),
            providePostCodeEndPointProvider.get(),
            providePostCodeRetrofitProvider.get()));
  }

  /**
   * Used by AddressManagerActivity, AddAddressActivity and DeliveryPrivateMedicationFragment. Each
   * injection builds a new presenter, so state kept in one instance is not seen by the others,
   * though all share the same postcode objects.
   */
  private AddressManagerPresenter getAddressManagerPresenter() {
    return injectAddressManagerPresenter(
        AddressManagerPresenter_Factory.newInstance(
            provideApiServiceProvider.get(),
            providePostCodeEndPointProvider.get(),
            providePostCodeRetrofitProvider.get()));
  }

  /**
   * GPServiceActivity, NHSGpServiceActivity and NHSGPMapViewActivity each get their own
   * GPServicePresenter from this method.
   */
  private GPServicePresenter getGPServicePresenter() {
    return injectGPServicePresenter(
        GPServicePresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * ExemptionActivity is the only target of this presenter.
   */
  private ChooseExemptionPresenter getChooseExemptionPresenter() {
    return injectChooseExemptionPresenter(
        ChooseExemptionPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call; SettingsActivity stores it in its injected presenter field.
   */
  private SettingsPresenter getSettingsPresenter() {
    return injectSettingsPresenter(
        SettingsPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * CallFeedbackActivity and CallSummaryActivity each get an instance from here.
   */
  private CallFeedbackPresenter getCallFeedbackPresenter() {
    return injectCallFeedbackPresenter(
        CallFeedbackPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * NotificationOpenHandler and InAppNotificationActivity each receive a separate
   * NotificationPresenter.
   */
  private NotificationPresenter getNotificationPresenter() {
    return injectNotificationPresenter(
        NotificationPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Constructed with the second AppEndPoint only and with no member injection, so this presenter
   * gets no UserHolder from this component.
   */
  private DownloadPreviewPresenter getDownloadPreviewPresenter() {
    return new DownloadPreviewPresenter(provideApiServiceForWithoutLogoutInterceptorProvider.get());
  }

  /**
   * SearchPreferredPharmacyActivity and PreferredPharmacyMapActivity each get their own instance.
   */
  private SearchPreferredPharmacyPresenter getSearchPreferredPharmacyPresenter() {
    return injectSearchPreferredPharmacyPresenter(
        SearchPreferredPharmacyPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * PreferredPharmacyActivity and DeliveryPrivateMedicationFragment each receive a separate
   * instance.
   */
  private PreferredPharmacyPresenter getPreferredPharmacyPresenter() {
    return injectPreferredPharmacyPresenter(
        PreferredPharmacyPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call; InAppNotificationActivity holds it next to a separate NotificationPresenter.
   */
  private InAppNotificationPresenter getInAppNotificationPresenter() {
    return injectInAppNotificationPresenter(
        InAppNotificationPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * The three FAQ presenters are built with new and no member injection. Each gets the default
   * AppEndPoint and no UserHolder.
   */
  private FaqCategoryPresenter getFaqCategoryPresenter() {
    return new FaqCategoryPresenter(provideApiServiceProvider.get());
  }

  private FaqQuestionsPresenter getFaqQuestionsPresenter() {
    return new FaqQuestionsPresenter(provideApiServiceProvider.get());
  }

  private FaqDetailsPresenter getFaqDetailsPresenter() {
    return new FaqDetailsPresenter(provideApiServiceProvider.get());
  }

  /**
   * Same three arguments, in the same order, as IncomingCallPresenter: the default endpoint, the
   * second endpoint, then the shared bus. AppointmentDetailsActivity is its only target.
   */
  private AppointmentDetailsPresenter getAppointmentDetailsPresenter() {
    return injectAppointmentDetailsPresenter(
        AppointmentDetailsPresenter_Factory.newInstance(
            provideApiServiceProvider.get(),
            provideApiServiceForWithoutLogoutInterceptorProvider.get(),
            provideSimpleEventBusProvider.get()));
  }

  private HelpPresenter getHelpPresenter() {
    return injectHelpPresenter(
        HelpPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Takes the same three arguments as ProfileDetailPresenter, so it shares that presenter's cached
   * postcode endpoint and Retrofit whenever both exist in one component.
   */
  private PersonalDetailsPresenter getPersonalDetailsPresenter() {
    return injectPersonalDetailsPresenter(
        PersonalDetailsPresenter_Factory.newInstance(
            provideApiServiceProvider.get(),
            providePostCodeEndPointProvider.get(),
            providePostCodeRetrofitProvider.get()));
  }

  /**
   * Built per call; only NewSignUpPaymentFragment receives it.
   */
  private NewSignUpPaymentPresenter getNewSignUpPaymentPresenter() {
    return injectNewSignUpPaymentPresenter(
        NewSignUpPaymentPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for UserVerificationActivity only.
   */
  private UserVerificationPresenter getUserVerificationPresenter() {
    return injectUserVerificationPresenter(
        UserVerificationPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * The only presenter given the blog chain. The blog endpoint comes first and the AppEndPoint
   * second, so the first HomeActivity injection is what creates the blog client, Retrofit and
   * endpoint.
   */
  private HomePresenter getHomePresenter() {
    return injectHomePresenter(
        HomePresenter_Factory.newInstance(
            providePostClientProvider.get(), provideApiServiceProvider.get()));
  }

  /**
   * Built per call for DownloadFragment only.
   */
  private DownloadPresenter getDownloadPresenter() {
    return injectDownloadPresenter(
        DownloadPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * MyBioActivity and EditMyBioActivity each get a separate instance.
   */
  private EditMyBioPresenter getEditMyBioPresenter() {
    return injectEditMyBioPresenter(
        EditMyBioPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * PhotoIdActivity and ReviewIdentityActivity each get their own instance.
   */
  private PhotoIdPresenter getPhotoIdPresenter() {
    return injectPhotoIdPresenter(
        PhotoIdPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * InboxActivity and ChatActivity each get their own InboxPresenter.
   */
  private InboxPresenter getInboxPresenter() {
    return injectInboxPresenter(
        InboxPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Used by ConfirmAppointmentActivity, CallSummaryActivity and ConfirmBookingSessionActivity, one
   * new instance per injection.
   */
  private DiscountCodePresenter getDiscountCodePresenter() {
    return injectDiscountCodePresenter(
        DiscountCodePresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for MyDetailActivity only.
   */
  private MyDetailPresenter getMyDetailPresenter() {
    return injectMyDetailPresenter(
        MyDetailPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for FeedbackActivity only.
   */
  private FeedbackPresenter getFeedbackPresenter() {
    return injectFeedbackPresenter(
        FeedbackPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * OutcomeQuestionsDateActivity and OutcomeQuestionsSubmitActivity each receive a separate
   * instance.
   */
  private OutcomeQuestionPresenter getOutcomeQuestionPresenter() {
    return injectOutcomeQuestionPresenter(
        OutcomeQuestionPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * AddMemberCodeActivity, MembershipActivity and SelectCardPaymentActivity each get their own
   * instance.
   */
  private MembershipPresenter getMembershipPresenter() {
    return injectMembershipPresenter(
        MembershipPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * AvailabilityFragment and BookSessionActivity each get a separate AvailableSlotsPresenter.
   */
  private AvailableSlotsPresenter getAvailableSlotsPresenter() {
    return injectAvailableSlotsPresenter(
        AvailableSlotsPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Built per call for SearchTherapistActivity only.
   */
  private SearchTherapistPresenter getSearchTherapistPresenter() {
    return injectSearchTherapistPresenter(
        SearchTherapistPresenter_Factory.newInstance(provideApiServiceProvider.get()));
  }

  /**
   * Sets only the base UserHolder field. Many activity inject methods below begin with this same
   * call before setting their own fields.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The presenter is fully built, with its UserHolder set, before it is assigned to the handler,
   * so the handler never holds a half-built presenter.
   */
  private NotificationOpenHandler injectNotificationOpenHandler(
      NotificationOpenHandler instance) {
    NotificationOpenHandler_MembersInjector.injectPresenter(instance, getNotificationPresenter());
    return instance;
  }

  /**
   * Uses the cached bus, so this interceptor and the presenters that take the bus share one
   * object.
   */
  private DownloadProgressInterceptor injectDownloadProgressInterceptor(
      DownloadProgressInterceptor instance) {
    DownloadProgressInterceptor_MembersInjector.injectMEventBus(
        instance, provideSimpleEventBusProvider.get());
    return instance;
  }

  /**
   * Both calls fetch from the cached UserHolder provider, so both fields end up referring to the
   * same holder object.
   */
  private GlobalResponseInterceptor injectGlobalResponseInterceptor(
      GlobalResponseInterceptor instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    GlobalResponseInterceptor_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The only activity inject method here that skips the BaseActivity injector, and the only reader
   * of the remote-config provider. The first SplashActivity injection is therefore where the
   * FirebaseRemoteConfig instance gets created.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectFirebaseRemoteConfig(
        instance, provideFirebaseRemoteConfigProvider.get());
    SplashActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    SplashActivity_MembersInjector.injectPresenter(instance, getSplashPresenter());
    return instance;
  }

  /**
   * Runs after the constructor has returned, so the presenter's constructor cannot see the
   * UserHolder. The holder is available only to methods called after getSplashPresenter returns.
   */
  private SplashPresenter injectSplashPresenter(SplashPresenter instance) {
    SplashPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    WelcomeActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Worked count: this method calls provideTokenHolderProvider.get() four times (base field,
   * SigninPresenter, SplashPresenter, activity field), and all four return one holder. It calls
   * provideApiServiceProvider.get() twice, also returning one endpoint, and creates two new
   * presenters.
   */
  private SigninActivity injectSigninActivity(SigninActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SigninActivity_MembersInjector.injectPresenter(instance, getSigninPresenter());
    SigninActivity_MembersInjector.injectSplashPresenter(instance, getSplashPresenter());
    SigninActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  private SigninPresenter injectSigninPresenter(SigninPresenter instance) {
    SigninPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Same shape as injectSigninActivity, with a VerifyPhonePresenter in place of the
   * SigninPresenter and a separate SplashPresenter.
   */
  private VerifyPhoneActivity injectVerifyPhoneActivity(
      VerifyPhoneActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    VerifyPhoneActivity_MembersInjector.injectPresenter(instance, getVerifyPhonePresenter());
    VerifyPhoneActivity_MembersInjector.injectSplashPresenter(instance, getSplashPresenter());
    VerifyPhoneActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Sets the UserHolder after construction, as the other presenter injectors do.
   */
  private VerifyPhonePresenter injectVerifyPhonePresenter(
      VerifyPhonePresenter instance) {
    VerifyPhonePresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Fragment injection without the BaseActivity injector. The presenter comes fully built, and the
   * fragment also holds the UserHolder directly.
   */
  private MySessionsFragment injectMySessionsFragment(MySessionsFragment instance) {
    MySessionsFragment_MembersInjector.injectPresenter(instance, getMySessionsPresenter());
    MySessionsFragment_MembersInjector.injectUserholder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  private MySessionsPresenter injectMySessionsPresenter(MySessionsPresenter instance) {
    MySessionsPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The presenter set here has no UserHolder of its own; only the activity's base field holds one.
   */
  private ForgotPasswordActivity injectForgotPasswordActivity(ForgotPasswordActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ForgotPasswordActivity_MembersInjector.injectPresenter(instance, getForgotPasswordPresenter());
    return instance;
  }

  /**
   * The base field is filled first, then a new ResetPasswordPresenter that already holds the
   * UserHolder.
   */
  private ResetPasswordActivity injectResetPasswordActivity(
      ResetPasswordActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ResetPasswordActivity_MembersInjector.injectPresenter(instance, getResetPasswordPresenter());
    return instance;
  }

  private ResetPasswordPresenter injectResetPasswordPresenter(
      ResetPasswordPresenter instance) {
    ResetPasswordPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Sets the activity's own UserHolder before the presenter. Each field is independent, so the
   * order only matters to code that runs during injection.
   */
  private AddPaymentCardActivity injectAddPaymentCardActivity(
      AddPaymentCardActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddPaymentCardActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    AddPaymentCardActivity_MembersInjector.injectPresenter(instance, getAddPaymentCardPresenter());
    return instance;
  }

  private AddPaymentCardPresenter injectAddPaymentCardPresenter(
      AddPaymentCardPresenter instance) {
    AddPaymentCardPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Receives a SplashPresenter and a RecordsPresenter, two new objects over the same AppEndPoint
   * and UserHolder.
   */
  private RecordsActivity injectRecordsActivity(RecordsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    RecordsActivity_MembersInjector.injectSplashPresenter(instance, getSplashPresenter());
    RecordsActivity_MembersInjector.injectPresenter(instance, getRecordsPresenter());
    RecordsActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  private RecordsPresenter injectRecordsPresenter(RecordsPresenter instance) {
    RecordsPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * One of five targets for SelectCardPresenter, with this activity also holding the UserHolder
   * directly.
   */
  private SelectCardActivity injectSelectCardActivity(SelectCardActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SelectCardActivity_MembersInjector.injectPresenter(instance, getSelectCardPresenter());
    SelectCardActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  private SelectCardPresenter injectSelectCardPresenter(SelectCardPresenter instance) {
    SelectCardPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * No activity-level UserHolder field is set here; the activity reaches the holder through its
   * base field or its presenter.
   */
  private IncomingCallActivity injectIncomingCallActivity(
      IncomingCallActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    IncomingCallActivity_MembersInjector.injectPresenter(instance, getIncomingCallPresenter());
    return instance;
  }

  private IncomingCallPresenter injectIncomingCallPresenter(
      IncomingCallPresenter instance) {
    IncomingCallPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Same pattern: base holder, own holder, then a presenter that also carries the holder.
   */
  private SecurityCheckActivity injectSecurityCheckActivity(
      SecurityCheckActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SecurityCheckActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    SecurityCheckActivity_MembersInjector.injectPresenter(instance, getSecurityCheckPresenter());
    return instance;
  }

  private SecurityCheckPresenter injectSecurityCheckPresenter(
      SecurityCheckPresenter instance) {
    SecurityCheckPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private MedicalHistoryActivity injectMedicalHistoryActivity(
      MedicalHistoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    MedicalHistoryActivity_MembersInjector.injectPresenter(
        instance, getMedicalHistoryPresenter());
    return instance;
  }

  private MedicalHistoryPresenter injectMedicalHistoryPresenter(
      MedicalHistoryPresenter instance) {
    MedicalHistoryPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private AllergyHistoryActivity injectAllergyHistoryActivity(
      AllergyHistoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AllergyHistoryActivity_MembersInjector.injectPresenter(
        instance, getAllergyHistoryPresenter());
    return instance;
  }

  private AllergyHistoryPresenter injectAllergyHistoryPresenter(
      AllergyHistoryPresenter instance) {
    AllergyHistoryPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Gets two presenters, a ReadCodePresenter and a new MedicalHistoryPresenter. The latter is a
   * different instance from the one MedicalHistoryActivity holds.
   */
  private AddMedicalConditionActivity injectAddMedicalConditionActivity(
      AddMedicalConditionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddMedicalConditionActivity_MembersInjector.injectReadCodePresenter(
        instance, getReadCodePresenter());
    AddMedicalConditionActivity_MembersInjector.injectPresenter(
        instance, getMedicalHistoryPresenter());
    return instance;
  }

  private ReadCodePresenter injectReadCodePresenter(ReadCodePresenter instance) {
    ReadCodePresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Worked count: provideApiServiceProvider.get() runs three times (direct field,
   * AllergyHistoryPresenter, ReadCodePresenter) and provideTokenHolderProvider.get() four times.
   * Each set returns a single cached object, so the raw endpoint field and both presenters share
   * one endpoint.
   */
  private AddAllergyActivity injectAddAllergyActivity(AddAllergyActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddAllergyActivity_MembersInjector.injectApi(instance, provideApiServiceProvider.get());
    AddAllergyActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    AddAllergyActivity_MembersInjector.injectPresenter(instance, getAllergyHistoryPresenter());
    AddAllergyActivity_MembersInjector.injectReadCodePresenter(
        instance, getReadCodePresenter());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private FamilyHistoryActivity injectFamilyHistoryActivity(
      FamilyHistoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    FamilyHistoryActivity_MembersInjector.injectPresenter(instance, getFamilyHistoryPresenter());
    return instance;
  }

  private FamilyHistoryPresenter injectFamilyHistoryPresenter(
      FamilyHistoryPresenter instance) {
    FamilyHistoryPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Pairs a FamilyHistoryPresenter with a ReadCodePresenter, the same pairing
   * AddMedicalConditionActivity uses with its history presenter.
   */
  private AddFamilyHistoryActivity injectAddFamilyHistoryActivity(
      AddFamilyHistoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddFamilyHistoryActivity_MembersInjector.injectPresenter(
        instance, getFamilyHistoryPresenter());
    AddFamilyHistoryActivity_MembersInjector.injectReadCodePresenter(
        instance, getReadCodePresenter());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private AcuteMedicationIssuedActivity injectAcuteMedicationIssuedActivity(
      AcuteMedicationIssuedActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AcuteMedicationIssuedActivity_MembersInjector.injectPresenter(
        instance, getAcuteMedicationIssuedPresenter());
    return instance;
  }

  private AcuteMedicationIssuedPresenter injectAcuteMedicationIssuedPresenter(
      AcuteMedicationIssuedPresenter instance) {
    AcuteMedicationIssuedPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private RepeatMedicationActivity injectRepeatMedicationActivity(
      RepeatMedicationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    RepeatMedicationActivity_MembersInjector.injectPresenter(
        instance, getRepeatMedicationPresenter());
    return instance;
  }

  private RepeatMedicationPresenter injectRepeatMedicationPresenter(
      RepeatMedicationPresenter instance) {
    RepeatMedicationPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Only the base field and the presenter are set.
   */
  private TestInvestigationActivity injectTestInvestigationActivity(
      TestInvestigationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    TestInvestigationActivity_MembersInjector.injectPresenter(
        instance, getTestInvestigationPresenter());
    return instance;
  }

  private TestInvestigationPresenter injectTestInvestigationPresenter(
      TestInvestigationPresenter instance) {
    TestInvestigationPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The first injection of this activity, or of the other two postcode users, is what creates the
   * postcode client, Retrofit and endpoint.
   */
  private ProfileDetailActivity injectProfileDetailActivity(
      ProfileDetailActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ProfileDetailActivity_MembersInjector.injectPresenter(instance, getProfileDetailPresenter());
    ProfileDetailActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private ProfileDetailPresenter injectProfileDetailPresenter(
      ProfileDetailPresenter instance) {
    ProfileDetailPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Gets a new AddressManagerPresenter. It is separate from the one AddAddressActivity receives,
   * though both share the cached postcode objects.
   */
  private AddressManagerActivity injectAddressManagerActivity(
      AddressManagerActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddressManagerActivity_MembersInjector.injectPresenter(instance, getAddressManagerPresenter());
    return instance;
  }

  private AddressManagerPresenter injectAddressManagerPresenter(
      AddressManagerPresenter instance) {
    AddressManagerPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Reuses the AddressManagerPresenter type rather than a presenter of its own, and also holds the
   * UserHolder directly.
   */
  private AddAddressActivity injectAddAddressActivity(AddAddressActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddAddressActivity_MembersInjector.injectPresenter(instance, getAddressManagerPresenter());
    AddAddressActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Gets a SelectCardPresenter, like SelectCardActivity, but no activity-level UserHolder.
   */
  private CardsActivity injectCardsActivity(CardsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    CardsActivity_MembersInjector.injectPresenter(instance, getSelectCardPresenter());
    return instance;
  }

  /**
   * Base holder plus a new GPServicePresenter.
   */
  private GPServiceActivity injectGPServiceActivity(GPServiceActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    GPServiceActivity_MembersInjector.injectPresenter(instance, getGPServicePresenter());
    return instance;
  }

  private GPServicePresenter injectGPServicePresenter(GPServicePresenter instance) {
    GPServicePresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Same presenter type as GPServiceActivity, with its own instance.
   */
  private NHSGpServiceActivity injectNHSGpServiceActivity(NHSGpServiceActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    NHSGpServiceActivity_MembersInjector.injectPresenter(instance, getGPServicePresenter());
    return instance;
  }

  /**
   * No presenter; the activity gets the same holder in both its base and its own field.
   */
  private PatternSecurityActivity injectPatternSecurityActivity(
      PatternSecurityActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    PatternSecurityActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The presenter type comes from the nhsprescription package, even though the activity lives in
   * the exemption package.
   */
  private ExemptionActivity injectExemptionActivity(ExemptionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ExemptionActivity_MembersInjector.injectPresenter(instance, getChooseExemptionPresenter());
    return instance;
  }

  private ChooseExemptionPresenter injectChooseExemptionPresenter(
      ChooseExemptionPresenter instance) {
    ChooseExemptionPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Nothing beyond the base UserHolder is injected here.
   */
  private ExemptionChooseActivity injectExemptionChooseActivity(
      ExemptionChooseActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Gets a new TestInvestigationPresenter, separate from TestInvestigationActivity's.
   */
  private AddTestInvestigationActivity injectAddTestInvestigationActivity(
      AddTestInvestigationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddTestInvestigationActivity_MembersInjector.injectPresenter(
        instance, getTestInvestigationPresenter());
    return instance;
  }

  /**
   * The presenter lands in the field this injector calls MPresenter.
   */
  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SettingsActivity_MembersInjector.injectMPresenter(instance, getSettingsPresenter());
    return instance;
  }

  private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    SettingsPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder plus a new CallFeedbackPresenter.
   */
  private CallFeedbackActivity injectCallFeedbackActivity(CallFeedbackActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    CallFeedbackActivity_MembersInjector.injectMPresenter(instance, getCallFeedbackPresenter());
    return instance;
  }

  private CallFeedbackPresenter injectCallFeedbackPresenter(CallFeedbackPresenter instance) {
    CallFeedbackPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private NotificationPresenter injectNotificationPresenter(NotificationPresenter instance) {
    NotificationPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Its presenter has no UserHolder, so the base field is this activity's only injected holder.
   */
  private DownloadPreviewActivity injectDownloadPreviewActivity(
      DownloadPreviewActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    DownloadPreviewActivity_MembersInjector.injectMPresenter(
        instance, getDownloadPreviewPresenter());
    return instance;
  }

  /**
   * Base holder plus a new SearchPreferredPharmacyPresenter.
   */
  private SearchPreferredPharmacyActivity injectSearchPreferredPharmacyActivity(
      SearchPreferredPharmacyActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SearchPreferredPharmacyActivity_MembersInjector.injectMPresenter(
        instance, getSearchPreferredPharmacyPresenter());
    return instance;
  }

  private SearchPreferredPharmacyPresenter injectSearchPreferredPharmacyPresenter(
      SearchPreferredPharmacyPresenter instance) {
    SearchPreferredPharmacyPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder plus a new PreferredPharmacyPresenter.
   */
  private PreferredPharmacyActivity injectPreferredPharmacyActivity(
      PreferredPharmacyActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    PreferredPharmacyActivity_MembersInjector.injectMPresenter(
        instance, getPreferredPharmacyPresenter());
    return instance;
  }

  private PreferredPharmacyPresenter injectPreferredPharmacyPresenter(
      PreferredPharmacyPresenter instance) {
    PreferredPharmacyPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Reuses the SearchPreferredPharmacyPresenter type, with an instance of its own.
   */
  private PreferredPharmacyMapActivity injectPreferredPharmacyMapActivity(
      PreferredPharmacyMapActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    PreferredPharmacyMapActivity_MembersInjector.injectMPresenter(
        instance, getSearchPreferredPharmacyPresenter());
    return instance;
  }

  /**
   * Sets three fields beyond the base: an InAppNotificationPresenter, the UserHolder and a
   * separate NotificationPresenter. Each presenter is built and given its holder before it is
   * assigned.
   */
  private InAppNotificationActivity injectInAppNotificationActivity(
      InAppNotificationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    InAppNotificationActivity_MembersInjector.injectPresenter(
        instance, getInAppNotificationPresenter());
    InAppNotificationActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    InAppNotificationActivity_MembersInjector.injectNotifyPresenter(
        instance, getNotificationPresenter());
    return instance;
  }

  private InAppNotificationPresenter injectInAppNotificationPresenter(
      InAppNotificationPresenter instance) {
    InAppNotificationPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The FAQ presenters carry no UserHolder, so each FAQ activity's base field is its only injected
   * holder.
   */
  private FaqCategoryActivity injectFaqCategoryActivity(FaqCategoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    FaqCategoryActivity_MembersInjector.injectPresenter(instance, getFaqCategoryPresenter());
    return instance;
  }

  private FaqQuestionsActivity injectFaqQuestionsActivity(FaqQuestionsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    FaqQuestionsActivity_MembersInjector.injectPresenter(instance, getFaqQuestionsPresenter());
    return instance;
  }

  private FaqDetailsActivity injectFaqDetailsActivity(FaqDetailsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    FaqDetailsActivity_MembersInjector.injectMPresenter(instance, getFaqDetailsPresenter());
    return instance;
  }

  /**
   * The presenter built here holds both endpoints and the shared event bus.
   */
  private AppointmentDetailsActivity injectAppointmentDetailsActivity(
      AppointmentDetailsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AppointmentDetailsActivity_MembersInjector.injectMPresenter(
        instance, getAppointmentDetailsPresenter());
    return instance;
  }

  private AppointmentDetailsPresenter injectAppointmentDetailsPresenter(
      AppointmentDetailsPresenter instance) {
    AppointmentDetailsPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder plus a new HelpPresenter.
   */
  private HelpActivity injectHelpActivity(HelpActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    HelpActivity_MembersInjector.injectPresenter(instance, getHelpPresenter());
    return instance;
  }

  private HelpPresenter injectHelpPresenter(HelpPresenter instance) {
    HelpPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The presenter brings along the cached postcode endpoint and Retrofit.
   */
  private PersonalDetailsActivity injectPersonalDetailsActivity(
      PersonalDetailsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    PersonalDetailsActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    PersonalDetailsActivity_MembersInjector.injectPresenter(instance, getPersonalDetailsPresenter());
    return instance;
  }

  private PersonalDetailsPresenter injectPersonalDetailsPresenter(
      PersonalDetailsPresenter instance) {
    PersonalDetailsPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Unlike VerifyPhoneActivity, this one gets a VerifyPhonePresenter but no SplashPresenter or
   * activity-level UserHolder.
   */
  private ChangeNumberActivity injectChangeNumberActivity(ChangeNumberActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ChangeNumberActivity_MembersInjector.injectPresenter(instance, getVerifyPhonePresenter());
    return instance;
  }

  /**
   * No presenter; the base field and the activity's own field both get the same holder.
   */
  private NewSignUpAppointmentPaymentActivity injectNewSignUpAppointmentPaymentActivity(
      NewSignUpAppointmentPaymentActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    NewSignUpAppointmentPaymentActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * A fragment, so there is no base injector. The presenter is the fragment's only injected
   * dependency.
   */
  private NewSignUpPaymentFragment injectNewSignUpPaymentFragment(
      NewSignUpPaymentFragment instance) {
    NewSignUpPaymentFragment_MembersInjector.injectMPresenter(instance, getNewSignUpPaymentPresenter());
    return instance;
  }

  private NewSignUpPaymentPresenter injectNewSignUpPaymentPresenter(
      NewSignUpPaymentPresenter instance) {
    NewSignUpPaymentPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private UserVerificationActivity injectUserVerificationActivity(
      UserVerificationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    UserVerificationActivity_MembersInjector.injectMPresenter(
        instance, getUserVerificationPresenter());
    return instance;
  }

  private UserVerificationPresenter injectUserVerificationPresenter(
      UserVerificationPresenter instance) {
    UserVerificationPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The first HomeActivity injection triggers creation of the whole blog chain through
   * getHomePresenter.
   */
  private HomeActivity injectHomeActivity(HomeActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    HomeActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    HomeActivity_MembersInjector.injectMPresenter(instance, getHomePresenter());
    return instance;
  }

  private HomePresenter injectHomePresenter(HomePresenter instance) {
    HomePresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Reuses RecordsPresenter with a new instance, separate from RecordsActivity's.
   */
  private EditProfileActivity injectEditProfileActivity(EditProfileActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    EditProfileActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    EditProfileActivity_MembersInjector.injectMPresenter(instance, getRecordsPresenter());
    return instance;
  }

  /**
   * A fragment; only its presenter is set.
   */
  private DownloadFragment injectDownloadFragment(DownloadFragment instance) {
    DownloadFragment_MembersInjector.injectMPresenter(instance, getDownloadPresenter());
    return instance;
  }

  private DownloadPresenter injectDownloadPresenter(DownloadPresenter instance) {
    DownloadPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Receives an EditMyBioPresenter rather than a presenter type of its own.
   */
  private MyBioActivity injectMyBioActivity(MyBioActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    MyBioActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    MyBioActivity_MembersInjector.injectPresenter(instance, getEditMyBioPresenter());
    return instance;
  }

  /**
   * Base holder plus a new PhotoIdPresenter.
   */
  private PhotoIdActivity injectPhotoIdActivity(PhotoIdActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    PhotoIdActivity_MembersInjector.injectMPresenter(instance, getPhotoIdPresenter());
    return instance;
  }

  private PhotoIdPresenter injectPhotoIdPresenter(PhotoIdPresenter instance) {
    PhotoIdPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Same presenter type as MyBioActivity, with its own instance.
   */
  private EditMyBioActivity injectEditMyBioActivity(EditMyBioActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    EditMyBioActivity_MembersInjector.injectPresenter(instance, getEditMyBioPresenter());
    EditMyBioActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  private EditMyBioPresenter injectEditMyBioPresenter(EditMyBioPresenter instance) {
    EditMyBioPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The activity-level holder goes into the field its injector calls MUserHolder.
   */
  private InboxActivity injectInboxActivity(InboxActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    InboxActivity_MembersInjector.injectMUserHolder(instance, provideTokenHolderProvider.get());
    InboxActivity_MembersInjector.injectPresenter(instance, getInboxPresenter());
    return instance;
  }

  private InboxPresenter injectInboxPresenter(InboxPresenter instance) {
    InboxPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Third user of GPServicePresenter, with its own instance.
   */
  private NHSGPMapViewActivity injectNHSGPMapViewActivity(NHSGPMapViewActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    NHSGPMapViewActivity_MembersInjector.injectPresenter(instance, getGPServicePresenter());
    return instance;
  }

  /**
   * A new DiscountCodePresenter plus the activity's UserHolder.
   */
  private ConfirmAppointmentActivity injectConfirmAppointmentActivity(
      ConfirmAppointmentActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ConfirmAppointmentActivity_MembersInjector.injectPresenter(
        instance, getDiscountCodePresenter());
    ConfirmAppointmentActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private DiscountCodePresenter injectDiscountCodePresenter(DiscountCodePresenter instance) {
    DiscountCodePresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Two presenters, DiscountCode and CallFeedback, both built fresh over the same endpoint and
   * holder.
   */
  private CallSummaryActivity injectCallSummaryActivity(CallSummaryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    CallSummaryActivity_MembersInjector.injectPresenter(instance, getDiscountCodePresenter());
    CallSummaryActivity_MembersInjector.injectCallFeedbackPresenter(
        instance, getCallFeedbackPresenter());
    return instance;
  }

  /**
   * A fragment with two presenters and no UserHolder field of its own. The AddressManagerPresenter
   * can be the first thing that creates the postcode chain.
   */
  private DeliveryPrivateMedicationFragment injectDeliveryPrivateMedicationFragment(
      DeliveryPrivateMedicationFragment instance) {
    DeliveryPrivateMedicationFragment_MembersInjector.injectAddressPresenter(
        instance, getAddressManagerPresenter());
    DeliveryPrivateMedicationFragment_MembersInjector.injectPharmacyPresenter(
        instance, getPreferredPharmacyPresenter());
    return instance;
  }

  /**
   * Gets an InboxPresenter and an IncomingCallPresenter; the second one also brings both endpoints
   * and the shared event bus.
   */
  private ChatActivity injectChatActivity(ChatActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ChatActivity_MembersInjector.injectMUserHolder(instance, provideTokenHolderProvider.get());
    ChatActivity_MembersInjector.injectPresenter(instance, getInboxPresenter());
    ChatActivity_MembersInjector.injectChatPresenter(instance, getIncomingCallPresenter());
    return instance;
  }

  /**
   * No presenter; only the UserHolder in two fields.
   */
  private BookSessionReasonActivity injectBookSessionReasonActivity(
      BookSessionReasonActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    BookSessionReasonActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder, own holder, then a new MyDetailPresenter.
   */
  private MyDetailActivity injectMyDetailActivity(MyDetailActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    MyDetailActivity_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    MyDetailActivity_MembersInjector.injectPresenter(instance, getMyDetailPresenter());
    return instance;
  }

  private MyDetailPresenter injectMyDetailPresenter(MyDetailPresenter instance) {
    MyDetailPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * The presenter goes into the field its injector calls FeedbackPresenter.
   */
  private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    FeedbackActivity_MembersInjector.injectFeedbackPresenter(instance, getFeedbackPresenter());
    return instance;
  }

  private FeedbackPresenter injectFeedbackPresenter(FeedbackPresenter instance) {
    FeedbackPresenter_MembersInjector.injectUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * A new OutcomeQuestionPresenter, separate from the submit screen's.
   */
  private OutcomeQuestionsDateActivity injectOutcomeQuestionsDateActivity(
      OutcomeQuestionsDateActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    OutcomeQuestionsDateActivity_MembersInjector.injectPresenter(
        instance, getOutcomeQuestionPresenter());
    return instance;
  }

  private OutcomeQuestionPresenter injectOutcomeQuestionPresenter(
      OutcomeQuestionPresenter instance) {
    OutcomeQuestionPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Same presenter type as the date screen, with its own instance.
   */
  private OutcomeQuestionsSubmitActivity injectOutcomeQuestionsSubmitActivity(
      OutcomeQuestionsSubmitActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    OutcomeQuestionsSubmitActivity_MembersInjector.injectPresenter(
        instance, getOutcomeQuestionPresenter());
    return instance;
  }

  /**
   * Nothing beyond the base UserHolder is injected here.
   */
  private OutcomeQuestionnaireActivity injectOutcomeQuestionnaireActivity(
      OutcomeQuestionnaireActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Nothing beyond the base UserHolder is injected here.
   */
  private MyChildActivity injectMyChildActivity(MyChildActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * A new MembershipPresenter plus the activity's own holder.
   */
  private AddMemberCodeActivity injectAddMemberCodeActivity(AddMemberCodeActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    AddMemberCodeActivity_MembersInjector.injectPresenter(instance, getMembershipPresenter());
    AddMemberCodeActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private MembershipPresenter injectMembershipPresenter(MembershipPresenter instance) {
    MembershipPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * A fragment. The holder goes into the field its injector spells Userholder, and a new
   * AvailableSlotsPresenter is set after it.
   */
  private AvailabilityFragment injectAvailabilityFragment(AvailabilityFragment instance) {
    AvailabilityFragment_MembersInjector.injectUserholder(
        instance, provideTokenHolderProvider.get());
    AvailabilityFragment_MembersInjector.injectPresenter(
        instance, getAvailableSlotsPresenter());
    return instance;
  }

  private AvailableSlotsPresenter injectAvailableSlotsPresenter(
      AvailableSlotsPresenter instance) {
    AvailableSlotsPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder, a new SearchTherapistPresenter, then the activity's own holder.
   */
  private SearchTherapistActivity injectSearchTherapistActivity(
      SearchTherapistActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SearchTherapistActivity_MembersInjector.injectPresenter(
        instance, getSearchTherapistPresenter());
    SearchTherapistActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  private SearchTherapistPresenter injectSearchTherapistPresenter(
      SearchTherapistPresenter instance) {
    SearchTherapistPresenter_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Shares the AvailableSlotsPresenter type with AvailabilityFragment but holds a separate
   * instance.
   */
  private BookSessionActivity injectBookSessionActivity(BookSessionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    BookSessionActivity_MembersInjector.injectPresenter(instance, getAvailableSlotsPresenter());
    BookSessionActivity_MembersInjector.injectUserholder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Base holder plus a new MembershipPresenter.
   */
  private MembershipActivity injectMembershipActivity(MembershipActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    MembershipActivity_MembersInjector.injectPresenter(instance, getMembershipPresenter());
    return instance;
  }

  /**
   * Two presenters, SelectCard and Membership, plus the activity's own holder.
   */
  private SelectCardPaymentActivity injectSelectCardPaymentActivity(
      SelectCardPaymentActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    SelectCardPaymentActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    SelectCardPaymentActivity_MembersInjector.injectPresenter(instance, getSelectCardPresenter());
    SelectCardPaymentActivity_MembersInjector.injectMembershipPresenter(
        instance, getMembershipPresenter());
    return instance;
  }

  /**
   * The DiscountCodePresenter goes into the presenter field and a SelectCardPresenter into the
   * book presenter field; both are new instances.
   */
  private ConfirmBookingSessionActivity injectConfirmBookingSessionActivity(
      ConfirmBookingSessionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ConfirmBookingSessionActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    ConfirmBookingSessionActivity_MembersInjector.injectPresenter(
        instance, getDiscountCodePresenter());
    ConfirmBookingSessionActivity_MembersInjector.injectBookPresenter(
        instance, getSelectCardPresenter());
    return instance;
  }

  /**
   * Reuses PhotoIdPresenter with an instance of its own.
   */
  private ReviewIdentityActivity injectReviewIdentityActivity(
      ReviewIdentityActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    ReviewIdentityActivity_MembersInjector.injectMPresenter(instance, getPhotoIdPresenter());
    return instance;
  }

  /**
   * A fragment with a single SelectCardPresenter and no UserHolder field.
   */
  private PaymentPrivateMedicationFragment injectPaymentPrivateMedicationFragment(
      PaymentPrivateMedicationFragment instance) {
    PaymentPrivateMedicationFragment_MembersInjector.injectPresenter(
        instance, getSelectCardPresenter());
    return instance;
  }

  /**
   * No presenter; only the UserHolder in two fields.
   */
  private DisclaimerActivity injectDisclaimerActivity(DisclaimerActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, provideTokenHolderProvider.get());
    DisclaimerActivity_MembersInjector.injectUserHolder(
        instance, provideTokenHolderProvider.get());
    return instance;
  }

  /**
   * Collects optional module instances. Each setter overwrites any earlier value, so calling the
   * same setter twice keeps the last module passed.
   */
  public static final class Builder {
    private RetrofitModule retrofitModule;

    private UserHolderModule userHolderModule;

    private DownloadProgressEventModule downloadProgressEventModule;

    private FirebaseRemoteConfigModule firebaseRemoteConfigModule;

    /**
     * Private, so a Builder is obtained only through DaggerNetworkComponent.builder().
     */
    private Builder() {}

    /**
     * Throws NullPointerException for a null argument instead of storing it, so null never reaches
     * build. To get the default module, leave the setter uncalled.
     */
    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }

    /**
     * Same null check as retrofitModule. The module given here decides which UserHolder the whole
     * component shares.
     */
    public Builder userHolderModule(UserHolderModule userHolderModule) {
      this.userHolderModule = Preconditions.checkNotNull(userHolderModule);
      return this;
    }

    /**
     * Same null check. The module given here supplies the component's single event bus.
     */
    public Builder downloadProgressEventModule(
        DownloadProgressEventModule downloadProgressEventModule) {
      this.downloadProgressEventModule =
          Preconditions.checkNotNull(downloadProgressEventModule);
      return this;
    }

    /**
     * Same null check. The module given here supplies the remote config that SplashActivity
     * receives.
     */
    public Builder firebaseRemoteConfigModule(
        FirebaseRemoteConfigModule firebaseRemoteConfigModule) {
      this.firebaseRemoteConfigModule =
          Preconditions.checkNotNull(firebaseRemoteConfigModule);
      return this;
    }

    /**
     * Fills in a new default for each module that is still null, then passes all four to a new
     * component. Calling build twice on one Builder reuses the same module objects, now stored in
     * the fields, but returns two components with separately cached instances.
     */
    public NetworkComponent build() {
      if (retrofitModule == null) {
        this.retrofitModule = new RetrofitModule();
      }
      if (userHolderModule == null) {
        this.userHolderModule = new UserHolderModule();
      }
      if (downloadProgressEventModule == null) {
        this.downloadProgressEventModule = new DownloadProgressEventModule();
      }
      if (firebaseRemoteConfigModule == null) {
        this.firebaseRemoteConfigModule = new FirebaseRemoteConfigModule();
      }
      return new DaggerNetworkComponent(
          retrofitModule,
          userHolderModule,
          downloadProgressEventModule,
          firebaseRemoteConfigModule);
    }
  }
}
