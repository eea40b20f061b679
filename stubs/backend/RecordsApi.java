// Part of the stand-in backend (see Backend): clinical records, questionnaires, exemption and downloads.
package backend;

final class RecordsApi {
    private RecordsApi() {
    }

    static void register(Backend backend) {
    }
}
