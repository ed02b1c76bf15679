// Stand-in for the licensing library's response data (the real library is not part of this project).
package com.android.vending.licensing;

public class f {
    public int a;   // status / nonce
    public int b;   // response code
    public long f;  // timestamp (ms)
}
