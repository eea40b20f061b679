// Stand-in for the Branch deep-link SDK (hosted service): the error type of the init listener.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
