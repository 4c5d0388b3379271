package com.calmevel.haidongnbaspace.network.request;

/**
 * op 0 sends a code to phone_number, op 1 verifies the code given.
 */
public class VerificationCodeRequest extends BaseRequest {
    public VerificationCodeRequest(int op) {
        super("POST", op == 0 ? "verification_codes" : "verification_codes/verify");
    }
}
