/*
 * Keeps the signed-in user's token, profile fields, counters and a few one-time flags in the given
 * SharedPreferences, each property delegated to a pref* helper built over that same instance. Most
 * properties have private setters, so outside code changes them only through the save and clear
 * methods, which write groups of fields in one call; clearUserData reuses saveUser and then resets
 * counters and flags. Appointment and surgery objects are kept as Gson JSON strings and parsed
 * anew on every read. The function forms at the end give callers getX() calls under renamed JVM
 * names.
 */
package com.dalredex.patient.commons.PreferenceHolders

import android.content.SharedPreferences
import com.dalredex.patient.commons.extensions.prefBoolean
import com.dalredex.patient.commons.extensions.prefFloat
import com.dalredex.patient.commons.extensions.prefInt
import com.dalredex.patient.commons.extensions.prefString
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.google.gson.Gson

class UserHolder(preferences: SharedPreferences) {

    /**
     * This holds the login token.
     */

    var token: String? by prefString(preferences)
        private set
    /**
     * Its setter is public, and no method here writes or resets it, so clearUserData leaves the
     * stored value as it was.
     */
    var clinicalToken: String? by prefString(preferences)
    var status: String? by prefString(preferences)
    var userid by prefInt(preferences)
        private set
    var userCorporate by prefInt(preferences)
        private set
    var useremail: String? by prefString(preferences)
        private set
    var isHealthRecordExist: Boolean by prefBoolean(preferences)
    /**
     * Unlike the other Boolean fields, this one passes its default of false explicitly to the
     * delegate.
     */
    var isADDAllowd: Boolean by prefBoolean(preferences, false)
    var userFirstName: String? by prefString(preferences)
        private set
    var userLastName: String? by prefString(preferences)
        private set
    var userPhone: String? by prefString(preferences)
        private set
    var userPhoneVerified: Boolean by prefBoolean(preferences)
        private set
    var userEmailVerified: Boolean by prefBoolean(preferences)
        private set
    var userDocExist: Boolean by prefBoolean(preferences)
        private set
    /**
     * clearUserData sets both of these flags back to true.
     */
    var isShowToastOneTimePattern: Boolean by prefBoolean(preferences)
    var isShowToastOneTimeHome: Boolean by prefBoolean(preferences)

    /**
     * This holds whether the user's password is due to expire.
     */

    var passwordExpiryDue: Boolean by prefBoolean(preferences)
        private set

    /**
     * clearUserData resets this to 0, while chatCount below is not touched by any method here.
     */
    var notiCount: Int by prefInt(preferences)

    var daysLeftForCurrentPassword: String? by prefString(preferences)
        private set

    var userGender: String? by prefString(preferences)
        private set
    var userDob: String? by prefString(preferences)
        private set
    var userAge: String? by prefString(preferences)
        private set

    /**
     * This holds the profile image url of user.
     */
    var userProfilePic: String? by prefString(preferences)
        private set

    fun saveUser(newToken: String?, id: Int, email: String, firstName: String,
                 lastName: String, phone: String, isPhoneVerified: Boolean,
                 gender: String?, image: String, dob: String?, age: String?, daysLeftForCurrentPassword: String?,
                 passwordExpiryDue: Boolean, isHealthRecordExist: Boolean = true, userCorporate: Int) {
        token = newToken
        userid = id
        useremail = email
        this.isHealthRecordExist = isHealthRecordExist
        userFirstName = firstName
        userLastName = lastName
        userPhone = phone
        userPhoneVerified = isPhoneVerified
        userGender = gender
        userDob = dob
        userAge = age
        userProfilePic = image
        this.passwordExpiryDue = passwordExpiryDue
        this.daysLeftForCurrentPassword = daysLeftForCurrentPassword
        this.userCorporate = userCorporate
    }

    /**
     * Despite its name, this method stores every value it is given rather than blanking them. It
     * also re-arms the two toast flags and resets questionUniqueId, notiCount, status and
     * userSurgery. clinicalToken, chatCount, oneSignalPlayerId, bookAppointmentTempData,
     * userEmailVerified, userDocExist and shippingCharge are left unchanged.
     */
    fun clearUserData(newToken: String?, id: Int, email: String, firstName: String,
                      lastName: String, phone: String, isPhoneVerified: Boolean,
                      gender: String?, image: String, dob: String?, age: String?,
                      passwordExpiryDue: Boolean, daysLeftForCurrentPassword: String) {
        isShowToastOneTimePattern = true
        isShowToastOneTimeHome = true
        // The arguments are positional, so daysLeftForCurrentPassword must come before
        // passwordExpiryDue to match saveUser's order. isHealthRecordExist is left out, so it is
        // saved as true, and userCorporate is forced to 0.
        saveUser(
            newToken,
            id,
            email,
            firstName,
            lastName,
            phone,
            isPhoneVerified,
            gender,
            image,
            dob,
            age,
            daysLeftForCurrentPassword,
            passwordExpiryDue,
            userCorporate = 0
        )
        // These writes run after saveUser, so they reset fields that saveUser does not write.
        questionUniqueId = ""
        notiCount = 0
        status = ""
        userSurgery = ""
    }

    /*
     * Set true/false if user associated Docs exist or not
     * Default value will be false
     * */
    fun setDocExist(docExist:Boolean){
        userDocExist = docExist
    }

    /*
    * This variable holds the unique id of the current user's question
    * */
    var questionUniqueId:String? by prefString(preferences)
        private set

    /*
     * This variable holds OneSignal PlayerID for current device subscribed with OneSignal API
     * */
    var oneSignalPlayerId:String? by prefString(preferences)
        private set

    var bookAppointmentTempData:String? by prefString(preferences)
        private set
    var userSurgery:String? by prefString(preferences)
        private set
    fun saveOneSignalPlayerId(playerId: String?){
        oneSignalPlayerId = playerId
    }

    /**
     * Because shippingCharge defaults to 0F, a caller that omits it overwrites any stored charge
     * with 0. Likewise, omitting isHealthRecordExist stores true.
     */
    fun saveUserProfileDetails(firstName: String?, lastName: String?, profilePic: String?,
                               gender: String?, dateOfBirth: String?,
                               age: String?, verifyDocsExist: Boolean, isHealthRecordExist:Boolean=true, shippingCharge: Float = 0F,
                                emailVerified:Boolean, phoneVerified:Boolean) {
        userFirstName = firstName
        userLastName = lastName
        userProfilePic = profilePic
        userGender = gender
        userDob = dateOfBirth
        userAge = age
        this.isHealthRecordExist = isHealthRecordExist
        this.shippingCharge = shippingCharge

        setDocExist(verifyDocsExist)

        userEmailVerified = emailVerified
        userPhoneVerified = phoneVerified

    }




    /**
     * This overload leaves the stored birth date and phone unchanged, while the one below leaves
     * the first name, last name and age unchanged.
     */
    fun saveUserProfile(email: String, firstName: String, lastName: String, gender: String?,
                        age: String?) {
        useremail = email
        userFirstName = firstName
        userLastName = lastName
        userGender = gender
        userAge = age
    }

    fun saveUserProfile(email: String, gender: String?, dateOfBirth: String?, phone: String) {
        useremail = email
        userGender = gender
        userDob =dateOfBirth
        userPhone = phone
    }

    fun saveUserProfilePicture(image: String) {
        userProfilePic = image
    }

    /*
    * This holds the Shipping Charges
    * */
    var shippingCharge:Float by prefFloat(preferences)
        private set

    /*
    * Save BookAppointment class object while booking appointment
    * */
    fun saveBookAppointmentData(appointment: BookAppointment?) {
        appointment?.let {
            val json = Gson().toJson(it)
            bookAppointmentTempData = json
        }
    }

    /*
    * Retrieve BookAppointment class object while booking appointment
    * */
    fun getBookAppointmentData(): BookAppointment {
        return Gson().fromJson(bookAppointmentTempData, BookAppointment::class.java)
    }

    // Most callers read the booking as a property; its JVM getter is renamed so it does not
    // clash with getBookAppointmentData().
    val bookAppointmentData: BookAppointment
        @JvmName("bookAppointmentData") get() = getBookAppointmentData()

    var chatCount: Int by prefInt(preferences)



    /**
     * A null surgery is stored as "", which userSurgeryData reads back as an empty UserSurgery().
     */
    fun saveUserSurgeryData(userSurgery: UserSurgery?) {
        if (userSurgery !=null) {
            val json = Gson().toJson(userSurgery)
            this.userSurgery = json
        }else{
            this.userSurgery = ""
        }
    }


    val userSurgeryData: UserSurgery get() {
        // Three values count as "no surgery": null, "", and the literal text "null". Gson parses
        // "null" to no object at all. For example, the stored value "" returns UserSurgery()
        // without calling Gson.
        return if (userSurgery=="" || userSurgery=="null" || userSurgery==null)
            UserSurgery()
        else
            Gson().fromJson(userSurgery, UserSurgery::class.java)
    }

    // Function forms of the properties above, as several screens call them (userHolder.getToken()).
    @JvmName("getStatusValue") fun getStatus(): String? = status
    @JvmName("getTokenValue") fun getToken(): String? = token
    @JvmName("getUserDobValue") fun getUserDob(): String? = userDob
    @JvmName("getUserEmailVerifiedValue") fun getUserEmailVerified(): Boolean = userEmailVerified
    @JvmName("getUserFirstNameValue") fun getUserFirstName(): String? = userFirstName
    @JvmName("getUserGenderValue") fun getUserGender(): String? = userGender
    @JvmName("getUserLastNameValue") fun getUserLastName(): String? = userLastName
    @JvmName("getUserPhoneValue") fun getUserPhone(): String? = userPhone
    @JvmName("getUserPhoneVerifiedValue") fun getUserPhoneVerified(): Boolean = userPhoneVerified
    @JvmName("getUserProfilePicValue") fun getUserProfilePic(): String? = userProfilePic
    @JvmName("getUseremailValue") fun getUseremail(): String? = useremail
    /**
     * Returns the same value as the userid property, which is stored with prefInt like
     * userCorporate.
     */
    @JvmName("getUseridValue") fun getUserid(): Int = userid
}
