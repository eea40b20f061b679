/*
 * Loads outcome questionnaires and their questions from AppEndPoint and posts filled answers back,
 * reporting each step to an attached View. Each request method checks connectivity through the
 * view's context and turns the loading indicator on. It then subscribes with results delivered on
 * the Android main thread, and its handlers switch the indicator off for the status codes they
 * recognise. injectView must run before any request, and every subscription goes into disposables
 * so safeDispose can cancel them together.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.clinicalrecords.model.Answer
import com.dalredex.patient.ui.clinicalrecords.model.Questions
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.json.JSONObject
import java.net.UnknownHostException
import javax.inject.Inject

class OutcomeQuestionPresenter @Inject constructor(private val api: AppEndPoint) {
    private lateinit var view: View
    /**
     * Holds every live subscription from the three request methods; emptied and disposed in
     * safeDispose.
     */
    val disposables = CompositeDisposable()

    /**
     * Field-injected, so injection must have happened before the first request reads the token.
     */
    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Must be called before any request method, because the lateinit view throws on first access
     * otherwise.
     */
    fun injectView(view: View) {
        this.view = view
    }

    fun getOutcomeQuestionnaire(questionnaireType: String) {
        // The !! throws if the view has no context here, so a request needs an attached view.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            view.showLoadingIndicator(true)

            val securityApi = api.getOutcomeFilledQuestionnaires(userHolder.getToken(), questionnaireType)
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = securityApi.subscribeBy(
                onError =
                {

                    it.printStackTrace()
                    if (view.getContext() != null) {
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                },
                onNext =
                {
                    when (it.status) {
                        200 -> {
                            view.showLoadingIndicator(false)
                            view.displayEmptyDataView(false)
                            // An empty JSON array as data leaves only the empty view showing.
                            // Otherwise data is read as an object whose keys become section
                            // titles.
                            if (it.data?.toString().equals("[]")) {
                                view.displayEmptyDataView(true)
                            } else {
                                // Example: data {"A":[q1,q2],"B":[q3]} gives titles ["A","B"] and
                                // lists [[q1,q2],[q3]], so the two lists passed to
                                // showQuestionnaire stay index-aligned.
                                val keys = JSONObject(it.data.toString())

                                //If we want o only get the keys of the JSON..
                                val it = keys.keys()
                                val questionTitles = arrayListOf<String>()
                                val questionsList = arrayListOf<ArrayList<Questions>>()
                                while (it.hasNext()) {
                                    val n = it.next()
                                    questionTitles.add(n)
                                    val array = keys.getJSONArray(n).toString()
                                    // The TypeToken keeps the generic List<Questions> type, so
                                    // Gson builds Questions objects rather than plain maps.
                                    val arrayListType = object : TypeToken<List<Questions>>() {}.type
                                    questionsList.add(Gson().fromJson(array, arrayListType))
                                }
                                view.showQuestionnaire(questionTitles, questionsList)
                            }
                        }
                        // 801 is treated as having no data: the empty view is shown with no
                        // message.
                        801 -> {
                            view.showLoadingIndicator(false)
                            view.displayEmptyDataView(true)
                        }
                        500 -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(it.message)
                        }
                    }
                })

            disposables.add(disposable)
        }
    }

    /**
     * Follows the same flow as getOutcomeQuestionnaire, except that data is one flat array of
     * questions passed straight to showQuestions.
     */
    fun getOutcomeQuestions(questionnaireType: String) {
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            view.showLoadingIndicator(true)

            val secApi = api.getOutcomeQuestions(userHolder.getToken(), questionnaireType)
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = secApi.subscribeBy(
                onError =
                {

                    it.printStackTrace()
                    if (view.getContext() != null) {
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }

                },
                onNext =
                {
                    when (it.status) {
                        200 -> {
                            view.showLoadingIndicator(false)
                            val arrayType = object : TypeToken<List<Questions>>() {}.type
                            val questionsList = Gson().fromJson<ArrayList<Questions>>(
                                it.data.toString(),
                                arrayType
                            )
                            view.showQuestions(questionsList)
                        }

                        500 -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(it.message)
                        }
                    }
                })

            disposables.add(disposable)
        }

    }

    /**
     * Builds {"data":[{"question_id":..,"answer":..},...]} from answers in list order and posts it
     * with the token.
     */
    fun submitOutcomeQuestionnaire(answers: ArrayList<Answer>, totalQuestionId: Int) {
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            view.showLoadingIndicator(true)

            val addNotesRequestJson = JsonObject()
            val answerJsonArrays = JsonArray()
            for (i in 0 until answers.size) {

                val answerJsonObject = JsonObject()
                answerJsonObject.addProperty("question_id", answers[i].id)

                // Example: with totalQuestionId 9, answer 3 "2" and answer 9 whose answerList is
                // ["a","b"], the items are {"question_id":3,"answer":"2"} and
                // {"question_id":9,"answer":["a","b"]}.
                if (answers[i].id == totalQuestionId) {
                    // Serialising the list and reading it back as a JsonElement nests it as a real
                    // JSON array rather than quoted text.
                    val jsonString = Gson().toJson(answers[i].answerList.toTypedArray(), Array<String>::class.java)
                    answerJsonObject.add("answer", Gson().fromJson(jsonString, JsonElement::class.java))
                } else {
                    answerJsonObject.addProperty("answer", answers[i].answer)
                }
                answerJsonArrays.add(answerJsonObject)

            }
            addNotesRequestJson.add("data", answerJsonArrays)

            // addTo registers this subscription in disposables, as the other two methods do with
            // add.
            api.submitOutcomeQuestionnaires(userHolder.getToken(), addNotesRequestJson)
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError =
                    {

                        it.printStackTrace()
                        if (view.getContext() != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }

                    },
                    onNext =
                    {
                        when (it.status) {
                            200 -> {

                                view.showLoadingIndicator(false)
                                view.answerSubmitted(it.message)

                            }
                            500 -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }
                ).addTo(disposables)
        }
    }


    /**
     * clear disposes the current subscriptions. dispose then makes the composite dispose anything
     * added afterwards as soon as it is added.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Callbacks the presenter drives; a null from getContext is how the error handlers detect a
     * detached view.
     */
    interface View {
        fun showLoadingIndicator(isShow: Boolean)
        fun showQuestions(questionsList: ArrayList<Questions>)
        fun displayEmptyDataView(isShow: Boolean)
        fun displayMessage(message: String)
        fun answerSubmitted(message: String)
        fun internetNotAvailable()
        fun getContext(): Context?
        fun internalServer()
        fun showQuestionnaire(questionMap: ArrayList<String>, questionsList: ArrayList<ArrayList<Questions>>)

    }
}
