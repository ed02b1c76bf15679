// Stand-in for the licensing library's checker callback (the real library is not part of this project).
package com.android.vending.licensing;

public interface m {
    /** A response arrived; response is null when there is no response data. */
    void a(int responseCode, f response);

    /** The licensing service could not be reached (market error). */
    void b();

    /** An application error occurred during the check. */
    void c();
}
