/*
 * Holds an answer with mutable fields; answerList starts as a new empty list for each instance.
 */
package com.dalredex.patient.ui.clinicalrecords.model

class Answer(var id: Int, var answer: String, var positionSelected: Int, var answerList : ArrayList<String> = arrayListOf())
