// Part of the stand-in backend (see Backend): the profile, addresses, GP, pharmacy, cards, settings, FAQ and order feedback.
package backend;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(Backend backend) {
    }
}
