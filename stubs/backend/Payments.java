// Part of the stand-in backend (see Backend): the card payment provider, a billing service that
// can't be had here. The server's own provider declines every charge (the app's unpaid paths); only
// a test may hand the server another one (Backend.setPayments).
package backend;

public interface Payments {
    /** Charges the amount to the patient's card for what is bought; true when it is paid. */
    boolean charge(String card, double amount, String what);

    Payments DECLINING = (card, amount, what) -> false;
}
