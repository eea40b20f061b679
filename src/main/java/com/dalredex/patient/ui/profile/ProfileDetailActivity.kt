/*
 * Shows and edits the user's profile: personal details, avatar, address with postcode lookup,
 * height, weight and BMI, lifestyle drop-downs, ID-proof documents, GP surgery and preferred
 * pharmacy. On create the activity injects its dependencies, hands itself to
 * ProfileDetailPresenter and asks it for the profile, and the presenter answers through the View
 * methods such as populateUserProfile. Height and weight spinner choices arrive through the
 * OnItemChanged callbacks, which update shared label fields and recompute centimetres, kilograms
 * and BMI. Picked and cropped images come back through onActivityResult, where isForIdProof sends
 * each one to either the avatar upload or the ID-proof list. Save gathers every field and the unit
 * state into presenter.updateUserProfile.
 */
package com.dalredex.patient.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.calculateBmi
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setSnackBarSucess
import com.dalredex.patient.commons.extensions.convertDOB
import com.dalredex.patient.commons.extensions.convertDOBFromAPI
import com.dalredex.patient.commons.extensions.convertDOBtoDate
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.bitmapFromUri
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity
import com.dalredex.patient.ui.addressmanager.SelectAddressAdapter
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.signup.PhotoIdProofAdapter
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity
import com.dalredex.patient.ui.profile.model.DocumentResponse
import com.dalredex.patient.ui.profile.model.UserProfile
import com.dalredex.patient.ui.questionnaire.model.ContentHeightWeight
import com.dalredex.patient.ui.records.RecordsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_profile_detail.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLConnection
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * Serves as the presenter's View, takes height and weight spinner changes through the
 * HeightWeightHelper.OnItemChanged methods, and takes the chosen lookup address through
 * saveAddress from SelectAddressAdapter.SelectedAddressInterface.
 */
class ProfileDetailActivity : BaseActivity(), ProfileDetailPresenter.View,
    HeightWeightHelper.OnItemChanged, SelectAddressAdapter.SelectedAddressInterface {

    /**
     * Presenter failures are shown as snackbars on the root layout rlUserProfile rather than as
     * dialogs.
     */
    override fun internetNotAvailable() {
        rlUserProfile.setSnackBar(string_(R.string.error_network))
    }

    /**
     * progress is nullable here; when it is null the call does nothing.
     */
    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Cleanup is left to presenter.safeDispose; the postcode watcher subscription is held in
     * presenter.disposables, not in this class.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    @Inject
    lateinit var userHolder: UserHolder

    @Inject
    lateinit var presenter: ProfileDetailPresenter

    /**
     * Avatar file most recently picked or cropped; while it exists on disk, loadImage uploads and
     * shows it instead of the stored profile picture.
     */
    private var pickedFile: File? = null
    /**
     * URI of the avatar image being handled; PhotosAsyncTask reads it and then replaces it with a
     * file URI to its cache copy.
     */
    private var imageUri: Uri? = null
    /**
     * Radio button last confirmed in the gender dialog, used to pre-check the group when the
     * dialog opens again.
     */
    private var selectedGender: RadioButton? = null
    /**
     * Built in initDropDownsValues; populateUserProfile looks the saved text up in these to pick
     * spinner positions, and skips any that are still null.
     */
    private var smokeAdapter: ArrayAdapter<String>? = null
    private var alcoholAdapter: ArrayAdapter<String>? = null
    private var bpAdapter: ArrayAdapter<String>? = null

    private var mHeightWeightHelper: HeightWeightHelper? = null

    /**
     * Height and weight from the loaded profile; null until populateUserProfile assigns them.
     */
    private var contentHeight: ContentHeightWeight? = null
    private var contentWeight: ContentHeightWeight? = null
    /**
     * Filled from phone_detail only when the profile has a non-empty number; otherwise both stay
     * empty.
     */
    var countrycode = ""
    var phone = ""
    private var imagePickerHelper: ImagePickerHelper? = null
    /**
     * Built anew for each postcode lookup result; saveAddress dismisses it, so saveAddress must
     * only run after setIdealPostCodeResponse has created one, or the lateinit access throws.
     */
    private lateinit var mBottomSheetDialog: BottomSheetDialog

    //For ID proof handling
    private var pickedIDProofFile: File? = null
    /**
     * Set from a pick result and cleared by addFileIntoIdProofList once the file is added to the
     * list.
     */
    private var pickedIDProofImageUri: Uri? = null
    /**
     * Created in initIdProofView during onCreate; populateIdProof and the delete callbacks depend
     * on that having run.
     */
    private lateinit var mIdProofAdapter: PhotoIdProofAdapter
    /**
     * Set true before the ID-proof picker opens and false before the avatar picker opens;
     * onActivityResult reads it to decide where an image result goes.
     */
    private var isForIdProof = false
    private var mAnalytics: Analytics? = null
    /**
     * When true, back and home start RecordsActivity in a fresh task instead of just finishing.
     */
    private var isBackToMyRecords = false

    override fun getLayoutResId() = R.layout.activity_profile_detail

    override fun getContext(): Context = this

    /**
     * Only logs connectivity; requests that fail offline are reported through
     * internetNotAvailable.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    /**
     * Injection comes first because userHolder and presenter are lateinit, and the presenter gets
     * its view before getUserProfile so it can call back. loadImage runs before anything is
     * picked, so it shows the stored profile picture.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        presenter.initValues()
        tvTitle.isGone = true
        mAnalytics = Analytics(this)
        imagePickerHelper = ImagePickerHelper(this)
        // The single-argument newIntent leaves this extra out, which reads as false.
        isBackToMyRecords = intent.getBooleanExtra(KEY_IS_BACK_TO_MY_RECORD, false)

        loadImage()

        presenter.getUserProfile()

        setupSpinnerView()
        statusBarColor(Color.WHITE)
        handleViewClicks()
        initIdProofView()
        initDropDownsValues()
        handleTextChangeListener()
    }

    /**
     * The toolbar home button follows the same rule as onBackPressed; any other item goes to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item != null && item.itemId == android.R.id.home) {
            if (isBackToMyRecords)
                intentToMyRecords()
            else
                finish()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (isBackToMyRecords)
            intentToMyRecords()
        else
            finish()
    }

    /**
     * CLEAR_TASK together with NEW_TASK clears the current task before RecordsActivity starts,
     * which removes this screen as well, so finish is not called.
     */
    private fun intentToMyRecords() {
        val intent = RecordsActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Looks up addresses as the postcode is typed. RxTextView.textChanges also emits the current
     * text on subscribe; every emission is debounced by 500 ms, and on the main thread an empty
     * field clears city and address lines. Only non-empty text reaches the map step, which skips
     * the lookup when postCodestr equals the current text and otherwise asks
     * presenter.getAddressFromPostCode.
     */
    private fun handleTextChangeListener() {
        val disposableTextWatcher = RxTextView.textChanges(etEditPostcode)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach { if (etEditPostcode.text.toString().isEmpty()) clearData() }
            .observeOn(Schedulers.computation())
            .filter { it.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
            // postCodestr marks a postcode already filled in by saveAddress or
            // populateUserProfile, so setting that text does not trigger a lookup of the same
            // postcode.
            if (postCodestr != null && postCodestr == etEditPostcode.text.toString())
                return@map

            if (!etEditPostcode.text.toString().isBlank()) {
                // Cleared before the request, so a later edit back to this same text counts as new
                // and is looked up again.
                postCodestr = null
                presenter.getAddressFromPostCode(etEditPostcode.text.toString())
            }
        }.subscribe()

        // The subscription's lifetime is handed to the presenter's disposables.
        presenter.disposables?.add(disposableTextWatcher)
    }

    /**
     * null means no postcode is marked; clearData sets it to an empty string, which never matches
     * because empty text is filtered out before the comparison.
     */
    private var postCodestr: String? = null
    /**
     * Called when the postcode field is emptied and when the presenter reports empty data; also
     * resets the postcode mark.
     */
    private fun clearData() {
        etCity.setText("")
        postCodestr = ""
        etLine1.setText("")
        etLine2.setText("")
    }

    /**
     * Age sent on save; it starts from the profile's age and is replaced by presenter.getAge
     * whenever a new date of birth is picked.
     */
    private var selectedAge: String? = null

    /**
     * A null list shows nothing. Otherwise a bottom sheet lists the addresses; this activity
     * implements SelectedAddressInterface, whose saveAddress dismisses the sheet and fills the
     * address fields.
     */
    override fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?) {
        if (addressList != null) {
            val mContext = this
            // A fresh dialog replaces the field each time, so saveAddress always dismisses the
            // most recent sheet.
            mBottomSheetDialog = BottomSheetDialog(mContext)
            val view = layoutInflater.inflate(R.layout.dialog_select_address, null)
            mBottomSheetDialog.setContentView(view)

            val rvAddress = view.findViewById<RecyclerView>(R.id.rvAddress)
            val addressAdapter = SelectAddressAdapter(mContext, addressList)
            rvAddress?.layoutManager = LinearLayoutManager(mContext)
            rvAddress?.adapter = addressAdapter

            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
            btnCancel?.setOnClickListener {
                mBottomSheetDialog.dismiss()
            }

            mBottomSheetDialog.show()
        }
    }

    override fun setDOBError(isError: Boolean) {
        etProfileDOB.background =
            ContextCompat.getDrawable(
                this,
                R.drawable.edittext_background
            )
    }

    override fun setFirstNameError(isError: Boolean) {}

    override fun setLastNameError(isError: Boolean) {}

    /**
     * Shows the message and empties the address fields, which also sets postCodestr to an empty
     * string.
     */
    override fun showEmptyDataView(isError: Boolean, message: String) {
        rlUserProfile.setSnackBar(message)
        clearData()
    }

    /**
     * Each list's first entry is the hint that getAdapter disables; the adapters are kept so
     * populateUserProfile can select saved values by their text.
     */
    private fun initDropDownsValues() {
        val smokeList = resources.getStringArray(R.array.smoke_value_list).toCollection(ArrayList())
        smokeAdapter = getAdapter(this, smokeList)
        spinnerDataPopulate(spDoYouSmoke, smokeAdapter!!)

        val alcoholList =
            resources.getStringArray(R.array.drink_value_list).toCollection(ArrayList())
        alcoholAdapter = getAdapter(this, alcoholList)
        spinnerDataPopulate(spDoYouDrink, alcoholAdapter!!)

        val bloodPressureList =
            resources.getStringArray(R.array.blood_pressure_list).toCollection(ArrayList())
        bpAdapter = getAdapter(this, bloodPressureList)
        spinnerDataPopulate(spBloodPressure, bpAdapter!!)
    }

    /**
     * Current pharmacy, sent as JSON to the pharmacy search screen; bindPharmacyData replaces it
     * each time, also with null.
     */
    private var mUserPharmacy: PreferredPharmacyModel? = null
    /**
     * -1 means no GP surgery; this value goes to updateUserProfile as it stands.
     */
    private var mSurgeryId: Int = -1

    /**
     * A null surgery shows the error text and resets mSurgeryId to -1; otherwise name and address
     * are shown and the surgery id is kept for saving.
     */
    private fun bindGPServiceData(updatedUserSurgery: UserSurgery?) {
        if (updatedUserSurgery == null) {
            tvNhsGpAddressError.visible()
            tvNhsGpName.gone()
            tvNhsGpAddress.gone()
            mSurgeryId = -1
        } else {
            tvNhsGpAddressError.gone()
            tvNhsGpName.visible()
            tvNhsGpAddress.visible()

            // The address joins address, city and county and then strips null parts: "1 High St,
            // null, Kent" loses "null, " and becomes "1 High St, Kent", while a null county at the
            // end loses ", null".
            tvNhsGpName.text = updatedUserSurgery.practiceName
            "${updatedUserSurgery.address}, ${updatedUserSurgery.city}, ${updatedUserSurgery.county}".replace(
                "null, ",
                ""
            ).replace(", null", "").replace("null", "")
                .also { tvNhsGpAddress.setText(it) }

            mSurgeryId = updatedUserSurgery.surgeryId
        }
    }

    /**
     * Stores the pharmacy for the edit screen and shows either the error text or its name and a
     * cleaned address.
     */
    private fun bindPharmacyData(pharmacy: PreferredPharmacyModel?) {
        mUserPharmacy = pharmacy
        if (pharmacy == null) {
            tvPharmacyAddressError.visible()
            tvPharmacyName.gone()
            tvPharmacyAddress.gone()
        } else {
            tvPharmacyAddressError.gone()
            tvPharmacyName.visible()
            tvPharmacyAddress.visible()

            // The address drops every "null" and then every " ,": line1 "A", line2 and line3 null,
            // town "T" and pinCode "P" give "A, , , T, P" and then "A, T, P".
            tvPharmacyName.text = pharmacy.name
            ("${pharmacy.line1}, ${pharmacy.line2}, ${pharmacy.line3}, ${pharmacy.town}, ${pharmacy.pinCode}".replace(
                "null",
                ""
            ).replace(" ,", "")).let {
                // A null line1 leaves a leading ", " that is removed here; with every part null
                // the text shrinks to ", " and then to empty, so "-" is shown.
                if (it.indexOf(", ") == 0) {
                    it.replaceFirst(", ", "")
                } else it
            }.also { formatedAddress ->
                tvPharmacyAddress.text = formatedAddress.takeIf { it.isNotBlank() } ?: "-"
            }
        }
    }

    /**
     * Backing list of the ID-proof adapter; when items are clickable its last entry is the empty
     * IdProofFileModel(null, false, null), and new files are inserted just before it.
     */
    private var idProofDataList = ArrayList<IdProofFileModel>()

    /**
     * Starts with only the empty entry and a horizontal list; populateIdProof later rebuilds the
     * list from the server documents.
     */
    private fun initIdProofView() {
        val model = IdProofFileModel(null, false, null)
        idProofDataList.add(model)
        mIdProofAdapter = PhotoIdProofAdapter(idProofDataList, object :
            PhotoIdProofAdapter.IdProofItemListener {
            // An existFileId of -1 marks a file not stored on the server, which is removed
            // locally; any other id goes to presenter.deleteIdProofDocument along with its
            // position.
            override fun onDeleteOfFile(adapterPosition: Int, existFileId: Int) {
                if (existFileId == -1) {
                    successDeleteDocument(adapterPosition)
                } else {
                    presenter.deleteIdProofDocument(existFileId, adapterPosition)
                }
            }

            // Marks the next image result as an ID proof before opening the camera-or-file choice.
            override fun onClickOfChooseFile() {
                isForIdProof = true
                imagePickerHelper?.selectOptionCameraOrOther()
            }
        }, true)
        rvChooseIdProof.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvChooseIdProof.adapter = mIdProofAdapter
    }

    /**
     * Analytics is created in onCreate; while mAnalytics is null the event is skipped.
     */
    override fun captureAnalyticsEventsForProfileUpdate() {
        mAnalytics?.captureEvent("profile_edited", Bundle().apply {
            putString("is_edited", "yes")
        })
    }

    override fun captureAnalyticsEventsForProfilePicture() {
        mAnalytics?.captureEvent("changed_profile_picture", Bundle().apply {
            putString("is_changed", "yes")
        })
    }

    /**
     * Removes by adapter position, so the position must still match idProofDataList; removeAt
     * throws for an index out of range.
     */
    override fun successDeleteDocument(position: Int) {
        idProofDataList.removeAt(position)
        mIdProofAdapter.updateList(idProofDataList)
    }

    /**
     * Unit state of the form: the type strings hold IMPERIAL or METRIC once set, and the final
     * values hold centimetres and kilograms used for BMI.
     */
    private var heightType = ""
    private var weightType = ""
    private var finalHeightCm = 0.0
    private var finalWeightKg = 0.0

    /**
     * Spinner labels as shown, such as "5 ft" and "10 in" or "1 m" and "75 cm"; the number is the
     * text before the first space. Each pair of fields holds either unit system, which is why the
     * callbacks below clear the other half.
     */
    private var heightFeetMeterValue: String? = ""
    private var heightInchCmValue: String? = ""
    private var weightStoneKg: String? = ""
    private var weightPound: String? = ""

    /**
     * A feet label clears heightInchCmValue when the height text has no "in", for example while it
     * still shows "175 cm", so feet are not combined with a centimetre label.
     */
    override fun onFeetImperialHeightChanged(value: String) {
        heightFeetMeterValue = value
        // Reset inches if other value is reset
        if (value.indexOf(" ft") != -1) {
            if (etProfileHeight.text.toString().indexOf("in") == -1) {
                heightInchCmValue = ""
            }
        }
        heightType = IMPERIAL
        updateHeight()
    }

    /**
     * Mirrors the feet case: an inch label clears the feet value when the height text has no "ft".
     */
    override fun onInchImperialHeightChanged(value: String) {
        heightInchCmValue = value
        // Reset feet if other value is reset
        if (value.indexOf(" in") != -1) {
            if (etProfileHeight.text.toString().indexOf("ft") == -1) {
                heightFeetMeterValue = ""
            }
        }
        heightType = IMPERIAL
        updateHeight()
    }

    /**
     * Any label containing " m" clears the centimetre value, so the new metre value starts alone.
     */
    override fun onMeterMetricHeightChanged(value: String) {
        heightFeetMeterValue = value
        // Reset cm if other value is reset
        if (value.indexOf(" m") != -1) {
            heightInchCmValue = ""
        }

        if (value == "2 m") {
            if (heightInchCmValue != null && heightInchCmValue!!.isNotEmpty()) {
                try {
                    // check if cm value is more than 50 for 2m then reset it
                    if (heightInchCmValue!!.substring(
                            0,
                            heightInchCmValue!!.indexOf("cm") - 1
                        ).toInt() > 50
                    )
                        heightInchCmValue = ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    heightInchCmValue = ""
                }
            }
        }
        heightType = METRIC
        updateHeight()
    }

    /**
     * The condition is true when heightFeetMeterValue holds a feet label or is null, so those are
     * cleared; a metre label such as "1 m" is kept and combined with this centimetre value.
     */
    override fun onCmMetricHeightChanged(value: String) {
        heightInchCmValue = value
        // Reset meter if other value is reset
        if (value.indexOf(" cm") != -1) {
            if (heightFeetMeterValue?.indexOf(" ft") != -1) {
                heightFeetMeterValue = ""
            }
        }
        heightType = METRIC
        updateHeight()
    }

    /**
     * A stone label clears weightPound when the weight text has no "lbs", for example while it
     * shows a kilogram value.
     */
    override fun onStoneImperialWeightChanged(value: String) {
        weightStoneKg = value
        if (value.indexOf(" st") != -1) {
            if (etProfileWeight.text.toString().indexOf("lbs") == -1) {
                weightPound = ""
            }
        }
        weightType = IMPERIAL
        updateWeight()
    }

    /**
     * weightStoneKg is cleared when it holds a kg label or is null; a stone label such as "11 st"
     * is kept and combined with the pounds.
     */
    override fun onPoundImperialWeightChanged(value: String) {
        if (weightStoneKg?.indexOf("kg") != -1) {
            weightStoneKg = ""
        }
        weightPound = value
        weightType = IMPERIAL
        updateWeight()
    }

    /**
     * Pounds are always cleared, so the weight text becomes the kg label followed by a trailing
     * space.
     */
    override fun onKgMetricWeightChanged(value: String) {
        weightStoneKg = value
        weightPound = ""
        weightType = METRIC
        updateWeight()
    }

    /**
     * Turns the two height labels into centimetres and refreshes BMI with the latest weight.
     * Metric: "1 m" and "75 cm" give 1 * 100 + 75 = 175 cm. Imperial: "5 ft" and "10 in" give (5 *
     * 12 + 10) * 2.54 = 177.8 cm. An empty part counts as 0.
     */
    private fun updateHeight() {
        if (heightType == METRIC) {
            val feet = if (heightFeetMeterValue != null && heightFeetMeterValue != "") heightFeetMeterValue!!.split(" ")[0].toInt() else 0
            val inch = if (heightInchCmValue != null && heightInchCmValue != "") heightInchCmValue!!.split(" ")[0].toInt() else 0
            etProfileHeight.setText("${((feet * 100) + inch)} cm")
            finalHeightCm = ((feet * 100) + inch).toDouble()
        } else {

            // With either imperial value null the text and finalHeightCm stay as they were, though
            // BMI is still recomputed.
            if (heightFeetMeterValue != null && heightInchCmValue != null) {
                etProfileHeight.setText("$heightFeetMeterValue $heightInchCmValue")
                val feet = heightFeetMeterValue!!.split(" ")[0]
                val inch = heightInchCmValue!!.split(" ")[0]
                var feetNew = feet
                if (feet == "") {
                    feetNew = "0"
                }
                var inchNew = inch
                if (inch == "") {
                    inchNew = "0"
                }
                finalHeightCm =
                    ((NumberFormat.getInstance().parse(feetNew).toDouble() * 12) + NumberFormat.getInstance()
                        .parse(inchNew).toDouble()) * 2.54
            }

        }
        etBmiValue.setText(calculateBmi(this, finalWeightKg, finalHeightCm))
    }

    /**
     * Turns the weight labels into kilograms and refreshes BMI. Imperial: "11 st" and "4 lbs" give
     * (11 * 14 + 4) * 0.45 = 71.1 kg. Metric: NumberFormat parses the leading number, so "70 kg"
     * gives 70.
     */
    private fun updateWeight() {
        if (weightStoneKg != null && weightPound != null) {
            etProfileWeight.setText("$weightStoneKg $weightPound")
        }
        if (weightType == METRIC) {
            // An empty kg value keeps the previous finalWeightKg.
            if (weightStoneKg != "") {
                finalWeightKg = NumberFormat.getInstance().parse(weightStoneKg).toDouble()
            }
        } else {
            if (weightStoneKg != null && weightPound != null) {
                val st = weightStoneKg!!.split(" ")[0]
                val lb = weightPound!!.split(" ")[0]

                var stNew = st
                if (st == "") {
                    stNew = "0"
                }

                var lbNew = lb
                if (lb == "") {
                    lbNew = "0"
                }
                finalWeightKg =
                    ((NumberFormat.getInstance().parse(stNew).toDouble() * 14) + NumberFormat.getInstance()
                        .parse(lbNew).toDouble()) * 0.45
            }

        }
        etBmiValue.setText(calculateBmi(this, finalWeightKg, finalHeightCm))
    }

    // setup spinner value of change in height and weight width respect to the type of unit
    private fun setupSpinnerView() {
        // Hands each spinner and the loaded values to HeightWeightHelper; this activity's
        // OnItemChanged methods above are where the selections are handled.
        mHeightWeightHelper = HeightWeightHelper(this, true)

        val ctx = this
        // save the changes of selected item of the height spinner
        mHeightWeightHelper?.setSpinnerForHeightInImperial(
            ctx, spSelectFeet, spSelectInch, contentHeight
        )
        mHeightWeightHelper?.setSpinnerForHeightInMetric(
            ctx, spSelectMeter, spSelectCm, contentHeight
        )

        // save the changes of selected item of the weight spinner
        mHeightWeightHelper?.setSpinnerForWeightInImperial(
            ctx,
            spSelectStone,
            spSelectPound, contentWeight
        )
        mHeightWeightHelper?.setSpinnerForWeightInMetric(ctx, spSelectKg, contentWeight)
    }


    // set the value to spinner height and weight
    private fun setValueOfSpinner(
        contentHeightWeight: ContentHeightWeight,
        contentWeightWeight: ContentHeightWeight
    ) {

        // Each spinner is positioned by looking the saved label up in its ArrayAdapter, so the
        // adapters must already be ArrayAdapter<String> or the cast throws; getPosition returns -1
        // for a label not in the list. A unit other than IMPERIAL or METRIC leaves the spinners
        // alone.
        if (contentHeightWeight.unit == IMPERIAL) {
            val spinnerWidthFeet = spSelectFeet.adapter as ArrayAdapter<String>
            val spinnerWidthInch = spSelectInch.adapter as ArrayAdapter<String>
            spSelectFeet.setSelection(spinnerWidthFeet.getPosition(contentHeightWeight.value1))
            spSelectInch.setSelection(spinnerWidthInch.getPosition(contentHeightWeight.value2))

        } else if (contentHeightWeight.unit == METRIC) {
            val spinnerWidthMeter = spSelectMeter.adapter as ArrayAdapter<String>
            val spinnerWidthCm = spSelectCm.adapter as ArrayAdapter<String>
            spSelectMeter.setSelection(spinnerWidthMeter.getPosition(contentHeightWeight.value1))
            // changeDataOfCmSpinner gets the metre label before the centimetre label is looked up
            // and selected.
            mHeightWeightHelper?.changeDataOfCmSpinner(
                this,
                spSelectCm,
                contentHeightWeight.value1!!
            )
            spSelectCm.setSelection(spinnerWidthCm.getPosition(contentHeightWeight.value2))

        }


        if (contentWeightWeight.unit == IMPERIAL) {
            val spinnerWidthStone = spSelectStone.adapter as ArrayAdapter<String>
            val spinnerWidthPound = spSelectPound.adapter as ArrayAdapter<String>
            spSelectStone.setSelection(spinnerWidthStone.getPosition(contentWeightWeight.value1))
            spSelectPound.setSelection(spinnerWidthPound.getPosition(contentWeightWeight.value2))
        } else if (contentWeightWeight.unit == METRIC) {
            val spinnerWidthKg = spSelectKg.adapter as ArrayAdapter<String>
            spSelectKg.setSelection(spinnerWidthKg.getPosition(contentWeightWeight.value1))
        }
    }

    /**
     * Only shows spHeightMetricBg; populateUserProfile calls it for both unit types.
     */
    private fun isImperialHeight() {
        spHeightMetricBg.visible()
    }

    /**
     * Only shows spWeightImpericalBg, whichever weight unit is loaded.
     */
    private fun isImperialWeight() {
        spWeightImpericalBg.visible()
    }


    override fun internalServer() {
        rlUserProfile.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun imageNotFound() {
        rlUserProfile.setSnackBar(string_(R.string.error_image_not_found))
    }


    /**
     * Fills the form from the server profile and the verification state. The label fields are set
     * from the profile before updateHeight and updateWeight recompute the final values, and the
     * server BMI is then written over their result.
     */
    override fun populateUserProfile(userProfile: UserProfile, verifiedUser: VerifiedUser) {

        // Applies the locks and text from userHolder first, so the name, email and gender fields
        // reflect the stored user.
        populateUserHolder()

        // convert date of birth from the API format
        if (userProfile.dateOfBirth != null) {
            etProfileDOB.setText(convertDOBFromAPI(userProfile.dateOfBirth!!))
        }
        selectedAge = userProfile.age

        // Country code and number are joined with nothing between them in the phone field.
        if ((userProfile.phone_detail != null) && (userProfile.phone_detail?.number!!.isNotEmpty())) {
            countrycode = userProfile.phone_detail!!.country_code!!
            phone = userProfile.phone_detail!!.number
            etProfilePhone.setFocusable(true)
            etProfilePhone.setText(userProfile.phone_detail!!.country_code.toString() + "" + userProfile.phone_detail!!.number.trim())
        }

        // Missing values become empty strings before they reach setValueOfSpinner.
        val ch = ContentHeightWeight(
            userProfile.heightCategory,
            userProfile.heightValue1 ?: "",
            userProfile.heightValue2 ?: ""
        )
        contentHeight = ch

        val cw = ContentHeightWeight(
            userProfile.weightCategory,
            userProfile.weightValue1 ?: "",
            userProfile.weightValue2 ?: ""
        )

        contentWeight = cw
        // Both were just assigned, so this check always passes at this point.
        if (contentHeight != null && contentWeight != null) {
            this.setValueOfSpinner(contentHeight!!, contentWeight!!)
        }

        // The loaded height and weight follow the category the profile holds. Height defaults to
        // metric and weight to imperial.
        heightType = if (userProfile.heightCategory == IMPERIAL) IMPERIAL else METRIC

        if (heightType == METRIC) {
            isImperialHeight()
        } else {
            isImperialHeight()
        }

        // In the metric branch these hold metres and centimetres: "1 m" and "75 cm" show as "175
        // cm".
        var enteredFeet = 0
        var enteredInch = 0

        // set height details in the edittext
        if (heightType == METRIC) {
            if (userProfile.heightValue1 != null && userProfile.heightValue1 != "") {
                enteredFeet = userProfile.heightValue1!!.split(" ")[0].toInt()
            }
            if (userProfile.heightValue2 != null && userProfile.heightValue2 != "") {
                enteredInch = userProfile.heightValue2!!.split(" ")[0].toInt()
            }

            etProfileHeight.setText("${((enteredFeet * 100) + enteredInch)} cm")

        } else {
            // The imperial height shows the two labels side by side, such as "5 ft 10 in".
            if (userProfile.heightValue1 != null && userProfile.heightValue2 != null) {
                etProfileHeight.setText("${userProfile.heightValue1} ${userProfile.heightValue2}")
            }
        }


        val address = userProfile.address
        if (address != null) {
            val primaryAddress = address.primaryAddress
            if (primaryAddress != null) {
                tvPrimaryAddressName.text = primaryAddress.name
                // The three lines drop "null" and stray separators: lineOne "A", lineTwo null,
                // lineThree "C", town "T", pincode "P" give "A\n, C\nT, P" and then "A\nC\nT, P".
                tvAddressValue.text = ("${primaryAddress.addressLineOne}" +
                        "\n${primaryAddress.addressLineTwo}, ${primaryAddress.addressLineThree}" +
                        "\n${primaryAddress.town}, ${primaryAddress.pincode}").replace("null", "")
                    .replace("\n, ", "\n")
                    .replace(", \n", "\n")
                    .replace("\n\n", "\n")
            }
        }

        val addressLine1 = userProfile.address?.primaryAddress?.addressLineOne
        // The text "null" is treated like a missing value in each address field.
        if (addressLine1 != null && addressLine1 != "null") {
            etLine1.setText(addressLine1.toString())
        }

        val addressLine2 = userProfile.address?.primaryAddress?.addressLineTwo
        if (addressLine2 != null && addressLine2 != "null") {
            etLine2.setText(addressLine2.toString())
        }

        val city = userProfile.address?.primaryAddress?.town
        if (city != null && city != "null") {
            etCity.setText(city.toString())
        }

        val postcode = userProfile.address?.primaryAddress?.pincode
        if (postcode != null && postcode != "null") {
            etEditPostcode.setText(postcode.toString())
        }

        // Set after the postcode text, but the watcher's 500 ms debounce means its emission for
        // this text finds the mark and skips the lookup.
        postCodestr = postcode.toString()

        // tvAddressValue is only filled when a primary address exists, so empty text means the
        // error message is shown instead.
        if (tvAddressValue.text.isEmpty()) { // empty data
            tvAddressError.visible()
            tvAddressValue.gone()
            tvPrimaryAddressName.gone()
        } else { // data
            tvAddressError.gone()
            tvAddressValue.visible()
            tvPrimaryAddressName.visible()
        }

        weightType = if (userProfile.weightCategory == METRIC) METRIC else IMPERIAL

        if (weightType == METRIC) {
            isImperialWeight()
            // set weight details in the edittext
            if (userProfile.weightValue1 != null) {
                etProfileWeight.setText(userProfile.weightValue1)
            }
        } else {
            isImperialWeight()
            if (userProfile.weightValue1 != null && userProfile.weightValue2 != null) {
                etProfileWeight.setText("${userProfile.weightValue1} ${userProfile.weightValue2}")
            }
        }

        // -------- Set the data for value
        if (userProfile.heightValue1 != null) {
            // The loaded height values are kept in either unit.
            heightFeetMeterValue = userProfile.heightValue1
        }
        if (userProfile.heightValue2 != null) {
            heightInchCmValue = userProfile.heightValue2
        }

        // Pounds are taken only for imperial weight; for metric, weightPound keeps its earlier
        // value.
        if (weightType == IMPERIAL) {
            if (userProfile.weightValue2 != null) {
                weightPound = userProfile.weightValue2!!
            }

        }

        if (userProfile.weightValue1 != null) {
            weightStoneKg = userProfile.weightValue1!!
        }
        // The final values are computed from the loaded profile, so an edit of either side
        // recomputes BMI with both. The server's BMI is shown until then.
        if (userProfile.heightCategory != null) updateHeight()
        if (userProfile.weightCategory != null) updateWeight()
        etBmiValue.setText(userProfile.bmi)

        // Each spinner is selected by its saved text; getPosition yields -1 when that text is not
        // in the list.
        if (userProfile.smoke != null && smokeAdapter != null) {
            spDoYouSmoke.setSelection(
                smokeAdapter!!.getPosition(
                    userProfile.smoke!!
                )
            )
        }
        if (userProfile.alcohol != null && alcoholAdapter != null) {
            spDoYouDrink.setSelection(
                alcoholAdapter!!.getPosition(
                    userProfile.alcohol!!
                )
            )
        }
        if (userProfile.bloodPressure != null && bpAdapter != null) {
            spBloodPressure.setSelection(bpAdapter!!.getPosition(userProfile.bloodPressure!!))
        }

        // idProofDocList must be non-null; the !! throws otherwise.
        val idProofList = userProfile.idProofDocList
        populateIdProof(idProofList!!, verifiedUser.status)

        bindGPServiceData(userProfile.gpService)

        bindPharmacyData(userProfile.pharmacy)
    }

    /**
     * Rebuilds the ID-proof list from server documents according to the verification status.
     */
    private fun populateIdProof(idProofList: ArrayList<DocumentResponse>, status: String?) {
        if (status == "active") {
            // An active user with no documents keeps the current list as it is; either way items
            // stop being clickable.
            if (idProofList.size > 0) {
                idProofDataList = presenter.convertIntoIdProofModel(idProofList)
                mIdProofAdapter.updateList(idProofDataList)
            }
            mIdProofAdapter.isItemClickable = false
        } else {
            // Any other status gets the documents plus a trailing empty entry, and items stay
            // clickable so files can be added or removed.
            val model = IdProofFileModel(null, false, null)
            idProofDataList = presenter.convertIntoIdProofModel(idProofList)
            idProofDataList.add(model)
            mIdProofAdapter.updateList(idProofDataList)
            mIdProofAdapter.isItemClickable = true
        }
    }

    /**
     * Fills names, email and gender from userHolder and sets which fields may be edited.
     */
    override fun populateUserHolder() {
        val colorGreyText =
            ResourcesCompat.getColor(resources, R.color.dark_grey, null)
        val colorLightGreyText =
            ResourcesCompat.getColor(resources, R.color.silver, null)

        // An "active" status locks first name, last name and date of birth and greys their text;
        // any other status unlocks them.
        if (userHolder.getStatus() == "active") {
            etProfileFirstName.isFocusable = false
            etProfileLastName.isFocusable = false
            etProfileDOB.isFocusable = false
            etProfileDOB.isEnabled = false
            etProfileFirstName.setTextColor(colorLightGreyText)
            etProfileLastName.setTextColor(colorLightGreyText)
            etProfileDOB.setTextColor(colorLightGreyText)
        } else {
            etProfileFirstName.isFocusable = true
            etProfileLastName.isFocusable = true
            etProfileDOB.isFocusable = true
            etProfileDOB.isEnabled = true
            etProfileFirstName.setTextColor(colorGreyText)
            etProfileLastName.setTextColor(colorGreyText)
            etProfileDOB.setTextColor(colorGreyText)
        }

        // A verified email is locked the same way.
        if (userHolder.getUserEmailVerified()) {
            etProfileEmail.isFocusable = false
            etProfileEmail.setTextColor(colorLightGreyText)
        } else {
            etProfileEmail.isFocusable = true
            etProfileEmail.setTextColor(colorGreyText)
        }

        etProfileFirstName.setText(userHolder.getUserFirstName())
        etProfileLastName.setText(userHolder.getUserLastName())
        etProfileEmail.setText(userHolder.getUseremail())

        val gender: String? = userHolder.getUserGender()
        if (gender != null) {
            // The stored gender is shown capitalised with underscores as spaces:
            // "prefer_not_to_say" shows as "Prefer not to say".
            etProfileGender.setText(gender.capitalize(Locale.ROOT).trim().replace("_", " "))
        }
    }

    override fun displayMessage(message: String) {
        rlUserProfile.setSnackBar(message)
    }

    override fun displaySucessMessage(string: String) {
        rlUserProfile.setSnackBarSucess(string)
    }

    /**
     * Carries out the pending image action once the needed permissions are granted; a denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permission requested before picking an image
        if (requestCode == 2005) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionPickImage()
            }
        // permissions requested before taking a photo
        } else if (requestCode == 2004) {
            // The photo path needs both of the first two permissions granted, so fewer than two
            // results also count as a denial.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionTakeImage()
            }
        }
    }

    /**
     * Judges by the path's name only: true when URLConnection guesses a type starting with
     * "video".
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    /**
     * Routes results by request code. Code 203 is read with CropImage.getActivityResult; 0, 1 and
     * 3 are image results handled with imagePickerHelper; ADD_ADDRESS, CHOOSE_GP_SERVICE and
     * KEY_CALL_CHANGE_PHARMACY are the codes started from handleViewClicks.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            203 -> {
                val result = CropImage.getActivityResult(data)
                // On a crop error the fallback still runs with the file picked before cropping:
                // pickedFile for the avatar or pickedIDProofFile for an ID proof, so that
                // uncropped file is used.
                if (isForIdProof.not()) {
                    if (result != null && resultCode == Activity.RESULT_OK) {
                        imageUri = result.uri
                        // The cropped file becomes the avatar file that loadImage uploads and
                        // shows.
                        pickedFile = File(imageUri?.path)
                        loadImage()

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        val error = result?.error ?: null
                        Timber.d(error.toString())
                        loadImage()
                    }
                } else {
                    if (result != null && resultCode == Activity.RESULT_OK) {
                        pickedIDProofImageUri = result.uri
                        pickedIDProofFile = File(pickedIDProofImageUri?.path)
                        addFileIntoIdProofList()
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        val error = result?.error ?: null
                        Timber.d(error.toString())
                        addFileIntoIdProofList()
                    }
                }
            }
            // Takes the file kept in imagePickerHelper.mFile and sends it to cropping; cropImage's
            // second argument is true for the avatar and false for an ID proof throughout this
            // method.
            0 -> if (resultCode == Activity.RESULT_OK) {
                if (isForIdProof.not()) {
                    pickedFile = imagePickerHelper?.mFile
                    imageUri = Uri.fromFile(imagePickerHelper?.mFile)

                    try {
                        // When the let block yields null, or cropping throws, the image goes
                        // straight to loadImage without cropping.
                        imageUri?.let { imagePickerHelper?.cropImage(it, true) }
                            ?: loadImage()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        loadImage()
                    }
                } else {
                    pickedIDProofFile = imagePickerHelper?.mFile
                    pickedIDProofImageUri = Uri.fromFile(imagePickerHelper?.mFile)
                    try {
                        pickedIDProofImageUri?.let {
                            imagePickerHelper?.cropImage(
                                it,
                                false
                            )
                        }
                            ?: addFileIntoIdProofList()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        addFileIntoIdProofList()
                    }
                }
            }

            // A URI from Google Photos is copied off the main thread by PhotosAsyncTask before
            // cropping; any other URI is resolved to a file path and cropped directly.
            1 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    // data?.data!! throws when no URI came back; the catch then shows the
                    // invalid-picture message.
                    contentResolver.notifyChange(data?.data!!, null)
                    imageUri = data?.data


                    if (imageUri != null) {
                        if (imageUri.toString().contains("content://com.google.android.apps.photos")) {
                            PhotosAsyncTask().execute()
                        } else {
                            pickedFile = File(getPath(this, imageUri!!))
                            imagePickerHelper?.cropImage(imageUri, true)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    displayMessage(string_(R.string.text_error_invalid_google_pic))
                }
            }

            //For Selecting file
            3 -> if (resultCode == Activity.RESULT_OK) {
                // Rejects paths that cannot be resolved and video files, adds PDFs without
                // cropping, rejects ".apk" files and crops anything else.
                try {
                    contentResolver.notifyChange(data?.data!!, null)
                    pickedIDProofImageUri = data?.data
                    val path = pickedIDProofImageUri?.let { getPath(this, it) }
                    if (path != null && isVideoFile(path).not()) {
                        pickedIDProofFile = File(path)
                        // Everything from the last dot, such as ".pdf"; a path without a dot gives
                        // lastIndexOf -1, substring throws, and the catch shows the local-files
                        // error.
                        val extensionFile =
                            pickedIDProofFile?.absolutePath?.substring(
                                pickedIDProofFile?.absolutePath?.lastIndexOf(
                                    "."
                                )!!
                            )
                        if (extensionFile == ".pdf") {
                            addFileIntoIdProofList()
                        } else if (extensionFile == ".apk") {
                            displayMessage(string_(R.string.error_choose_local_files))
                        } else {
                            imagePickerHelper?.cropImage(pickedIDProofImageUri, false)
                        }
                    } else {
                        displayMessage(string_(R.string.error_choose_local_files))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    displayMessage(string_(R.string.error_choose_local_files))
                }
            }

            //Request code for add
            ADD_ADDRESS -> {
                // The profile is reloaded whatever the result code, so address changes made on
                // that screen appear here.
                presenter.getUserProfile()
            }

            CHOOSE_GP_SERVICE -> if (resultCode == Activity.RESULT_OK && data != null) {
                // A null extra passes null and shows the no-GP state with mSurgeryId reset to -1.
                bindGPServiceData(data.getSerializableExtra(NHSGpServiceActivity.SELECTED_GP_SERVICE) as UserSurgery?)
            }

            KEY_CALL_CHANGE_PHARMACY -> {
                //If changed pharmacy
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SelectedPharmacy")) {
                    // The pharmacy comes back as JSON and is parsed with Gson into
                    // PreferredPharmacyModel.
                    val selectedPharmacy = data.getStringExtra("SelectedPharmacy")
                    val selectedPharmacyModel = Gson().fromJson(
                        selectedPharmacy,
                        PreferredPharmacyModel::class.java
                    )
                    bindPharmacyData(selectedPharmacyModel)
                }
            }

            VERIFYPHONE -> {
                // Reloads the profile so the phone details are read again from the server.
                presenter.getUserProfile()
            }
        }
    }

    /**
     * Needs a picked file that exists on disk. The new model goes just before the last entry, so
     * [doc, empty] becomes [doc, new, empty]; isPDF is decided by ".pdf" in the name. The picked
     * fields are cleared before the upload is requested.
     */
    private fun addFileIntoIdProofList() {
        if (pickedIDProofFile != null && pickedIDProofFile!!.exists()) {
            val isPDF = pickedIDProofFile!!.name.contains(".pdf")
            val model =
                IdProofFileModel(pickedIDProofFile!!, isPDF, pickedIDProofFile!!.name)
            idProofDataList.add(idProofDataList.size - 1, model)
            mIdProofAdapter.updateList(idProofDataList)
            rvChooseIdProof.scrollToPosition(idProofDataList.size - 1)
            pickedIDProofFile = null
            pickedIDProofImageUri = null
            if (model.file != null) {
                presenter.uploadIdProofDocument(
                    model.file!!,
                    isPDF,
                    idProofDataList.size - 1
                )
            }
        }
    }

    /**
     * The server's document list replaces the local one through populateIdProof, so its status
     * rules apply again.
     */
    override fun updateUploadedDocumentList(
        documentList: ArrayList<DocumentResponse>,
        verifiedUser: VerifiedUser
    ) {
        resToast(R.string.text_document_uploaded)
        populateIdProof(documentList, verifiedUser.status)
    }

    /**
     * Same removal as successDeleteDocument; the position must still be valid for idProofDataList.
     */
    override fun removeIdProofDocument(position: Int) {
        idProofDataList.removeAt(position)
        mIdProofAdapter.updateList(idProofDataList)
    }

    /**
     * Wires every button and field on the screen; called once from onCreate.
     */
    private fun handleViewClicks() {
        // Only shows the dialog with its title, text and hint set; no buttons are wired in this
        // method.
        tvEditEmail.setOnClickListener {
            hideKeyboard(this, this.currentFocus)
            val view = View.inflate(this, R.layout.dialog_edit_email, null)
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
            view.findViewById<TextView>(R.id.tvUpdateTitle).text = string_(R.string.update_email)
            view.findViewById<TextView>(R.id.tvUpdateDesc).text = string_(R.string.new_email)
            view.findViewById<EditText>(R.id.etUpdate).hint = string_(R.string.text_email_address)
            builder.setView(view)
            builder.show()
        }

        tvEditNumber.setOnClickListener(UpdatePhoneClickListener(this))

        // Marks the next image result as the avatar before the picker options open.
        rlChangePicture.setOnClickListener {
            isForIdProof = false
            imagePickerHelper?.selectOptionToLoadImage()
        }

        etProfileGender.setOnClickListener {
            showGenderPicker()
        }
        // Both gaining focus and a click open the date picker, so reaching the field by focus also
        // shows it.
        etProfileDOB.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDatePicker()
            }
        }
        etProfileDOB.setOnClickListener {
            showDatePicker()
        }

        // Reads current text and unit state and sends them in one call. Gender spaces become
        // underscores, the reverse of populateUserHolder: "Prefer not to say" is sent as
        // "Prefer_not_to_say". BMI is sent as the text currently shown.
        tvProfileSave.setOnClickListener {
            hideKeyboard(this, this.currentFocus)
            val gender = etProfileGender.text.toString().trim().replace(" ", "_")
            val firstName = etProfileFirstName.text.toString()
            val lastName = etProfileLastName.text.toString()
            val email = etProfileEmail.text.toString()
            val dob = etProfileDOB.text.toString()
            val add1 = etLine1.text.toString()
            val add2 = etLine2.text.toString()
            val city = etCity.text.toString()
            val postcode = etEditPostcode.text.toString()
            val heightUnit = heightType
            val feet = heightFeetMeterValue
            val inch = heightInchCmValue
            val weighttype = weightType
            val st = weightStoneKg
            val lb = weightPound
            val bmi = etBmiValue.text.toString()
            // selectedItem is sent as text, so a spinner left on its first entry sends the hint
            // string.
            val bloodPressure = spBloodPressure.selectedItem.toString()
            val drink = spDoYouDrink.selectedItem.toString()
            val smoke = spDoYouSmoke.selectedItem.toString()

            presenter.updateUserProfile(
                firstName,
                lastName,
                email,
                gender,
                dob,
                add1,
                add2,
                city,
                postcode,
                heightUnit,
                feet,
                inch,
                weighttype,
                st,
                lb,
                bmi,
                bloodPressure,
                drink,
                smoke,
                mSurgeryId,
                selectedAge
            )
        }

        tvManageAddress.setOnClickListener {
            startActivityForResult(
                AddressManagerActivity.newIntent(this, false),
                ADD_ADDRESS
            )
        }

        // Opens GP selection in edit mode; the result comes back under CHOOSE_GP_SERVICE.
        tvNhsGpEdit.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Intent.EXTRA_TITLE, string_(R.string.title_select_gp_service))
            bundle.putBoolean("KEY_CLOSE_ENABLE", true)
            bundle.putBoolean("isEditGpService", true)

            startActivityForResult(
                NHSGpServiceActivity.newIntent(this, false, false).putExtras(bundle),
                CHOOSE_GP_SERVICE
            )
        }

        //See Preference pharmacy
        tvPharmacyEdit.setOnClickListener {
            // Gson writes a null mUserPharmacy as the JSON text "null".
            startActivityForResult(
                SearchPreferredPharmacyActivity.newIntent(
                    this,
                    Gson().toJson(mUserPharmacy),
                    true,
                    true
                ),
                KEY_CALL_CHANGE_PHARMACY
            )
        }
    }

    /**
     * Opens the gender dialog with the current choice pre-checked and writes the picked label back
     * to the field.
     */
    private fun showGenderPicker() {
        val view = View.inflate(this, R.layout.dialog_select_gender, null)
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        builder.setView(view)

        val rgSelectGp: RadioGroup = view.findViewById(R.id.rgSelectGender)
        if (selectedGender != null) {
            val id = selectedGender!!.id
            rgSelectGp.check(id)
        }
        // The displayed text is matched against the gender string resources; this runs after the
        // selectedGender check, so a matching text decides which button ends up checked.
        if (etProfileGender.text.isNotEmpty()) {
            when (etProfileGender.text.toString()) {
                string_(R.string.male) -> {
                    view.findViewById<RadioButton>(R.id.rbMaleGender).isChecked = true
                }

                string_(R.string.female) -> {
                    view.findViewById<RadioButton>(R.id.rbFemaleGender).isChecked = true
                }

                string_(R.string.transgender) -> {
                    view.findViewById<RadioButton>(R.id.rbTransGender).isChecked = true
                }

                string_(R.string.gender_neutral) -> {
                    view.findViewById<RadioButton>(R.id.rbGenderNeutral).isChecked = true
                }

                string_(R.string.gender_fluid) -> {
                    view.findViewById<RadioButton>(R.id.rbGenderFluid).isChecked = true
                }

                string_(R.string.prefer_not_to_say) -> {
                    view.findViewById<RadioButton>(R.id.rbPreferNotToSay).isChecked = true
                }
                string_(R.string.Other) -> {
                    view.findViewById<RadioButton>(R.id.rbOthers).isChecked = true
                }
            }
        }

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { builder.dismiss() }

        // With nothing checked, checkedRadioButtonId is -1, findViewById returns null and the
        // field keeps its text.
        view.findViewById<Button>(R.id.btnSelect).setOnClickListener {
            selectedGender =
                rgSelectGp.findViewById(rgSelectGp.checkedRadioButtonId)
            selectedGender?.let { etProfileGender.setText(it.text.toString()) }
            builder.dismiss()
        }
        builder.show()
    }

    /**
     * Opens at the current date of birth when one is shown, otherwise at today.
     */
    private fun showDatePicker() {
        hideKeyboard(this, this.currentFocus)
        val calendar = Calendar.getInstance()
        if (etProfileDOB.text.toString().isNotEmpty()) {
            calendar.time = convertDOBtoDate(etProfileDOB.text.toString())
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog =
            DatePickerDialog(
                this, R.style.DialogTheme,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        arg0: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int
                    ) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it goes into
                        // calendar.set unchanged.
                        calendar.set(year, monthOfYear, dayOfMonth)
                        selectedAge = presenter.getAge(year, monthOfYear, dayOfMonth)
                        etProfileDOB.setText(convertDOB(calendar.time))
                    }
                }, year, month, day
            )

        // Allowed dates run from 168 years before today up to 18 years before today.
        val calMin = Calendar.getInstance()
        calMin.set(Calendar.YEAR, calMin.get(Calendar.YEAR) - 168)
        dialog.datePicker.minDate = calMin.timeInMillis
        val calMax = Calendar.getInstance()
        calMax.set(Calendar.YEAR, calMax.get(Calendar.YEAR) - 18)
        dialog.datePicker.maxDate = calMax.timeInMillis
        dialog.show()
    }

    /**
     * With a picked file on disk, it is uploaded through the presenter and shown; otherwise the
     * stored profile picture is loaded with user_avatar as placeholder.
     */
    @Suppress("DEPRECATION")
    private fun loadImage() {
        if (pickedFile != null && pickedFile!!.exists()) {
            presenter.uploadProfilePic(pickedFile)
            Glide.with(this).load(pickedFile)
                .into(ivUserAvatar)

        } else {
            Glide.with(this)
                .load(userHolder.getUserProfilePic())
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.user_avatar)
                )
                .into(ivUserAvatar)
        }
    }


    /**
     * Makes the first item a disabled hint shown in silver in the drop-down, with the others in
     * dark grey.
     */
    private fun getAdapter(context: Context, arrayList: ArrayList<String>): ArrayAdapter<String> {

        val dataAdapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
            context, R.layout.spinner_view_item, arrayList
        ) {
            // the first item is only a hint
            override fun isEnabled(position: Int): Boolean = position != 0

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (position == 0) R.color.silver else R.color.dark_grey
                    )
                )
                return view
            }
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_item)
        return dataAdapter
    }

    /**
     * Sets the adapter and recolours the shown text once a real choice, at position 1 or above, is
     * selected; the hint keeps its own colour.
     */
    private fun spinnerDataPopulate(
        spDropDown: Spinner,
        adapter: ArrayAdapter<String>
    ) {
        spDropDown.adapter = adapter
        spDropDown.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // getChildAt(0) is the view the spinner shows for its current selection.
                if (position > 0) {
                    (parent?.getChildAt(0) as? TextView)?.setTextColor(
                        color_(
                            R.color.grey_text_7
                        )
                    )
                }
            }
        }
    }

    /**
     * Copies a Google Photos image into a cache file on a background thread, then sends it to the
     * cropper.
     */
    inner class PhotosAsyncTask : AsyncTask<Void, Void, Uri>() {
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            showLoadingIndicator(true)
        }

        @Suppress("DEPRECATION")
        override fun doInBackground(vararg params: Void?): Uri {
            try {
                // A new cache file named with the current time in milliseconds, which also becomes
                // the avatar's pickedFile.
                pickedFile = File(cacheDir, "File" + System.currentTimeMillis())
                pickedFile!!.createNewFile()
                //Convert bitmap to byte array
                val bitmap: Bitmap = bitmapFromUri(
                    getContext(),
                    imageUri!!
                )
                val bos = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 0 does not reduce the image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
                val bitmapdata = bos.toByteArray()

                FileOutputStream(pickedFile).use { fos ->
                    fos.write(bitmapdata)
                    fos.flush()
                }

                // imageUri now points at the cache copy, and onPostExecute crops from this field
                // rather than from the result.
                imageUri = Uri.fromFile(pickedFile)
                return imageUri!!
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
                // Any failure is flagged for onPostExecute and returns Uri.EMPTY instead of
                // throwing.
                return Uri.EMPTY
            }
        }

        override fun onPostExecute(result: Uri) {
            super.onPostExecute(result)
            // Nothing is shown once the activity is finishing; otherwise the loader hides and
            // either an error appears or cropping starts.
            if (!isFinishing) {
                showLoadingIndicator(false)
                if (failed) {
                    displayMessage(string_(R.string.text_error_invalid_google_pic))
                } else {
                    imagePickerHelper?.cropImage(imageUri, true)
                }
            }
        }
    }

    /**
     * postCodestr is set before the postcode text, so the watcher's debounced emission matches it
     * and does not start another lookup.
     */
    override fun saveAddress(address: IdealPostCodeAddressModel) {
        mBottomSheetDialog.dismiss()
        etCity.setText(address.postTown)
        postCodestr = address.postCode
        etEditPostcode.setText(address.postCode)
        etLine1.setText(address.addressLine1)
        etLine2.setText(address.addressLine2)
    }

    companion object {
        const val IMPERIAL = "imperial"
        const val METRIC = "metric"
        /**
         * Request codes for screens started with startActivityForResult, matched in
         * onActivityResult.
         */
        const val CHOOSE_GP_SERVICE = 1299
        const val KEY_CALL_CHANGE_PHARMACY = 1301
        const val ADD_ADDRESS = 1300
        const val VERIFYPHONE = 1302

        private const val KEY_IS_BACK_TO_MY_RECORD = "backToMyRecords"

        /**
         * needToLoadMyRecords sets the extra that makes back and home open RecordsActivity in a
         * fresh task.
         */
        fun newIntent(context: Context, needToLoadMyRecords: Boolean): Intent {
            return Intent(context, ProfileDetailActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_IS_BACK_TO_MY_RECORD, needToLoadMyRecords)
        }

        /**
         * Leaves the back-to-records extra out, so back and home just finish.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ProfileDetailActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
        }
    }

}
