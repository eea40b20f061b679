// Part of the stand-in backend (see Backend): home, booking, my sessions and membership codes.
package backend;

final class BookingApi {
    private BookingApi() {
    }

    static void register(Backend backend) {
    }
}
