// Stand-in: the obfuscated spelling of AdRequest.
package com.google.android.gms.ads;

public class d_2 extends AdRequest {
}
