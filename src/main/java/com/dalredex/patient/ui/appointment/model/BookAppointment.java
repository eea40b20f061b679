/*
 * Holds the choices made while a session is booked, as plain fields with one getter and one setter
 * each. Setters store what they are given with no checks or conversion, null included, so one
 * screen's setter and the next screen's getter share the same value. Nothing here links fields to
 * each other, such as the discount code, discounted price and applied flag, or the recurrence
 * fields and isRecurring. Dates, times, counts and doctorId are held as text; only corporateId and
 * therapistId are ints.
 */
package com.dalredex.patient.ui.appointment.model;

import java.util.ArrayList;

/**
 * The booking being built across the booking screens (therapist, reason, date and time, recurrence,
 * discount, membership code). It is kept in UserHolder as Gson JSON between the screens, and callers
 * use both property syntax and the setters, so it is a plain bean.
 */
public class BookAppointment {
    /**
     * corporateId and therapistId are primitives, so they read 0 until they are set, never null.
     */
    private int corporateId;
    private int therapistId;
    private String therapistName;
    private String therapistAddress;
    /**
     * Null until set, unlike the appointment strings below, which start empty.
     */
    private ArrayList<String> appointmentDuration;
    private String nextAvailableSession;
    /**
     * From here to appointmentEndTime, and for type, reason and file path, the strings start
     * empty, so a screen can read them before a choice is made without a null check. Setting null
     * still stores null.
     */
    private String appointmentGp = "";
    private String appointmentDate = "";
    private String appointmentTime = "";
    private String appointmentSlot = "";
    private String appointmentDateTime = "";
    private String appointmentStartTime = "";
    private String appointmentEndTime = "";
    /**
     * Text, unlike the int therapistId; the two are stored independently.
     */
    private String doctorId;
    private boolean offlineAppointment;
    private String appointmentType = "";
    private String appointmentReason = "";
    private String pickedFilePath = "";
    /**
     * Read through isRecurring() and written through setRecurring(boolean), so Kotlin sees the
     * property isRecurring and JavaBeans tools see the property recurring.
     */
    private boolean isRecurring;
    private String recurringType;
    /**
     * A count held as text; any parsing is left to the reader.
     */
    private String recurringSessionCount;
    private String recurringWeekDays;
    private String recurringMonthDate;
    private String discountCode;
    /**
     * Starts at 0.0, and setting discountCode does not change it.
     */
    private double discountedPrice;
    private boolean wasDiscountCodeApplied;
    private String memberShipCode;

    public int getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(int corporateId) {
        this.corporateId = corporateId;
    }

    public int getTherapistId() {
        return therapistId;
    }

    public void setTherapistId(int therapistId) {
        this.therapistId = therapistId;
    }

    public String getTherapistName() {
        return therapistName;
    }

    public void setTherapistName(String therapistName) {
        this.therapistName = therapistName;
    }

    public String getTherapistAddress() {
        return therapistAddress;
    }

    public void setTherapistAddress(String therapistAddress) {
        this.therapistAddress = therapistAddress;
    }

    public ArrayList<String> getAppointmentDuration() {
        return appointmentDuration;
    }

    /**
     * Keeps the list it is given, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setAppointmentDuration(ArrayList<String> appointmentDuration) {
        this.appointmentDuration = appointmentDuration;
    }

    public String getNextAvailableSession() {
        return nextAvailableSession;
    }

    public void setNextAvailableSession(String nextAvailableSession) {
        this.nextAvailableSession = nextAvailableSession;
    }

    public String getAppointmentGp() {
        return appointmentGp;
    }

    public void setAppointmentGp(String appointmentGp) {
        this.appointmentGp = appointmentGp;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getAppointmentSlot() {
        return appointmentSlot;
    }

    public void setAppointmentSlot(String appointmentSlot) {
        this.appointmentSlot = appointmentSlot;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public String getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public void setAppointmentStartTime(String appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public String getAppointmentEndTime() {
        return appointmentEndTime;
    }

    public void setAppointmentEndTime(String appointmentEndTime) {
        this.appointmentEndTime = appointmentEndTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * The get prefix, rather than is, makes the Kotlin property offlineAppointment; the same holds
     * for getWasDiscountCodeApplied and wasDiscountCodeApplied.
     */
    public boolean getOfflineAppointment() {
        return offlineAppointment;
    }

    public void setOfflineAppointment(boolean offlineAppointment) {
        this.offlineAppointment = offlineAppointment;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public String getAppointmentReason() {
        return appointmentReason;
    }

    public void setAppointmentReason(String appointmentReason) {
        this.appointmentReason = appointmentReason;
    }

    public String getPickedFilePath() {
        return pickedFilePath;
    }

    public void setPickedFilePath(String pickedFilePath) {
        this.pickedFilePath = pickedFilePath;
    }

    public boolean isRecurring() {
        return isRecurring;
    }

    /**
     * Sets only the flag. The recurrence type, count, weekdays and month date keep their values,
     * so setting false does not clear them.
     */
    public void setRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getRecurringType() {
        return recurringType;
    }

    public void setRecurringType(String recurringType) {
        this.recurringType = recurringType;
    }

    public String getRecurringSessionCount() {
        return recurringSessionCount;
    }

    public void setRecurringSessionCount(String recurringSessionCount) {
        this.recurringSessionCount = recurringSessionCount;
    }

    public String getRecurringWeekDays() {
        return recurringWeekDays;
    }

    public void setRecurringWeekDays(String recurringWeekDays) {
        this.recurringWeekDays = recurringWeekDays;
    }

    public String getRecurringMonthDate() {
        return recurringMonthDate;
    }

    public void setRecurringMonthDate(String recurringMonthDate) {
        this.recurringMonthDate = recurringMonthDate;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public boolean getWasDiscountCodeApplied() {
        return wasDiscountCodeApplied;
    }

    /**
     * Stores only the flag; discountCode and discountedPrice are left as they are.
     */
    public void setWasDiscountCodeApplied(boolean wasDiscountCodeApplied) {
        this.wasDiscountCodeApplied = wasDiscountCodeApplied;
    }

    public String getMemberShipCode() {
        return memberShipCode;
    }

    /**
     * Stores the code exactly as given, with no trimming or change of case.
     */
    public void setMemberShipCode(String memberShipCode) {
        this.memberShipCode = memberShipCode;
    }
}
