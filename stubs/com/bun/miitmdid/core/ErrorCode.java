// Stand-in for MSA OAID's result codes: only the code for "the id comes later through the
// listener", which this stand-in never returns (its InitSdk answers at once).
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_ERROR_RESULT_DELAY = 1;
}
